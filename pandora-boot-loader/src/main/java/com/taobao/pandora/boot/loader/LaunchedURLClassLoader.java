package com.taobao.pandora.boot.loader;

import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.jar.Manifest;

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

    /**
     * Defines the package of a class from a jar with that jar's manifest (Implementation-Version
     * and the like), which URLClassLoader does not read through a nested "jar:...!/" URL.
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        int dot = name.lastIndexOf('.');
        if (dot > 0 && getPackage(name.substring(0, dot)) == null) {
            try {
                URL url = findResource(name.replace('.', '/') + ".class");
                URLConnection connection = url == null ? null : url.openConnection();
                Manifest manifest = connection instanceof JarURLConnection ? ((JarURLConnection) connection)
                    .getManifest() : null;
                if (manifest != null) {
                    definePackage(name.substring(0, dot), manifest, ((JarURLConnection) connection).getJarFileURL());
                }
            } catch (Exception e) {
                // left to URLClassLoader, which defines the package without the manifest
            }
        }
        return super.findClass(name);
    }
}
