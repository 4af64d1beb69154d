/*
 * Puts the classes a plugin module exports into the shared class service while that module is
 * deploying, and reports how many were newly added. When the index is enabled and the module's
 * archive holds conf/export.index, the class names listed there are used alone. Otherwise three
 * scans run in turn: every class in the jars named for export, then classes under the exported
 * packages in the module's other lib jars, then the individually named classes. Each load failure
 * is checked against the module's optional classes and packages and becomes a PandoraException
 * unless it is optional. The deploy and shared class services must be set before exportClasses is
 * called.
 */
package com.taobao.pandora.service.sharedclass;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.api.service.sharedclass.SharedClassService;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.IOUtils;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.ExportInfo;
import com.taobao.pandora.domain.PluginModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.StringUtils;

/**
 * Export classes from jar into pandora SharedClassService
 */
public class ClassExporter {

    private static final Logger log = LoggerInit.getLogger();
    private DeployService deployService;
    private SharedClassService sharedClassService;
    private static final String EXPORT_INDEX = "conf/export.index";
    private static final String PANDORA_EXPORT_INDEX_ENABLED = "pandora.exportIndex.enabled";
    //should export class index be enabled, default true. -Dpandora.exportIndex.enabled=false disable it
    private boolean exportIndexEnabled = Boolean.parseBoolean(System.getProperty(
            PANDORA_EXPORT_INDEX_ENABLED, "true"));
    private static final String PANDORA_LAZYEXPORT_ENABLED = "pandora.lazyExport.enabled";
    // 懒加载导出，默认值为false
    private static boolean LAZYEXPORT_ENABLED = Boolean.parseBoolean(System.getProperty(
            PANDORA_LAZYEXPORT_ENABLED, "false"));
    public static boolean lazyExportEnabled() {
        return LAZYEXPORT_ENABLED;
    }
    public int exportClasses(String moduleName) throws PandoraException {
        PluginModule module = (PluginModule) deployService.findModule(moduleName);

        // Unknown modules and modules in any other state export nothing and get 0.
        if (module == null || module.getModuleState() != ModuleState.DEPLOYING) {
            return 0;
        }

        //优先从conf/export.index导出，文件不存在时回退到扫描
        if(exportIndexEnabled){
            int scanFromExportIndex = scanFromExportIndex(module);
            // An index that exists wins even when it yields 0, so the scans below run only when
            // there is no index or the index is disabled.
            if(scanFromExportIndex!=-1){
                return scanFromExportIndex;
            }
        }

        int count = 0;

        List<Class<?>> exports = scanJars(module);
        for(Class<?> clazz : exports) {
            // Counts only when the shared class service reports no existing entry, so the result
            // is the number of newly added classes rather than the number scanned.
            Class<?> existing = sharedClassService.putIfAbsent(moduleName, clazz);
            if(existing == null) {
                count++;
            }
        }

        exports = scanPackages(module);
        for(Class<?> clazz : exports) {
            Class<?> existing = sharedClassService.putIfAbsent(moduleName, clazz);
            if(existing == null) {
                count++;
            }
        }

        exports = scanClasses(module);
        for(Class<?> clazz : exports) {
            Class<?> existing = sharedClassService.putIfAbsent(moduleName, clazz);
            if(existing == null) {
                count++;
            }
        }


        return count;
    }


    /**
     * 根据conf/export.index导出类，文件不存在时返回-1
     */
    private int scanFromExportIndex(PluginModule module) throws PandoraException {
        String moduleName = module.getName();
        //扫描conf/export.index文件
        URL  index = module.getArchive().getResource(EXPORT_INDEX);
        if(index!=null){
            List<String> classes = new ArrayList<String>();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(index.openStream()));
                String clazz = null ;

                while((clazz=bufferedReader.readLine())!=null){
                    // Blank lines are skipped; every other line is taken whole, untrimmed, as a
                    // class name.
                    if(StringUtils.isNotBlank(clazz)){
                        classes.add(clazz);
                    }
                }

                log.info("ClassExporter", "module: {} load export classes "
                                + "index from {}, size: {}", moduleName, EXPORT_INDEX, classes.size());

            } catch (IOException e) {
                // A read error ends the export instead of falling back to the scans.
                throw new PandoraException(e);
            } finally {
                if (bufferedReader != null){
                    IOUtils.ensureClose(bufferedReader);
                }
            }

