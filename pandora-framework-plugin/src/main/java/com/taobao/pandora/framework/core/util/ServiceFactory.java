package com.taobao.pandora.framework.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The one instance of each framework service, found with ServiceLoader in the plugin's loader.
 */
public class ServiceFactory {

    private static Map<Class<?>, Object> cache = new HashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> itfClazz) {
        T result = null;
        // A null or non-interface class returns null.
        if (itfClazz != null && itfClazz.isInterface()) {
            result = (T) cache.get(itfClazz);
            if (result == null) {
                ServiceLoader<T> serviceLoader = ServiceLoader.load(itfClazz, ServiceFactory.class.getClassLoader());
                // Only the first provider is used and cached for later calls.
                result = serviceLoader.iterator().next();
                cache.put(itfClazz, result);
            }
        }
        return result;
    }
}
