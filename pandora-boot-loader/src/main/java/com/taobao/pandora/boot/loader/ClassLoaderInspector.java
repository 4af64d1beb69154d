/*
 * Keeps a bounded, process-wide record of class names under the com. prefix that failed to load,
 * skipping a fixed list of library packages. Reads go reflectively through the copy of this class
 * held by the system class loader, so loaders that each define their own copy still see one shared
 * set; if that lookup fails, the local map is used instead.
 */
package com.taobao.pandora.boot.loader;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ClassLoaderInspector {

    /**
     * Used as a concurrent set; every value stored is true.
     */
    private static final Map<String, Boolean> CLASS_NOT_FOUND_MAP = new ConcurrentHashMap<String, Boolean>();

    public static Set<String> getClassNotFoundList() {
        try {
            // 通过System classloader获取，失败时降级为本类中的Map
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();

            // 用System classloader加载本类
            Class clazz = classLoader.loadClass(ClassLoaderInspector.class.getName());

            // 获取CLASS_NOT_FOUND_MAP
            Field field = clazz.getDeclaredField("CLASS_NOT_FOUND_MAP");
            // The field is private, so access checks must be lifted before it can be read.
            field.setAccessible(true);

            // 获取Map
            Class mapClazz = classLoader.loadClass(Map.class.getName());
            Method keySetMethod = mapClazz.getMethod("keySet");

            // 获取map key set列表
            return (Set<String>)keySetMethod.invoke(field.get(null));
        } catch (ClassNotFoundException e) {
            // ignore
        } catch (NoSuchFieldException e) {
            // ignore
        } catch (IllegalAccessException e) {
            // ignore
        } catch (NoSuchMethodException e) {
            // ignore
        } catch (InvocationTargetException e) {
            // ignore
        }

        // 忽略异常没获取到Map key列表, 降级
        return CLASS_NOT_FOUND_MAP.keySet();
    }

    public static void addClassNotFounds(String name) {
        // Only com.* names are recorded: com.example.Foo is kept, while com.google.Foo or
        // org.example.Foo are ignored.
        if (name.startsWith("com")) {
            if (!name.startsWith("com.taobao.pandora")
                    && !name.startsWith("com.alibaba.boot")
                    && !name.startsWith("com.fasterxml")
                    && !name.startsWith("com.google")
                    && !name.startsWith("com.ibm")
                    && !name.startsWith("com.sun")
                    && !name.startsWith("com.mongodb")) {
                // The size comes from the shared view; a name is still added while the size is at
                // most 512, so the set can end up holding 513 names.
                if (ClassLoaderInspector.getClassNotFoundList().size() > 512) {
                    // maybe there have some scene only mention a particular jar is not exist,
                    // so here = 512 is enough
                    return;
                }
                CLASS_NOT_FOUND_MAP.put(name, true);
            }
        }
    }
}