            //加载文件内容
            ClassLoader classLoader = module.getClassLoader();
            ExportInfo exportInfo = module.getExportInfo();
            int loadedClassCount = 0 ;

            if(lazyExportEnabled()){
                // Lazy mode needs the shared class service to be the lazy implementation, or this
                // cast throws; names are mapped to the module without loading, so a missing class
                // is not noticed here.
                LazySharedClassServiceImpl lazySharedClassServiceImpl = (LazySharedClassServiceImpl) sharedClassService;
                for (String clzName: classes) {
                    PluginModule  putResult =  lazySharedClassServiceImpl.putIfAbsent(clzName,  module);
                    if(putResult == null) {
                        loadedClassCount ++;
                    }
                }
            } else {
                for (String clzName: classes) {
                    try {
                        Class<?> clz = classLoader.loadClass(clzName);
                        Class<?> existing = sharedClassService.putIfAbsent(moduleName, clz);
                        if(existing == null) {
                            loadedClassCount ++;
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("ClassExporter","{} export class: {}", moduleName, clz.getName());
                        }
                    } catch (Throwable t) {
                        // A class that cannot be loaded is skipped if optional; otherwise the
                        // export stops with a PandoraException.
                        throwIfNotOptional(exportInfo, clzName, moduleName, t);
                    }
                }
            }

