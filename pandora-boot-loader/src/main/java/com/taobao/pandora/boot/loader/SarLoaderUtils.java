/*
 * Finds a sar archive and boots a Pandora container from it in its own class loader, returning the
 * container's exported classes. The sar can come from a set of classpath URLs, a nested entry of
 * another archive, or the path in the pandora.location system property. getClassCache is the main
 * path. It sets defaults for several system properties and gathers plugins, both those packed in
 * the sar and those whose guide properties the business loader can see. It then builds a
 * URLClassLoader over the sar's lib jars and constructs and starts the container through
 * reflection. The static fields sarLoaded and t1 are shared state, and markSarLoaderUtils writes
 * them into the copy of this class that another loader sees.
 */
package com.taobao.pandora.boot.loader;

import com.sun.management.UnixOperatingSystemMXBean;
import com.taobao.pandora.boot.loader.util.AnsiLog;
import com.taobao.pandora.boot.loader.util.ClassLoaderUtils;
import com.taobao.pandora.boot.loader.util.StringUtils;
import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.archive.ExplodedArchive;
import com.taobao.pandora.loader.archive.JarFileArchive;
import com.taobao.pandora.loader.jar.JarFile;
import com.taobao.pandora.loader.util.ArchiveUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Utilities for sar loader
 * </p>
 */
public class SarLoaderUtils {

    private static final String                        JAR_PLUGIN                   = ".jar.plugin";
    private static final String                        PLUGINS                      = "plugins/";
    private static final String                        SLASH                        = "/";
    private static final String                        SEPARATOR                    = "!/";
    private static final String                        SAR_GUIDE_PROPERTIES         = "com/taobao/pandora/guide.properties";
    private static final String                        PLUGIN_GUIDE_PROPERTIES      = "com/taobao/pandora/plugin.guide.properties";
    private static final String                        LIB                          = "lib/";
    /**
     * Matches a nested file entry named BOOT-INF/lib/taobao-hsf.sar-all, optionally followed by
     * slash-free characters ending in .jar, such as "BOOT-INF/lib/taobao-hsf.sar-all-x.jar".
     */
    private static final Pattern                       SAR_FILE_PATTERN             = Pattern
                                                                                        .compile("BOOT-INF/lib/taobao-hsf\\.sar-all(?:[^/]*\\.jar)?");
    /**
     * The same name with a trailing slash, used for directory entries.
     */
    private static final Pattern                       SAR_DIR_PATTERN              = Pattern
                                                                                        .compile("BOOT-INF/lib/taobao-hsf\\.sar-all(?:[^/]*\\.jar)?/");

    private static final String                        LOG4J_DEFAULTINITOVERRIDE    = "log4j.defaultInitOverride";

    /**
     * Null means unmarked; unneedLoadSar returns true as soon as any value is stored, for example
     * by markSarLoaderUtils.
     */
    private static volatile Boolean                    sarLoaded                    = null;

    /**
     * Captured with nanoTime when the class is initialized and exposed through t1().
     */
    private static volatile long                       t1                           = System.nanoTime();

    private static final String                        SYSTEM_PROPERTY_JAVA_AWT_HEADLESS   = "java.awt.headless";

    public static Archive findFromClassPath(URL[] urls) throws Exception {
        // The parent is the system loader's parent, so only the given URLs are searched, not the
        // application classpath.
        URLClassLoader cl = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        ArrayList<URL> urlList;
        try {
            urlList = Collections.list(cl.getResources(SAR_GUIDE_PROPERTIES));
        } finally {
            // The loader is closed right away because only the URL strings are used afterwards.
            cl.close();
        }
        if (urlList.isEmpty()) {
            return null;
        }
        // With several matches, all of them are printed but only the first is used.
        if (urlList.size() > 1) {
            System.out.println("Found more than one taobao-hsf.sar from classpath, please check your config! urls:");
            for (URL url : urlList) {
                System.out.println(url);
            }
        }
        URL url = urlList.get(0);
        if (url != null) {
            String urlStr = url.toString();
            // Strips the resource path to leave the archive root, e.g.
            // "jar:file:/a/s.jar!/com/taobao/pandora/guide.properties" becomes
            // "jar:file:/a/s.jar!/".
            String sarUrlStr = urlStr.substring(0, (urlStr.length() - SAR_GUIDE_PROPERTIES.length()));
            return ArchiveUtils.createArchiveFromUrl(new URL(sarUrlStr));
        }
        return null;
    }

