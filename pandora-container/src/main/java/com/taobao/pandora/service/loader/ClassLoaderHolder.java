package com.taobao.pandora.service.loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds, for the whole process, the application's (biz) class loader that the container was
 * started with, and the class loader of each application by name.
 */
public class ClassLoaderHolder {

    private static volatile ClassLoader              bizLoader;

    private static final Map<String, ClassLoader> appLoaders = new ConcurrentHashMap<String, ClassLoader>();

    public static ClassLoader getBizLoader() {
        return bizLoader;
    }

    public static void setBizLoader(ClassLoader classLoader) {
        bizLoader = classLoader;
    }

    /**
     * A null name or loader is ignored; a loader set again under the same name replaces the
     * earlier one.
     */
    public static void setAppLoader(String appName, ClassLoader classLoader) {
        if (appName != null && classLoader != null) {
            appLoaders.put(appName, classLoader);
        }
    }

    public static ClassLoader getAppLoader(String appName) {
        return appName == null ? null : appLoaders.get(appName);
    }

    /**
     * @return the name the loader was set under, or null
     */
    public static String getAppName(ClassLoader classLoader) {
        for (Map.Entry<String, ClassLoader> entry : appLoaders.entrySet()) {
            if (entry.getValue() == classLoader) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static void removeAppLoader(String appName) {
        if (appName != null) {
            appLoaders.remove(appName);
        }
    }

    public static void cleanup() {
        appLoaders.clear();
        bizLoader = null;
    }
}
