/*
 * Builds and runs the Pandora container. The constructors read the container archive, set logging
 * and the pandora_path system property, and prepare a pipeline context that holds the archive and
 * the plugin URLs. They also register the business class loader in a static holder and create a
 * service container seeded with the version file URL. start() starts the service container once
 * and runs its Pipeline service over that context. getExportedClasses needs start to have run,
 * notifyApplicationEvent returns 0 before it, and stop() stops the services and clears the class
 * loader holder.
 */
package com.taobao.pandora;

import com.taobao.pandora.api.service.lifecycle.LifecycleService;
import com.taobao.pandora.api.service.sharedclass.SharedClassService;
import com.taobao.pandora.common.AssertUtils;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.util.ArchiveUtils;
import com.taobao.pandora.loader.util.ResourceUtils;
import com.taobao.pandora.service.ServiceConfigKey;
import com.taobao.pandora.service.ServiceContainer;
import com.taobao.pandora.service.lifecycle.EventFactory;
import com.taobao.pandora.service.loader.ClassLoaderHolder;
import com.taobao.pandora.service.pipeline.Pipeline;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.PipelineContextKey;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

/**
 * Pandora的容器入口类，负责启动容器
 */
public class PandoraContainer {

    private ServiceContainer serviceContainer;
    private PipelineContext   pipelineContext;
    /**
     * Guards start() so the services and the pipeline run only once; stop() does not reset it, so
     * a start() after stop() does nothing.
     */
    private AtomicBoolean         started        = new AtomicBoolean();
    /**
     * Taken when the object is built, so the time printed by start() also covers construction and
     * any wait before start() is called.
     */
    private long                  start          = System.currentTimeMillis();

    /**
     * @param containerUrl pandora config目录地址
     * @param bizClassLoader pandora导入包的类加载器，比如：应用加载器
     */
    public PandoraContainer(URL containerUrl, ClassLoader bizClassLoader) {
        // pluginUrls is passed as null and is stored as null in the pipeline context.
        this(containerUrl, null, bizClassLoader);
    }

    /**
     * @param containerUrl pandora config目录地址
     * @param pluginUrls pandora 运行时插件地址
     * @param bizClassLoader pandora导入包的类加载器，比如：应用加载器
     */
    public PandoraContainer(URL containerUrl, URL[] pluginUrls, ClassLoader bizClassLoader) {
        // The loader is checked before any system property is changed, so a null loader fails with
        // no side effects.
        AssertUtils.assertNotNull(bizClassLoader, "bizClassLoader is null");
        // init pandora root logger.
        String override = System.getProperty("log4j.defaultInitOverride");
        // The property is set only when it is absent, so a value the application already chose is
        // kept; true stops log4j from configuring itself automatically.
        if (override == null) {
            System.out.println("PandoraContainer set log4j.defaultInitOverride to true.");
            System.setProperty("log4j.defaultInitOverride", "true");
        }

        //1. set system property for other component to easy to find.
        if (ResourceUtils.isFileURL(containerUrl)) {
            try {
                System.setProperty("pandora_path", ResourceUtils.getFile(containerUrl).getCanonicalPath());
            } catch (IOException e) {
                System.err.println("pandora set System property pandora_path error!");
                e.printStackTrace();
            }
        }

        //2. get container_archive
        Archive containerArchive = null;
        try {
            // Without an archive nothing later can work, so the failure aborts construction as a
            // RuntimeException.
            containerArchive = ArchiveUtils.createArchiveFromUrl(containerUrl);
        } catch (IOException e) {
            throw new RuntimeException("fail to create pandora container archive from url: "
                                       + containerUrl);
        }

        //3. init log
        String logLevel = CommonParser.parseLoggingLevel(containerArchive
                .getResource("log.properties"));
        // parseLoggingLevel gives null when log.properties or its key is missing, so the level
        // falls back to INFO.
        LoggerInit.initLogger(logLevel != null ? logLevel : "INFO");

        //4. init pipeline context
        pipelineContext = new PipelineContext();
        pipelineContext.put(PipelineContextKey.PANDORA_CONTAINER_ARCHIVE, containerArchive);
        pipelineContext.put(PipelineContextKey.PLUGIN_URLS, pluginUrls);
        // The loader is kept in a static holder rather than on this instance; stop() clears it
        // through ClassLoaderHolder.cleanup().
        ClassLoaderHolder.setBizLoader(bizClassLoader);

        //5. init service container
        serviceContainer = new ServiceContainer();
        serviceContainer.addConfig(ServiceConfigKey.VERSION_FILE_URL, containerArchive.getResource("version.properties"));
    }

