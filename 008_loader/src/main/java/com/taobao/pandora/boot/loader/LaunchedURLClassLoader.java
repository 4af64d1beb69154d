package com.taobao.pandora.boot.loader;

import java.net.URL;
import java.util.Map;

/**
 * The application's class loader: classes that the container exports (the class cache) come
 * first, then this loader's URLs after its parent.
 */
public class LaunchedURLClassLoader extends BaseLaunchURLClassLoader {

    public LaunchedURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void setClassCache(Map<String, Class<?>> classCache) {
        this.classCache = classCache;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Map<String, Class<?>> cache = this.classCache;
        if (cache != null) {
            Class<?> exported = cache.get(name);
            if (exported != null) {
                return exported;
            }
        }
        try {
            Class<?> clazz = super.loadClass(name, resolve);
            recordClass(clazz);
            return clazz;
        } catch (ClassNotFoundException e) {
            ClassLoaderInspector.addClassNotFounds(name);
            throw e;
        }
    }
}
