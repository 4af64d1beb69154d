/*
 * Container class loader that holds two static, thread-safe maps from class name to class. One is
 * the export cache, which this loader and the application and bundle loaders check before their
 * own lookups; the other is a separate bundle class cache. Loading serves cached exports first,
 * then ordinary URLClassLoader delegation.
 */
package com.taobao.pandora.classloader;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PandoraClassLoader extends URLClassLoader {

    /**
     * Static, so every PandoraClassLoader instance and every static caller shares one cache.
     */
    private static ConcurrentHashMap<String, Class<?>> cachedClasses = new ConcurrentHashMap<String, Class<?>>();
    private static ConcurrentHashMap<String, Class<?>> cachedBundleClasses = new ConcurrentHashMap<String, Class<?>>();

    public PandoraClassLoader(final URL[] urls, final ClassLoader parent) {
        super(urls, parent);

    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // load from cached
        Class<?> clz = cachedClasses.get(name);
        if (clz != null) {
            return clz;
        }

        // load from self
        return super.loadClass(name);
    }

    
    
    public static void addCachedClasses(Class<?> clz) {
        // putIfAbsent keeps the first class added for a name, and later classes with the same name
        // are ignored rather than swapped in.
        cachedClasses.putIfAbsent(clz.getName(), clz);
    }

    public static void addCachedClasses(List<Class<?>> classes) {
        for (Class<?> clz : classes) {
        	cachedClasses.putIfAbsent(clz.getName(), clz);
        }
    }

    public static Map<String, Class<?>> getCachedClasses() {
        return cachedClasses;
    }
    
    
    public static void addCachedBundleClasses(Class<?> clz) {
        cachedBundleClasses.putIfAbsent(clz.getName(), clz);
    }

    public static void addCachedBundleClasses(List<Class<?>> classes) {
        for (Class<?> clz : classes) {
        	cachedBundleClasses.putIfAbsent(clz.getName(), clz);
        }
    }

    public static Map<String, Class<?>> getCachedBundleClasses() {
        return cachedBundleClasses;
    }

}
