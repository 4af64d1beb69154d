/*
 * Gathers facts about the host process and serves them through HostInfoService. These are the
 * container type and version from system properties and the classpath, the project name, the sar
 * and pandora versions with a package time taken from a version file, and the deployed
 * applications. init runs after injection and needs setConfig and setClassLoaderService to have
 * been called first. lookupProjectInfo must run before lookupAppDeployInfo, because the
 * single-application path keys its entry by projectName. Applications come either from a JMX bean
 * that lists several of them or, when that bean is absent, from one entry built from system
 * properties; AfterApplicationStopEvent removes entries later.
 */
package com.taobao.pandora.service.hostinfo;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.service.hostinfo.ApplicationInfo;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.api.service.hostinfo.HostType;
import com.taobao.pandora.api.service.lifecycle.Event;
import com.taobao.pandora.api.service.lifecycle.LifecycleListener;
import com.taobao.pandora.api.service.lifecycle.event.AfterApplicationStopEvent;
import com.taobao.pandora.api.service.loader.ClassLoaderService;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.JMXUtils;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.loader.util.ResourceUtils;
import com.taobao.pandora.service.ServiceConfigKey;
import com.taobao.pandora.service.loader.ClassLoaderHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.PostConstruct;
import javax.management.ObjectName;

import org.apache.commons.lang.StringUtils;

/**
 * 环境信息服务实现
 * 
 */
public class HostInfoServiceImpl implements HostInfoService, LifecycleListener {

    private static final Logger log = LoggerInit.getLogger();

    private static final String UNKNOWN_VERSION = "Unknown";

    /**
     * If an MBean is registered under this name, deployment discovery switches to
     * multi-application mode.
     */
    private static final String DEPLOY_INFO_OBJECT_NAME = "Pandora:type=AppDeployInfo";

    /**
     * This property forces the host type, and its value must match a HostType constant name
     * exactly or valueOf throws IllegalArgumentException.
     */
    private static final String HOST_TYPE = "pandora.host.type";

    private static final String HOST_VERSION = "pandora.host.version";

    private String projectName;

    private boolean multipleApplication;

    /**
     * Keyed by application name, filled during init and only shrunk afterwards by eventPerformed.
     */
    private Map<String, ApplicationInfoSupport> deployedApplicationInfos = new HashMap<String, ApplicationInfoSupport>();

    private String sarVersion;

    private String pandoraVersion;

    private Date packageTime;

    private ClassLoaderService classLoaderService;

    private Map<ServiceConfigKey, Object> config;

    @PostConstruct
    public void init() {
        lookupProjectInfo();
        lookupPandoraInfo();
        lookupAppDeployInfo();
    }

    /**
     * 宿主类型
     * 
     * @return 宿主类型
     */
    public HostType getHostType() {
        String javaClassPath = System.getProperty("java.class.path", "");
        HostType hostType = null;
        // An explicit property wins. Otherwise the classpath is checked against jar names in a
        // fixed order, so a classpath holding both run.jar and bootstrap.jar is reported as JBOSS.
        // For example, a classpath of only bootstrap.jar gives TOMCAT, and an empty one falls
        // through to MAIN.
        if (!StringUtils.isEmpty(System.getProperty(HOST_TYPE))) {
            hostType = HostType.valueOf(System.getProperty(HOST_TYPE));
        } else if (javaClassPath.contains("run.jar")) {
            hostType = HostType.JBOSS;
        } else if (javaClassPath.contains("bootstrap.jar")) {
            hostType = HostType.TOMCAT;
        } else if (javaClassPath.contains("jetty")) {
            hostType = HostType.JETTY;
        } else {
            hostType = HostType.MAIN;
        }
        return hostType;
    }

    public String getHostVersion() {
        String version = UNKNOWN_VERSION;
        // Only Tomcat has a fallback property. Any other detected host without an explicit version
        // reports Unknown.
        if (!StringUtils.isEmpty(System.getProperty(HOST_VERSION))) {
            version = System.getProperty(HOST_VERSION);
        } else {
            HostType hostType = getHostType();
            switch (hostType) {
                case TOMCAT:
                    version = System.getProperty("com.taobao.tomcat.version", UNKNOWN_VERSION);
                    break;
            }
        }
        return version;
    }

    /**
     * java版本
     * 
     * @return java版本
     */
    public String getJavaVersion() {
        return System.getProperty("java.version");
    }

    @Override
    public String getUserWorkingDirectory() {
        return System.getProperty("user.dir");
    }

    /**
     * 获取项目名字
     * 
     * @return 项目名字
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * 获取应用信息列表
     * 
     * @return 应用信息列表
     */
    public List<ApplicationInfo> getDeployedApplicationInfoList() {
        // Copies the values into a new list, so callers can change it without touching the map.
        return new ArrayList<ApplicationInfo>(deployedApplicationInfos.values());
    }

    @Override
    public boolean isMultipleApplication() {
        return multipleApplication;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String appName) {
        if (appName == null) {
            return null;
        } else {
            return deployedApplicationInfos.get(appName);
        }
    }

