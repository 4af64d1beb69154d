package com.taobao.pandora.qos.common;

import java.lang.reflect.Method;
import java.net.URL;

/**
 * classLoader相关工具类
 */
public class ClassLoaderUtils {

    /**
     * 在classLoader中找resource，不采用递归的classLoader的双亲委托模式
     *
     * @param resourceName name like "/META-INF/pandora/commands.xml"
     * @param loader
     * @return
     */
    public static final URL findResource(String resourceName, ClassLoader loader) {
        // No lookup is attempted for a null name or loader; the result is then null.
        if (resourceName == null || loader == null) {
            return null;
        }

        try {
            /*
            * If classLoader is URLClassLoader and override the findResource method,
            * first try findResource with classLoader itself(only itself).
            */
            Method findeResourceMethod = null;
            try {
                // Only the loader's own class is searched here, so an override declared there is
                // used first and parent loaders are never consulted.
                findeResourceMethod = loader.getClass().getDeclaredMethod("findResource", String.class);
            } catch (Exception e) {
                // there's no declared findResource method.
            }

            if (null == findeResourceMethod) {
                try {
                    // getMethod sees only public methods, so an inherited protected findResource
                    // is not found.
                    findeResourceMethod = loader.getClass().getMethod("findResource", String.class);
                } catch (Exception e) {
                    // there's no findResource method.
                }
            }

            if (null == findeResourceMethod) {
                return null;
            }

            // Needed when the declared override is not public.
            findeResourceMethod.setAccessible(true);
            Object result = findeResourceMethod.invoke(loader, resourceName);
            return (URL) result;
        } catch (Exception e) {
            return null;
        }
    }

}
