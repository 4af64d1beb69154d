/*
 * Base URL class loader that can record which jar files a program lists on its class path and
 * which of them it actually loads classes from. collectStaticClassInfo snapshots the loader's jar
 * URLs once and registers a JMX bean over this loader, and subclasses call recordClass for loaded
 * classes to add each class's jar to the used set. Both paths do nothing while the static flag,
 * read from a system property in reset, is off. The getters return live key views of concurrent
 * maps, so callers see later additions.
 */
package com.taobao.pandora.boot.loader;

import com.taobao.pandora.boot.loader.jmx.mbean.ClassInfo;
import com.taobao.pandora.boot.loader.util.ClassLoaderUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseLaunchURLClassLoader extends URLClassLoader {

    /**
     * Cache of classes keyed by name for subclasses to use; this class never reads or writes it.
     */
    protected Map<String, Class<?>> classCache;

    /**
     * Read from pandora.boot.statistic.jars.enable in reset; true when the property is absent, and
     * any value other than "true" (case-insensitive) turns recording off.
     */
    private static boolean enableClassJarInfo;

    // 类信息是否已经收集过
    private AtomicBoolean INIT_CLASS_INFO = new AtomicBoolean(false);

    // Pandora类加载器，包括Pandora容器中所有的模块
    private Set<ClassLoader> pandoraClassLoaders = new HashSet<ClassLoader>(64);
    // Pandora的所有依赖包
    private Set<String> pandoraJars = Collections.emptySet();
    // 应用的所有依赖包
    private Map<String, Boolean> webappJarMap = new ConcurrentHashMap<String, Boolean>(256);
    // 已使用的依赖
    private Map<String, Boolean> usedJarMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Create a new {@link URLClassLoader} instance.
     *
     * @param urls   the URLs from which to load classes and resources
     * @param parent the parent class loader for delegation
     */
    protected BaseLaunchURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void collectStaticClassInfo() {
        if (!enableClassJarInfo) {
            return;
        }

        // compareAndSet lets only one call collect and register, even with concurrent callers;
        // later calls return at once, and a failed attempt is not retried because the flag stays
        // true.
        if (INIT_CLASS_INFO.compareAndSet(false, true)) {
            try {
                // 统计应用的所有依赖包
                this.collectClassInfoFromWebapp();

                // 注册MBean
                ClassInfo.registerMBean(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    protected void recordClass(Class<?> clazz) {
        if (!enableClassJarInfo) {
            return;
        }

        if (clazz != null) {
            try {
                URL url = ClassLoaderUtils.locateURL(clazz);
                // Only jar locations are kept: a class from a directory such as target/classes has
                // no ".jar" in its path and is skipped. Keys are URL file paths, the same form
                // webappJarMap uses.
                if (url != null && url.getFile().contains(".jar")) {
                    usedJarMap.put(url.getFile(), true);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    private void collectClassInfoFromWebapp() {
        if (!enableClassJarInfo) {
            return;
        }
        URL[] urls = this.getURLs();
        if (urls == null) {
            return;
        }

        // The JDK location is resolved so that jars under it can be left out of the application
        // list.
        String javaHome = System.getProperty("java.home");
        if (javaHome == null) {
            javaHome = System.getenv("JAVA_HOME");
        }
        // On a layout where java.home ends in jre, e.g. /opt/jdk/jre, the home moves up to
        // /opt/jdk so jars beside the jre directory are excluded too; the grandparent check keeps
        // a path like /jre unchanged instead of widening it to the filesystem root.
        if (javaHome != null && javaHome.endsWith("jre")) {
            File jreDir = new File(javaHome);
            File javaHomeDir = jreDir.getParentFile();
            if (javaHomeDir != null && javaHomeDir.getParentFile() != null) {
                javaHome = javaHomeDir.getAbsolutePath();
            }
        }
        for (URL url : urls) {
            // Plain string prefix test on the URL path against the resolved JDK home.
            if (javaHome != null && url.getFile().startsWith(javaHome)) {
                continue;
            }
            if (url.getFile().contains(".jar")) {
                webappJarMap.put(url.getFile(), true);
            }
        }
    }

    public Set<ClassLoader> getPandoraClassLoaders() {
        return pandoraClassLoaders;
    }

    public Set<String> getPandoraJars() {
        return pandoraJars;
    }

    /**
     * Live view backed by the concurrent map, not a copy.
     */
    public Set<String> getWebappJars() {
        return webappJarMap.keySet();
    }

    public Set<String> getUsedJars() {
        return usedJarMap.keySet();
    }

    static {
        // Runs at class initialisation; reset is package-visible so the flag can be read again
        // later.
        reset();
    }

    static void reset() {
        try {
            enableClassJarInfo = Boolean.valueOf(System.getProperty("pandora.boot.statistic.jars.enable", "true"));
        } catch (Exception e) {
            enableClassJarInfo = false;
        }
    }
}