    private void lookupAppDeployInfo() {

        if (JMXUtils.isRegisted(DEPLOY_INFO_OBJECT_NAME)) {
            // 如果存在Pandora:type=AppDeployInfo则单独处理
            log.debug("HostInfoService", "got application deploy info from mbean.");
            ObjectName objName = JMXUtils.createObjectName(DEPLOY_INFO_OBJECT_NAME);
            try {
                List<String> applicationList = JMXUtils.getListAttribute(objName, String.class,
                        "ApplicationList");
                List<String> mainApplicationList = JMXUtils.getListAttribute(objName, String.class,
                        "MainApplicationList");
                // Set before the loop, so it stays true even when the bean lists no applications.
                multipleApplication = true;
                for (String application : applicationList) {
                    boolean main = false;
                    // An application is main only if it also appears in MainApplicationList; every
                    // other listed application gets false.
                    if (mainApplicationList.contains(application)) {
                        main = true;
                    }
                    ClassLoader loader = classLoaderService.findAppClassLoader(application);
                    ApplicationInfoSupport applicationInfoSupport = new ApplicationInfoSupport(
                            application, main, loader);

                    // The bean is asked for each application's config map by that application's
                    // name. A null result leaves the config empty.
                    Map<String, String> config = JMXUtils.invokeGetMapAttribute(objName,
                            String.class, String.class, application);
                    if (config != null) {
                        for (Entry<String, String> entry : config
                                .entrySet()) {
                            applicationInfoSupport.putConfig(entry.getKey(), entry.getValue());
                        }
                    }
                    log.debug("HostInfoService", "deploy application: " + applicationInfoSupport);
                    deployedApplicationInfos.put(application, applicationInfoSupport);
                }
            } catch (Exception ex) {
                log.error("HostInfoService", ErrorCode.DEPLOY_INFO_MBEAN_PROCESS_ERROR.getCode(),
                        "process deploy info mbean error", ex);
                throw new IllegalStateException("process deploy info mbean error");
            }
        } else {
            // 不存在Pandora:type=AppDeployInfo时使用默认逻辑
            log.debug("HostInfoService", "analysis application deploy info by self.");
            multipleApplication = false;
            // The single application gets the business class loader, and its config is a copy of
            // every system property taken at init time.
            ClassLoader cl = classLoaderService.getBizClassLoader();
            ApplicationInfoSupport applicationInfoSupport = new ApplicationInfoSupport(projectName,
                    true, cl);
            for (Entry<Object, Object> entry : System.getProperties().entrySet()) {
                applicationInfoSupport.putConfig(entry.getKey().toString(), entry.getValue()
                        .toString());
            }
            deployedApplicationInfos.put(projectName, applicationInfoSupport);
            log.debug("HostInfoService", "deploy application: " + applicationInfoSupport);
            // Registers the business loader under projectName in ClassLoaderHolder. Only this
            // single-application branch does so.
            ClassLoaderHolder.setAppLoader(projectName, classLoaderService.getBizClassLoader());
        }
    }

    private void lookupProjectInfo() {
        // Defaults to unknow_project_name when the property is unset, so the single-application
        // entry never gets a null name.
        projectName = System.getProperty("project.name", "unknow_project_name");
        log.debug("HostInfoService", "got project.name=" + projectName);
    }

    private void lookupPandoraInfo() {
        // 获取版本文件地址
        URL versionFileUrl = (URL) config.get(ServiceConfigKey.VERSION_FILE_URL);
        if (versionFileUrl == null) {
            log.error("pandora", "can not find version.properties.");
        } else {
            // 获取sar版本
            sarVersion = CommonParser.parseProperties(versionFileUrl, "sar");
            if (sarVersion == null) {
                sarVersion = "unknow_sar_version";
            }
            log.debug("HostInfoService", "got sarVersion=" + sarVersion);

            // 获取pandora版本
            pandoraVersion = CommonParser.parseProperties(versionFileUrl, "pandora");
            if (pandoraVersion == null) {
                pandoraVersion = "unknow_pandora_version";
            }
            log.debug("HostInfoService", "got pandoraVersion=" + pandoraVersion);

            // 获取时间
            if (ResourceUtils.isFileURL(versionFileUrl)) {
                try {
                    File versionFile = ResourceUtils.getFile(versionFileUrl);
                    packageTime = new Date(versionFile.lastModified());
                } catch (FileNotFoundException e) {
                }
            }
            if (packageTime == null) {
                packageTime = new Date();
            }
            // The date is formatted only for this debug line; packageTime itself keeps the Date.
            log.debug("HostInfoService", "got packageTime={}", new Object[] { new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").format(packageTime) });
        }
    }

    @Override
    public void eventPerformed(Event event) {
        // Only stop events change state, and every other event is ignored.
        if (event instanceof AfterApplicationStopEvent) {
            AfterApplicationStopEvent afterApplicationEvent = (AfterApplicationStopEvent) event;
            removeApplicationInfo(afterApplicationEvent.getAppName());
        }
    }

    private void removeApplicationInfo(String appName) {
        // Null or blank names are ignored, and removing a name that is not in the map has no
        // effect.
        if (StringUtils.isNotBlank(appName)) {
            deployedApplicationInfos.remove(appName);
        }
    }

    public String getSarVersion() {
        return sarVersion;
    }

    public String getPandoraVersion() {
        return pandoraVersion;
    }

    public Date getPackageTime() {
        return packageTime;
    }

    /**
     * Must be injected before init, because both discovery paths call this service.
     */
    public void setClassLoaderService(ClassLoaderService classLoaderService) {
        this.classLoaderService = classLoaderService;
    }

    /**
     * Must be set before init, because lookupPandoraInfo reads the version file URL from this map
     * directly.
     */
    public void setConfig(Map<ServiceConfigKey, Object> config) {
        this.config = config;
    }

}
