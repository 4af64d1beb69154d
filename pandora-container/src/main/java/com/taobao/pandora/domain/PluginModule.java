/*
 * Describes one plugin module: its name, version, priority, archive, class loader, state and
 * deploy time, and its import, export and lifecycle listener details, all filled in through
 * setters. Several methods read the archive on demand. getConfigResource resolves names under
 * conf, the lib methods scan for jars placed directly under lib/, and getPandolets parses
 * conf/pandolets.properties through CommonParser on every call. setArchive must therefore be
 * called before any of these, or they throw NullPointerException. The state starts as UNDEPLOYED.
 */
package com.taobao.pandora.domain;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.archive.JarFileArchive;
import com.taobao.pandora.loader.util.UrlUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PluginModule implements Module {
    private static final Logger  log               = LoggerInit.getLogger();
    /**
     * With the trailing slash and a count of exactly one "/", only jars placed directly in lib/
     * are matched.
     */
    private static final String  LIB               = "lib/";

    //pandora 内置定义配置
    public static final String   VERSION_FILE      = "version.properties";
    public static final String   VERSION           = "version";

    /**
     * These keys match the ones CommonParser reads for priority, initializer and service.
     */
    public static final String   PRIORITY_FILE     = "priority.properties";
    public static final String   PRIORITY          = "priority";

    public static final String   INITIALIZER_FILE  = "initializer.properties";
    public static final String   INITIALIZER       = "initializer";

    public static final String   SERVICE_FILE      = "service.properties";
    public static final String   SERVICE           = "service";

    // module's name
    private String               name;

    // pandora module 的archive，比如jar、zip等
    private Archive              archive;

    // module's version
    private String               version;

    // module's priority.
    private int                  priority;

    // module's classloader
    private ClassLoader          classLoader;

    //module's 部署的时间
    private Date                 deployTime;

    // module's 状态
    private ModuleState          state             = ModuleState.UNDEPLOYED;

    //module 的服务的类名
    private String               serviceName;

    // module 的初始化类名
    private String               initializerName;

    /**
     * pandora module 导入的包和资源
     */
    private ImportInfo           importInfo;

    /**
     * pandora module 导出给外边的类和资源
     */
    private ExportInfo           exportInfo;

    /**
     *  模块生命周期事件的列表集和处理类的详细信息
     */
    private List<LifecycleListenerInfo> listeners;

    /**
     * The import, export and listener holders exist from the start, so their getters never return
     * null.
     */
    public PluginModule() {
        importInfo = new ImportInfo();
        exportInfo = new ExportInfo();
        this.listeners = new ArrayList<LifecycleListenerInfo>();
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public ModuleState getModuleState() {
        return state;
    }

    public Date getDeployTime() {
        return deployTime;
    }

    public Archive getArchive() {
        return archive;
    }

    public void setArchive(Archive archive) {
        this.archive = archive;
    }

    /**
     * The name is resolved inside the archive under the conf segment.
     */
    public URL getConfigResource(String name) {
        return archive.getResource(UrlUtils.appendSegmentToPath("conf", name));
    }

    public URL getVersionResource() {
        return archive.getResource(VERSION_FILE);
    }

    /**
     * IOException is passed to the caller here, while getLibFiles logs it and returns what it has.
     */
    public List<URL> getLibFileUrls() throws IOException {
        List<URL> result = new ArrayList<URL>();
        List<Archive> nestedJarArchives = archive.getNestedArchives(new Archive.EntryFilter() {
            public boolean matches(Archive.Entry entry) {
                String entryName = entry.getName();
                if (!entry.isDirectory() && entryName.startsWith(LIB) && entryName.endsWith(".jar")) {
                    // "lib/a.jar" has one slash and matches; "lib/x/b.jar" has two and is skipped.
                    return StringUtils.countMatches(entryName, "/") == 1;
                }
                return false;
            }
        });
        for(Archive a : nestedJarArchives) {
            result.add(a.getUrl());
        }
        return result;
    }

    /**
     * On IOException the error is logged and the list built so far, possibly empty, is returned.
     */
    public List<JarFile> getLibFiles() {
        List<JarFile> jarList = new ArrayList<JarFile>();
        List<Archive> nestedJarArchives = null;
        try {
            nestedJarArchives = archive.getNestedArchives(new Archive.EntryFilter() {
                public boolean matches(Archive.Entry entry) {
                    String entryName = entry.getName();
                    if (!entry.isDirectory() && entryName.startsWith(LIB) && entryName.endsWith(".jar")) {
                        return StringUtils.countMatches(entryName, "/") == 1;
                    }
                    return false;
                }
            });

            for (Archive a : nestedJarArchives) {
                // Assumes every nested archive is a JarFileArchive; any other kind throws
                // ClassCastException.
                JarFileArchive jarFileArchive = (JarFileArchive) a;
                jarList.add(jarFileArchive.getJarFile());
            }
        } catch (IOException e) {

            log.error("pandora", "PluginModule load libFiles error!", e);
        }

        return jarList;
    }

    /**
     * fileName is given without the lib/ prefix, so "foo.jar" matches "lib/foo.jar"; a name
     * holding "/" never matches because the slash count would exceed one.
     */
    public JarFile getLibFile(final String fileName) {
        try {
            List<Archive> nestedJarArchives = archive.getNestedArchives(new Archive.EntryFilter() {
                public boolean matches(Archive.Entry entry) {
                    String entryName = entry.getName();
                    if (!entry.isDirectory() && entryName.equals(LIB + fileName)) {
                        return StringUtils.countMatches(entryName, "/") == 1;
                    }
                    return false;
                }
            });

            int size = nestedJarArchives.size();

            // No match gives null, one match gives its jar, and more than one throws a
            // RuntimeException that the IOException catch does not stop.
            if (size == 1) {
                JarFileArchive jarFileArchive = (JarFileArchive) nestedJarArchives.get(0);
                return jarFileArchive.getJarFile();
            } else if (size > 1) {
                throw new RuntimeException("load plugin Lib Archive error! found more than one jar."
                                           + fileName);
            }

        } catch (IOException e) {
            log.error("pandora", "PluginModule getLibFile error!", e);
        }

        // Also reached after an IOException was logged.
        return null;
    }

    public void addLifecycleListener(LifecycleListenerInfo lifecycleListenerInfo) {
        // A null listener is ignored.
        if(lifecycleListenerInfo != null) {
            listeners.add(lifecycleListenerInfo);
        }
    }

    public void setModuleState(ModuleState moduleState) {
        // Any state is accepted; no order of transitions is checked.
        this.state = moduleState;
    }

    public void setDeployTime(Date deployTime) {
        this.deployTime = deployTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getInitializerName() {
        return initializerName;
    }

    public void setInitializerName(String initializerName) {
        this.initializerName = initializerName;
    }

    public ImportInfo getImportInfo() {
        return importInfo;
    }

    public ExportInfo getExportInfo() {
        return exportInfo;
    }

    /**
     * The pandolets named in conf/pandolets.properties, each with its config; empty without
     * that file.
     */
    public List<PandoletInfo> getPandolets() {
        List<PandoletInfo> pandolets = new ArrayList<PandoletInfo>();
        // The file is parsed again on each call; a missing or unreadable file gives an empty map
        // and so an empty list.
        Map<String, Properties> configs = CommonParser.parsePandoletConfigs(getConfigResource(PandoletInfo.PANDOLETS_FILE));
        for (Map.Entry<String, Properties> entry : configs.entrySet()) {
            // Blank names are skipped: the one empty name from a missing "pandolets" key, and gaps
            // such as the middle item of "a,,b".
            if (StringUtils.isNotBlank(entry.getKey())) {
                pandolets.add(new PandoletInfo(entry.getKey(), entry.getValue()));
            }
        }
        return pandolets;
    }

    public List<LifecycleListenerInfo> getListeners() {
        // Returns the live list that addLifecycleListener appends to.
        return listeners;
    }

    @Override
    public String toString() {
        // Reflection covers every field, including the archive and the class loader.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