    /**
     * Returns the first nested archive that is either a directory matching SAR_DIR_PATTERN or a
     * file matching SAR_FILE_PATTERN. A null archive or no match gives null.
     */
    static Archive findEmbeddedSar(Archive archive) throws Exception {
        if (archive == null) {
            return null;
        }
        List<Archive> nestedArchives = archive.getNestedArchives(new Archive.EntryFilter() {

            @Override
            public boolean matches(Archive.Entry entry) {
                String name = entry.getName();
                return (entry.isDirectory() && SAR_DIR_PATTERN.matcher(name).matches())
                        || (!entry.isDirectory() && SAR_FILE_PATTERN.matcher(name).matches());
            }
        });

        return (nestedArchives != null && !nestedArchives.isEmpty()) ? nestedArchives.get(0) : null;
    }

    /**
     * Returns null when pandora.location is unset or names a path that does not exist. A directory
     * becomes an ExplodedArchive and anything else a JarFileArchive.
     */
    public static Archive findExternalSar() throws Exception {
        String sarPath = System.getProperty("pandora.location");
        if (sarPath == null) {
            return null;
        }
        File sarFile = new File(sarPath);
        if (!sarFile.exists()) {
            // java.io.File does not expand "~", so the log suggests the path with user.home
            // substituted. quoteReplacement keeps any "$" or "\" in the home path literal.
            if (sarPath.trim().startsWith("~")) {
                AnsiLog.error("[PANDORA ERROR] Please use full file path in '-Dpandora.location=', '~' only works in shell.");
                AnsiLog.error("[PANDORA ERROR] Try to set '-Dpandora.location={}'", sarPath.replaceFirst("^~", Matcher.quoteReplacement(System.getProperty("user.home"))));
            }
            return null;
        }
        return sarFile.isDirectory() ? new ExplodedArchive(sarFile) : new JarFileArchive(sarFile);
    }

    public static Archive findFromSystemClassLoader() throws Exception {
        // 从classpath容器加载
        URL[] urls = ClassLoaderUtils.getUrls(ClassLoader.getSystemClassLoader());
        return findFromClassPath(urls);
    }