    /**
     * @param path pandora conf目录地址
     * @param bizClassLoader pandora java bundle的类加载器
     */
    public PandoraContainer(String path, ClassLoader bizClassLoader) {
        // fileToURL gives null on failure, and that null reaches the main constructor as
        // containerUrl.
        this(fileToURL(new File(path)), bizClassLoader);
    }

    /**
     * Turns a file into a URL through its URI, returning null instead of throwing when the URL
     * cannot be formed.
     */
    private static URL fileToURL(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * 启动Pandora容器
     */
    public void start() throws Exception {
        AssertUtils.assertNotNull(serviceContainer, "service container is null");
        // Only the first caller runs startup; any later or concurrent caller returns at once, even
        // while the first is still starting.
        if (started.compareAndSet(false, true)) {
            serviceContainer.start();
            // The Pipeline is a service of the container, so it can be fetched only after the
            // container has started.
            Pipeline pipeline = serviceContainer.getService(Pipeline.class);
            pipeline.execute(pipelineContext);
            System.out.println("\nPandora container started in "
                               + (System.currentTimeMillis() - start) + " ms.\n");
        }
    }

    /**
     * 关闭容器
     */
    public void stop() throws Exception {
        AssertUtils.assertNotNull(serviceContainer, "service container is null");
        // Does not check whether start() ran; services are stopped first, then the static loader
        // holder is cleared.
        serviceContainer.stop();
        ClassLoaderHolder.cleanup();
    }

    /**
     * @return 返回需要托管给pandora的类Map，key为类名，value为类的Class对象
     */
    public Map<String, Class<?>> getExportedClasses() {
        AssertUtils.assertNotNull(serviceContainer, "service container is null");
        // This asks the service container itself, which start() starts, so the method must be
        // called after start().
        AssertUtils.assertTrue(serviceContainer.isStarted(), "service container is not started");
        SharedClassService sharedClassService = serviceContainer.getService(SharedClassService.class);
        Map<String, Class<?>> sharedClassMap = sharedClassService.getSharedClassMap();
        // A null or empty map only prints a warning and is returned as is, so callers may receive
        // null.
        if(sharedClassMap == null || sharedClassMap.isEmpty()) {
            System.err.println("Pandora export empty classes! please check pandora config.");
        }
        return sharedClassMap;
    }

    /**
     * Pandora服务是否已经启动
     */
    public boolean isStarted() {
        return started.get();
    }

    /**
     * 通知Pandora Application的事件
     * 
     * @param appName
     * @param eventType
     * @return 接收事件的数量，容器未启动时为0
     */
    public int notifyApplicationEvent(String appName, String eventType) {
        AssertUtils.assertNotNull(serviceContainer, "service container is null");
        AssertUtils.assertNotNull(eventType, "event type is null");
        int receiverNum = 0;
        // Before start() no event is published, so the result stays 0.
        if (isStarted()) {
            LifecycleService lifecycleService = serviceContainer.getService(LifecycleService.class);
            receiverNum = lifecycleService.publishEvent(EventFactory.createApplicationEvent(
                appName, eventType));
        }
        return receiverNum;
    }

    public void appendAppLoader(String appName, ClassLoader classLoader) {
        // A blank name or a null loader is ignored without any error.
        if (StringUtils.isNotBlank(appName) && classLoader != null) {
            ClassLoaderHolder.setAppLoader(appName, classLoader);
        }
    }
}
