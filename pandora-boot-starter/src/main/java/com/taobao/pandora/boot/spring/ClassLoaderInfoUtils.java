/*
 * Collects class-loading diagnostics as maps, lists and strings: the loader that defined Spring's
 * ApplicationContext and the system class loader, each with its URLs and loader class name;
 * resource lookups through the ApplicationContext loader; and, for a named class, its name, loader
 * class and code location. Every method is static and keeps no state, so each call queries the
 * loaders afresh.
 */
package com.taobao.pandora.boot.spring;

import com.taobao.pandora.boot.loader.util.ClassLoaderUtils;

import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public class ClassLoaderInfoUtils {

    public static Map<String, Object> info() {
        Map<String, Object> result = new HashMap<String, Object>();

        ClassLoader classLoader = ApplicationContext.class.getClassLoader();

        // The array from ClassLoaderUtils goes into the map as it is, under the "urls" key.
        URL[] urls = ClassLoaderUtils.getUrls(ApplicationContext.class.getClassLoader());

        result.put("urls", urls);
        result.put("description", "The ClassLoader of org.springframework.context.ApplicationContext.");
        result.put("classOfClassLoader", classLoader.getClass().getName());

        return result;
    }

    public static Map<String, Object> systemClassLoader() {
        Map<String, Object> result = new HashMap<String, Object>();

        ClassLoader classLoader = ClassLoader.getSystemClassLoader();

        URL[] urls = ClassLoaderUtils.getUrls(ClassLoader.getSystemClassLoader());

        result.put("urls", urls);
        result.put("description", "The SystemClassLoader.");
        result.put("classOfClassLoader", classLoader.getClass().getName());

        return result;
    }

    public static String getResource(String name) {
        ClassLoader classLoader = ApplicationContext.class.getClassLoader();
        // Concatenating with an empty string turns a missing resource into the text "null" rather
        // than a null return.
        return "" + classLoader.getResource(name);
    }

    public static List<String> getResources(String name) throws IOException {
        ClassLoader classLoader = ApplicationContext.class.getClassLoader();
        // Collects every match along the loader's search path in the order the loader reports
        // them, so an absent resource gives an empty list; an IOException from the loader is
        // passed to the caller.
        Enumeration<URL> resources = classLoader.getResources(name);
        List<String> result = new ArrayList<String>();
        while (resources.hasMoreElements()) {
            result.add(resources.nextElement().toString());
        }
        return result;
    }

    public static Map<String, Object> getClass(String name) throws ClassNotFoundException {
        Map<String, Object> result = new HashMap<String, Object>();
        // Slash-separated names such as java/lang/String are accepted by converting them to dotted
        // form; a class that cannot be found throws ClassNotFoundException instead of returning an
        // empty map.
        Class<?> clazz = Class.forName(name.replace('/', '.'));
        if (clazz != null) {
            result.put("name", clazz.getName());
            ClassLoader classLoader = clazz.getClassLoader();
            // JDK core classes report a null loader, so for them the "classloader" key is simply
            // omitted.
            if (classLoader != null) {
                result.put("classloader", classLoader.getClass().getName());
            }
            ProtectionDomain protectionDomain = clazz.getProtectionDomain();
            if (protectionDomain != null) {
                CodeSource codeSource = protectionDomain.getCodeSource();
                // Classes without a code source, such as JDK core classes, get no "location" key.
                if (codeSource != null) {
                    result.put("location", "" + protectionDomain.getCodeSource().getLocation());
                }
            }
        }
        return result;
    }

}