    /**
     * The order matters: the URL handler is registered and the system properties are set before
     * the container class is loaded and started. The sar's URL becomes the container's root, and
     * bizClassLoader is both searched for plugins and passed to the container.
     */
    public static Map<String, Class<?>> getClassCache(Archive sar, ClassLoader bizClassLoader) throws Exception {
        JarFile.registerUrlProtocolHandler();
        printBanner(bizClassLoader);
        configHostType();
        configTddlVersionCheck();

        configureHeadlessProperty();

        // Plugins in the sar, keyed by module name; a classpath plugin with the same artifactId is
        // skipped, so the sar's copy is the one used.
        Map<String, Archive> pluginsFromSar = loadPlugins(sar);
        List<URL> pluginJarUrls = Collections.emptyList();

        // 查找classpath下的plugins
        if (!ignorePackagedPlugins()) {
            pluginJarUrls = new ArrayList<URL>();

            Enumeration<URL> resourcesFromClasspath = bizClassLoader
                    .getResources(PLUGIN_GUIDE_PROPERTIES);

            while (resourcesFromClasspath.hasMoreElements()) {
                URL guidePropertiesUrl = resourcesFromClasspath.nextElement();

                String name = readPluginArtifactId(guidePropertiesUrl);

                // A null name (unreadable file or no artifactId) is skipped, as is a name already
                // present in the sar.
                if (name != null && !pluginsFromSar.containsKey(name)) {
                    Archive archiveFromUrl = ArchiveUtils
                            .createArchiveFromUrl(guidePropertiesUrl);
                    pluginJarUrls.add(archiveFromUrl.getUrl());
                }
            }
        }

        URL url = sar.getUrl();

        List<Archive> nestedArchives = sar.getNestedArchives(new Archive.EntryFilter() {
            /**
             * 1. sar包lib下的jar包
             * 2. 忽略.开头的隐藏目录
             */
            @Override
            public boolean matches(Archive.Entry entry) {
                String name = entry.getName();
                // Rejects names whose character right after "lib/" is a dot, e.g. "lib/.svn/".
                // This check runs before the prefix test.
                if (name.length() > LIB.length() && name.charAt(LIB.length()) == '.') {
                    System.out.println("entryName is a hidden directory in sar, ignore: " + name);
                    return false;
                }
                // Only file entries under lib/ become the container loader's classpath.
                return !entry.isDirectory() && name.startsWith(LIB);
            }
        });
        URL[] urls = new URL[nestedArchives.size()];
        for (int i = 0; i < nestedArchives.size(); i++) {
            urls[i] = nestedArchives.get(i).getUrl();
        }

        // 如果已设置log4j.defaultInitOverride, 那么保留该属性
        // 否则设置log4j.defaultInitOverride=true；
        ClassLoader cl = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        String defaultInitOverride = System.getProperty(LOG4J_DEFAULTINITOVERRIDE);
        // An explicit value, even "false", is kept; only an absent property is set to true.
        if (defaultInitOverride == null) {
            System.out.println("Set log4j.defaultInitOverride to true.");
            System.setProperty(LOG4J_DEFAULTINITOVERRIDE, "true");
        }

        ClassLoader old = Thread.currentThread().getContextClassLoader();
        try {
            URL[] pluginUrls = pluginJarUrls.toArray(new URL[pluginJarUrls.size()]);
            Class<?> pandoraContainerClass = cl.loadClass("com.taobao.pandora.PandoraContainer");
            // The context loader is the container's own loader during construction and start, and
            // the finally block restores the caller's loader even if either step throws.
            Thread.currentThread().setContextClassLoader(pandoraContainerClass.getClassLoader());

            // Arguments are the sar root URL, the extra classpath plugin URLs and the business
            // loader.
            Constructor<?> constructor = pandoraContainerClass.getConstructor(URL.class, URL[].class, ClassLoader.class);
            Object instance = constructor.newInstance(url, pluginUrls, bizClassLoader);
            invokeStart(instance);

            // Runs after start, so descriptors opened by the container are counted.
            checkFileDescriptorCount();

            return invokeGetExportedClasses(instance);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    /**
     * Sets "false" only when tddl.version.check is absent.
     */
    private static void configTddlVersionCheck() {
        if (System.getProperty("tddl.version.check") == null) {
            System.setProperty("tddl.version.check", "false");
        }
    }

    private static void configHostType() {
        // Writes back an existing value unchanged, otherwise sets PANDORABOOT.
        System.setProperty("pandora.host.type", System.getProperty("pandora.host.type", "PANDORABOOT"));
    }

    private static void configureHeadlessProperty() {
        System.setProperty(SYSTEM_PROPERTY_JAVA_AWT_HEADLESS,
                System.getProperty(SYSTEM_PROPERTY_JAVA_AWT_HEADLESS, "true"));
    }

    /**
     * Skipped only when pandora.boot.printBanner equals "false" ignoring case. Any failure,
     * including a missing banner class, is swallowed.
     */
    private static void printBanner(ClassLoader bizClassLoader) {
        if (!"false".equalsIgnoreCase(System.getProperty("pandora.boot.printBanner", "true"))) {
            try {
                Class<?> bannerClazz = bizClassLoader.loadClass("com.taobao.pandora.boot.PandoraBootBanner");
                // Looked up by PrintStream, as System.out may be a subclass (SystemPrintUtil).
                Method printBanner = bannerClazz.getMethod("printBanner", PrintStream.class);
                printBanner.invoke(null, System.out);
            } catch (Throwable ignore) {
            }
        }
    }

    private static void invokeStart(Object pandoraContainer) throws Exception {
        // getDeclaredMethod finds only methods declared on the concrete class itself, not
        // inherited ones.
        Method start = pandoraContainer.getClass().getDeclaredMethod("start");
        start.invoke(pandoraContainer);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Class<?>> invokeGetExportedClasses(Object pandoraContainer) throws Exception {
        Method getExportedClasses = pandoraContainer.getClass().getDeclaredMethod("getExportedClasses");
        return (Map<String, Class<?>>) getExportedClasses.invoke(pandoraContainer);
    }

    /**
     * An empty path counts as absent, and so does a path that does not exist.
     */
    private static boolean isExternalSarPresent() {
        String sarPath = System.getProperty("pandora.location");
        if (sarPath != null && sarPath.length() > 0) {
            File sarFile = new File(sarPath);
            if (sarFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果外置sar存在, 是否不使用classpath下的plugins
     */
    private static boolean ignorePackagedPlugins() {
        // Boolean.getBoolean is true only when the property equals "true" ignoring case.
        return isExternalSarPresent() && Boolean.getBoolean("pandora.ignore.packaged.plugins");
    }

    public static boolean unneedLoadSar() {
        return sarLoaded != null;
    }

    public static long t1() {
        return t1;
    }

    /**
     * Loads this class by name through cl, which may give a separate Class with its own statics,
     * and sets the named static field. For example, ("sarLoaded", Boolean.TRUE) makes that copy's
     * unneedLoadSar return true. Any failure is ignored.
     */
    public static void markSarLoaderUtils(ClassLoader cl, String field, Object value) {
        try {
            Class<?> cla = cl.loadClass(SarLoaderUtils.class.getName());
            Field declaredField = cla.getDeclaredField(field);
            declaredField.setAccessible(true);
            declaredField.set(null, value);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns the artifactId property, or null when it is missing or the URL cannot be read. The
     * stream is closed in finally even if load fails.
     */
    private static String readPluginArtifactId(URL url) {
        try {
            Properties properties = new Properties();
            InputStream in = url.openStream();
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            return properties.getProperty("artifactId");
        } catch (IOException e) {
            System.err.println("can not read properties from url:" + url + "exception:" + e);
        }
        return null;
    }

    /**
     * Maps module names to plugin archives. A later archive with the same name replaces an earlier
     * one, and an IOException is rethrown unchecked.
     */
    private static Map<String, Archive> loadPlugins(Archive sar) {
        Map<String, Archive> pluginMap = new HashMap<String, Archive>();
        try {
            List<Archive> nestedArchives = sar.getNestedArchives(new PluginEntryFilter());
            for (Archive archive : nestedArchives) {
                String name = findModuleName(archive.getUrl());
                if (name != null) {
                    pluginMap.put(name, archive);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("load plugin from archive error! archive:" + sar, e);
        }
        return pluginMap;
    }

    private static String findModuleName(URL pluginPath) {
        String pluginUrl = pluginPath.toExternalForm();
        // Takes the text after the last "plugins/" and strips the first matching suffix. The
        // ".jar.plugin!/" test must come before the "!/" test, or "hsf.jar.plugin!/" would give
        // "hsf.jar.plugin" instead of "hsf". A directory "plugins/hsf/" gives "hsf".
        if (StringUtils.contains(pluginUrl, PLUGINS)) {
            // if a jar, return it , remove plugins/../*.jar.plugin
            String moduleName = StringUtils.substringAfterLast(pluginUrl, PLUGINS);
            if (moduleName.endsWith(JAR_PLUGIN)) {
                return StringUtils.removeEnd(moduleName, JAR_PLUGIN);
            }
            // if a expanded jar (in jar), return it ,remove plugins/../*.jar.plugin!/
            if (moduleName.endsWith(JAR_PLUGIN + SEPARATOR)) {
                return StringUtils.removeEnd(moduleName, JAR_PLUGIN + SEPARATOR);
            }
            //if a expanded jar in jar, return it ,remove plugins/../!/
            if (moduleName.endsWith(SEPARATOR)) {
                return StringUtils.removeEnd(moduleName, SEPARATOR);
            }
            //if a file system, return it
            if (moduleName.endsWith(SLASH)) {
                return StringUtils.removeEnd(moduleName, SLASH);
            }
        }
        // Reached when the URL has no "plugins/" or ends in none of the four suffixes.
        System.err.println("pluginPath is not a valid plugin:" + pluginUrl);
        return null;
    }

    private static class PluginEntryFilter implements com.taobao.pandora.loader.archive.Archive.EntryFilter {

        /**
         * Accepts a directory exactly one level below plugins/ (two slashes, e.g. "plugins/hsf/")
         * unless its name starts with a dot. It also accepts a file directly in plugins/ ending in
         * .jar.plugin (one slash, e.g. "plugins/hsf.jar.plugin").
         */
        public boolean matches(Archive.Entry entry) {
            String name = entry.getName();
            if (name.startsWith("plugins/")) {
                final int countMatches = StringUtils.countMatches(name, SLASH);
                if (entry.isDirectory() && countMatches == 2) {
                    if (name.length() > PLUGINS.length() && name.charAt(PLUGINS.length()) == '.') {
                        System.out.println("entryName is a hidden directory in sar, ignore: " + name);
                        return false;
                    }
                    return true;
                }
                return countMatches == 1 && name.endsWith(JAR_PLUGIN);
            }
            return false;
        }
    }

    /**
     * Acts only when the platform bean is the Unix variant and logs an error without throwing. For
     * example, a maximum of 1024 with 950 open leaves 74, which is under 100, so it logs.
     */
    public static void checkFileDescriptorCount() {
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        if (operatingSystemMXBean instanceof UnixOperatingSystemMXBean) {
            UnixOperatingSystemMXBean unixOperatingSystemMXBean = (UnixOperatingSystemMXBean) operatingSystemMXBean;
            long maxFileDescriptorCount = unixOperatingSystemMXBean.getMaxFileDescriptorCount();
            long openFileDescriptorCount = unixOperatingSystemMXBean.getOpenFileDescriptorCount();
            if (maxFileDescriptorCount - openFileDescriptorCount < 100) {
                AnsiLog.error("Please make sure your os File Descriptor limit config is right. maxFileDescriptorCount: {}, openFileDescriptorCount: {}",
                                     maxFileDescriptorCount, openFileDescriptorCount);
            }
        }
    }
}
