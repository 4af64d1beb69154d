/*
 * Collects the classes a jar module or bundle makes visible to others and publishes them in the
 * static export cache of PandoraClassLoader. Each collection fills one name-to-class map from
 * three comma-separated settings in turn: whole jars under the module's lib directory, packages
 * scanned in that directory, and individually named classes loaded through the module's own
 * loader. The map is stored on the module. Jar modules then need a separate
 * inject2ContainerClassloader call to publish it, while exportBundleClass publishes right away.
 */
package com.taobao.pandora.classloader;

import com.taobao.pandora.common.JarScanner;
import com.taobao.pandora.common.StringUtils;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.BundleModule;
import com.taobao.pandora.domain.JarModule;
import com.taobao.pandora.log.impl.PandoraLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PandoraClassExporter {

    private static PandoraClassExporter exporter = null;

    private PandoraClassExporter() {

    }

    public static PandoraClassExporter getInstance() {
        if (null == exporter) {
            exporter = new PandoraClassExporter();
        }
        return exporter;
    }

    /**
     * 根据jarModule内定义的要导出的类型，包括jar，package，class，确定所有预导出的类。
     */
    public static void buildExportClasses(JarModule jarModule) throws PandoraException {
        Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

        // Stays null when no optional classes are configured, and then every missing explicit
        // class is fatal. The split does not trim, so each entry is kept exactly as written
        // between commas.
        List<String> optionalClassList = null;
        String optionalClasses = jarModule.getOptionalClasses();
        if (!StringUtils.isBlank(optionalClasses)) {
            optionalClassList = Arrays.asList(optionalClasses.split(","));
        }

        // 确定所有jar全路径
        String jarsString = jarModule.getJars();
        if (jarsString != null && !jarsString.isEmpty()) {
            String[] jars = jarsString.split(",");
            for (String jar : jars) {
                // Each jar name is trimmed and resolved as dir/lib/jar, and every scan call
                // receives the same map and optional list.
                JarScanner.scanJar(
                    new File(jarModule.getDir() + File.separator + "lib" + File.separator
                             + jar.trim()), jarModule.getClassLoader(), classes, optionalClassList);
            }
        }

        // 确定所有package下面的类
        String pkgString = jarModule.getPackages();
        if (pkgString != null && !pkgString.isEmpty()) {
            String[] pkgs = pkgString.split(",");
            for (String pkg : pkgs) {
                JarScanner.scanPackage(pkg, jarModule.getDir() + File.separator + "lib",
                    jarModule.getClassLoader(), classes, optionalClassList);
            }
        }

        // 确定显式预留的类
        String classesString = jarModule.getClasses();
        if (classesString != null && !classesString.isEmpty()) {
            String[] exportClasses = classesString.split(",");
            for (String clz : exportClasses) {
                try {
                    // Blank entries, such as the one a trailing comma leaves in "a.B,", are
                    // skipped.
                    if (clz == null || clz.trim().isEmpty()) {
                        continue;
                    }
                    try {
                        Class<?> cz = jarModule.getClassLoader().loadClass(clz.trim());
                        // The map is keyed by the loaded class's name, so a class already added by
                        // a jar or package scan under that name is overwritten with this one.
                        classes.put(cz.getName(), cz);
                        PandoraLog.getLog().debug(cz.getName());
                    } catch (ClassNotFoundException e) {
                        // The optional check uses the untrimmed entry, so it matches only when the
                        // optional list holds the same text as written here.
                        if (null != optionalClassList && optionalClassList.contains(clz)) {
                            PandoraLog.getLog().warn(
                                "[Pandora] Can't export class: " + clz + ", but it's optional, ignore.");
                        } else {
                            throw e;
                        }
                    }

                } catch (ClassNotFoundException e) {
                    // The first required class that cannot be loaded aborts the whole build, and
                    // setExportedClasses below is then never reached.
                    throw new PandoraException("[Pandora] Build export classes error", e);
                }
            }
        }
        jarModule.setExportedClasses(classes);
    }

    /**
     * 在PandoraClassLoader中，预缓冲jarModule所导出的所有类。
     */
    public static void inject2ContainerClassloader(JarModule jarModule) throws PandoraException {
        Map<String, Class<?>> exportedClasses = jarModule.getExportedClasses();
        // A null or empty export map publishes nothing and is not an error.
        if (exportedClasses == null || exportedClasses.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, Class<?>>> ite = exportedClasses.entrySet().iterator();
        Map.Entry<String, Class<?>> entry;
        while (ite.hasNext()) {
            entry = ite.next();
            // addCachedClasses keeps the first class registered under a name, so when two modules
            // export the same name, the one published earlier stays visible.
            PandoraClassLoader.addCachedClasses(entry.getValue());
        }
    }

    /**
     * Counts every class in the shared export cache, from all modules, not just one.
     */
    public static int getExportedClassesNumber() {
        Map<String, Class<?>> cachedClasses = null;
        if ((cachedClasses = PandoraClassLoader.getCachedClasses()) != null) {
            return cachedClasses.size();
        }
        return 0;
    }

    /**
     * 确定bundle要导出的所有类
     */
    public static void exportBundleClass(BundleModule bundleModule) throws PandoraException {

        // Same three-step collection as buildExportClasses, but it reads the bundle's export
        // settings.
        Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

        List<String> optionalClassList = null;
        String optionalClasses = bundleModule.getOptionalClasses();
        if (!StringUtils.isBlank(optionalClasses)) {
            optionalClassList = Arrays.asList(optionalClasses.split(","));
        }

        // 确定所有jar全路径
        String jarsString = bundleModule.getExportJars();
        if (jarsString != null && !jarsString.isEmpty()) {
            String[] jars = jarsString.split(",");
            for (String jar : jars) {
                JarScanner.scanJar(
                    new File(bundleModule.getDir() + File.separator + "lib" + File.separator
                             + jar.trim()), bundleModule.getClassLoader(), classes, optionalClassList);
            }
        }

        // 确定所有package下面的类
        String pkgString = bundleModule.getExportPackages();
        if (pkgString != null && !pkgString.isEmpty()) {
            String[] pkgs = pkgString.split(",");
            for (String pkg : pkgs) {
                JarScanner.scanPackage(pkg, bundleModule.getDir() + File.separator
                                            + "lib", bundleModule.getClassLoader(), classes, optionalClassList);
            }
        }

        // 确定显式预留的类
        String classesString = bundleModule.getExportClasses();
        if (classesString != null && !classesString.isEmpty()) {
            String[] exportClasses = classesString.split(",");
            for (String clz : exportClasses) {
                try {
                    if (clz == null || clz.trim().isEmpty()) {
                        continue;
                    }
                    try {
                        Class<?> cz = bundleModule.getClassLoader().loadClass(clz.trim());
                        classes.put(cz.getName(), cz);
                        PandoraLog.getLog().debug(cz.getName());
                    } catch (ClassNotFoundException e) {
                        if (null != optionalClassList && optionalClassList.contains(clz)) {
                            PandoraLog.getLog().warn(
                                "[Pandora] Can't export class: " + clz + ", but it's optional, ignore.");
                        } else {
                            throw e;
                        }
                    }

                } catch (ClassNotFoundException e) {
                    throw new PandoraException("[Pandora] Build export classes error", e);
                }
            }
        }

        // Stored before publishing, so the bundle records its full export map even if some of its
        // names were already cached by another module.
        bundleModule.setExportedClasses(classes);

        // 将所有配置的导出类添加到全局ContainerClassLoader中
        if (classes != null && !classes.isEmpty()) {
            Iterator<Map.Entry<String, Class<?>>> ite = classes.entrySet().iterator();
            Map.Entry<String, Class<?>> entry;
            while (ite.hasNext()) {
                entry = ite.next();
                // This is the same cache that PandoraAppClassLoader and the bundle loaders check,
                // so these classes become visible to applications and other bundles at once.
                PandoraClassLoader.addCachedClasses(entry.getValue());
            }
        }
        PandoraLog.getLog().info("[Pandora]Finish export class of bundle: "+bundleModule.getName());
    }

}