            return loadedClassCount;
        }

        return -1;
    }

    /**
     * 扫描模块所需导出的所有来自于jar包的Java Class
     *
     * @return 模块所需导出的所有来自于jar包的Java Class集合
     */
    List<Class<?>> scanJars(PluginModule module) throws PandoraException {

        ExportInfo exportInfo = module.getExportInfo();
        // Each listed jar is exported in full, resolved by name through the module's lib files.
        List<String> jars = exportInfo.getJarList();
        List<Class<?>> exports = new ArrayList<Class<?>>();
        for (String jar : jars) {
            JarFile jarFile = null;
            try {
                jarFile = module.getLibFile(jar);
                this.scanJar(exports, module, jarFile);
            } catch (Throwable t) {
                // Any failure for a jar, including a non-optional class that won't load, stops the
                // scan and is rethrown; the jar is closed in finally either way.
                throwError(module.getName(), "scan jar error, jarName: " + jar, t);
            } finally {
                IOUtils.ensureClose(jarFile);
            }
        }

        return exports;
    }

    /**
     * 扫描模块所需导出的Java Package下的Java Class
     *
     * @return 模块所需导出的Java Package下的Java Class集合
     */
    List<Class<?>> scanPackages(PluginModule module) throws PandoraException {

        ExportInfo exportInfo = module.getExportInfo();
        List<String> packages = exportInfo.getPackageList();
        // Jars already exported whole are left out so their classes are not scanned a second time.
        List<JarFile> jarFiles = findJarFilesForPackageScan(module);
        List<Class<?>> exports = new ArrayList<Class<?>>();
        for(JarFile jarfile : jarFiles) {
            try {
                this.scanJar(exports, module, jarfile, packages);
            } catch (Throwable t) {
                // Closes every jar, not only the failing one, because the loop will not reach the
                // rest.
                for (JarFile other : jarFiles) {
                    IOUtils.ensureClose(other);
                }
                throwError(module.getName(), "scan package error", t);
            } finally {
                IOUtils.ensureClose(jarfile);
            }
        }
        return exports;
    }

    /**
     * 扫描模块配置中指定导出的Java Class
     *
     * @return 模块配置中指定导出的Java Class集合
     */
    List<Class<?>> scanClasses(PluginModule module) throws PandoraException {

        ExportInfo exportInfo = module.getExportInfo();
        ClassLoader classLoader = module.getClassLoader();

        List<String> classes = exportInfo.getClassesList();
        List<Class<?>> exports = new ArrayList<Class<?>>();

        for (String clzName : classes) {
            // Empty names in the configured list are skipped rather than reported.
            if (StringUtils.isEmpty(clzName)) {
                continue;
            }

            String moduleName = module.getName();
            try {
                Class<?> clz = classLoader.loadClass(clzName);
                exports.add(clz);

                if (log.isDebugEnabled()) {
                    log.debug("ClassExporter","{} export class: {}", moduleName, clz.getName());
                }
            } catch (Throwable t) {
                throwIfNotOptional(exportInfo, clzName, moduleName, t);
            }
        }
        return exports;
    }

    private void scanJar(List<Class<?>> exports, PluginModule module, JarFile jar) throws PandoraException {
        // The single empty prefix matches every class name, so this overload exports the whole
        // jar; filterPackages always keeps it.
        scanJar(exports, module, jar, Collections.singletonList(""));
    }

    private void scanJar(List<Class<?>> exports, PluginModule module, JarFile jar, List<String> pkgs)
            throws PandoraException {
        String moduleName = module.getName();
        ClassLoader classLoader = module.getClassLoader();
        ExportInfo exportInfo = module.getExportInfo();
        // Drops packages that have no directory entry in this jar; if none remain, the jar's
        // entries are not read at all.
        pkgs = filterPackages(jar, pkgs);
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }

        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            // Null for directories and non-class entries, which classMatchPackage then rejects.
            String className = convertClassName(entry);
            if (!classMatchPackage(className, pkgs)) {
                continue;
            }

            // Only checks anything when debug logging is on.
            verifyPackageEntry(jar, className);
            try {
                Class<?> clazz = classLoader.loadClass(className);
                exports.add(clazz);
                if (log.isDebugEnabled()) {
                    log.debug("ClassExporter", "{} export class: {}", moduleName, className);
                }

            } catch (Throwable t) {
                throwIfNotOptional(exportInfo, className, moduleName, t);
            }
        }
    }

    private void verifyPackageEntry(JarFile jar, String className) {
        // Does nothing unless debug logging is enabled.
        if (!log.isDebugEnabled()) {
            return;
        }

        int index = className.lastIndexOf('.');
        // Classes in the default package have no package directory to check.
        if (index == -1) {
            return;
        }

        // For example, com.foo.Bar gives com/foo/; a missing or non-directory entry throws, and
        // the jar scans turn that into a PandoraException.
        String packageEntryName = className.substring(0, index).replace('.', '/') + '/';
        JarEntry result = jar.getJarEntry(packageEntryName);
        if (result == null || !result.isDirectory()) {
            throw new IllegalStateException("package entry " + packageEntryName
                    + " doesn't exist in jar " + jar.getName());
        }
    }

    private List<String> filterPackages(JarFile jar, List<String> pkgs) {
        // Boolean.getBoolean is true only when that system property equals true ignoring case;
        // every package is then scanned in every jar.
        if (pkgs == null || pkgs.isEmpty()
                || Boolean.getBoolean("pandora.disable.package-scan-optimize")) {
            return pkgs;
        }

        List<String> pkgsToScan = new ArrayList<String>();
        for (String pkg : pkgs) {
            // The empty prefix stands for the whole jar and has no directory entry to test, so it
            // is always kept.
            if (pkg.equals("")) {
                pkgsToScan.add(pkg);
                continue;
            }

            String packageEntryName = pkg.replace('.', '/') + '/';
            JarEntry entry = jar.getJarEntry(packageEntryName);
            // A package is kept only when the jar holds a directory entry for it, for example
            // com/foo/ for com.foo.
            if (entry != null && entry.isDirectory()) {
                pkgsToScan.add(pkg);
            }
        }

        return pkgsToScan;
    }

    private boolean classMatchPackage(String className, List<String> pkgs) {
        if (className == null || pkgs == null || pkgs.isEmpty()) {
            return false;
        }

        for (String pkg : pkgs) {
            // A plain string prefix test, so the empty prefix matches every class name.
            if (className.startsWith(pkg)) {
                return true;
            }
        }
        return false;
    }

    private List<JarFile> findJarFilesForPackageScan(PluginModule module) {

        // With no lib files there is nothing to scan for packages.
        List<JarFile> libs = module.getLibFiles();
        if (libs.isEmpty()) {
            return Collections.emptyList();
        }

        ExportInfo exportInfo = module.getExportInfo();
        List<String> jars = exportInfo.getJarList();
        List<JarFile> jarFiles = new ArrayList<JarFile>();
        for (JarFile lib : libs) {
            boolean found = false;
            for (String jar : jars) {
                // Matched by path suffix: a lib at some path ending in lib/a.jar is excluded when
                // a.jar is in the export jar list.
                if (lib.getName().endsWith("lib/" + jar)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                jarFiles.add(lib);
            }
        }
        return jarFiles;
    }

    private String convertClassName(JarEntry entry) {
        if (entry.isDirectory()) {
            return null;
        }

        String entryName = entry.getName();
        if (!entryName.endsWith(".class")) {
            return null;
        }
        if (entryName.charAt(0) == '/') {
            // A leading slash is dropped so the class name does not start with a dot.
            entryName = entryName.substring(1);
        }

        entryName = entryName.replace("/", ".");
        // Removes the six characters of .class, so com/foo/Bar.class becomes com.foo.Bar and
        // com/foo/Bar$1.class becomes com.foo.Bar$1.
        return entryName.substring(0, entryName.length() - 6);
    }

    void throwIfNotOptional(ExportInfo info, String clz, String module, Throwable t)
            throws PandoraException {
        List<String> optionalClasses = info.getOptionalClassesList();
        List<String> optionalPackages = info.getOptionalPackagesList();
        // Optional misses are only logged as warnings; anything else goes to throwError.
        if (!isOptional(clz, optionalClasses, optionalPackages)) {
            throwError(module, "scan class error", t);
        }
    }

    void throwError(String module, String msg, Throwable throwable) throws PandoraException {
        log.error("ClassExporter", ErrorCode.EXPORT_CLASS_ERROR.getCode(), "module: {" + module + "}" + msg,
                throwable);
        // Always throws after logging, so every call ends the current export.
        throw new PandoraException("module: {" + module + "}" + msg, throwable);
    }

    /**
     * 返回该类是否是一个可选导出类
     *
     * @param clazz 类名
     * @param optionalClasses 可选导出类列表
     * @param optionalPackages 可选导出Package列表
     * @return true or false
     */
    static boolean isOptional(String clazz, List<String> optionalClasses,
                              List<String> optionalPackages) {

        // An exact match on the class name is checked first; otherwise any optional package that
        // is a string prefix of the name makes it optional.
        if (optionalClasses != null && !optionalClasses.isEmpty()
                && optionalClasses.contains(clazz)) {
            log.warn("Export-Class","can't export class: {}, but it's optional, ignore.", clazz);
            return true;
        }

        if (optionalPackages != null && !optionalPackages.isEmpty()) {
            for (String packageName : optionalPackages) {
                if (clazz.startsWith(packageName)) {
                    log.warn("Export-Class","can't export class: {}, but it's optional, ignore.", clazz);
                    return true;
                }
            }
        }

        return false;
    }

    public void setDeployService(DeployService deployService) {
        this.deployService = deployService;
    }

    public void setSharedClassService(SharedClassService sharedClassService) {
        this.sharedClassService = sharedClassService;
    }

}
