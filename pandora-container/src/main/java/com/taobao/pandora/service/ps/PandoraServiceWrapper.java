/*
 * Wraps one plugin module's service so that its init, start and stop run with the wrapper's class
 * loader installed as the thread context class loader. init reads the service class name from the
 * module, loads and instantiates that class through the context loader and keeps the instance.
 * start and stop then forward to that instance. If the module names no service class, no instance
 * is created: start and stop do nothing and getName falls back to the module name. init must run
 * before start and stop for them to reach a service.
 */
package com.taobao.pandora.service.ps;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.PandoraService;
import com.taobao.pandora.common.ContextLoaderUtils;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.PluginModule;

import org.apache.commons.lang.StringUtils;

/**
 * 插件PandoraService的包装类
 */
final class PandoraServiceWrapper implements PandoraService {

    private static final Logger log = LoggerInit.getLogger();
    private PluginModule module;
    /**
     * PandoraService实例
     */
    private PandoraService service;
    /**
     * PandoraService运行时的类加载器
     */
    private ClassLoader classLoader;

    public PandoraServiceWrapper(PluginModule module) {

        this.module = module;
        this.classLoader = module.getClassLoader();
    }

    /**
     * Lets a caller choose a loader other than the module's own.
     */
    public PandoraServiceWrapper(PluginModule module, ClassLoader classLoader) {

        this.module = module;
        this.classLoader = classLoader;
    }

    public PandoraService getService() {

        return service;
    }

    @Override
    public final void init(Context context) throws PandoraException {

        // Swaps in this wrapper's loader and restores the previous one in finally, so the calling
        // thread's context loader is unchanged even after a failure.
        ClassLoader savedClassLoader = ContextLoaderUtils.pushContextClassLoader(this.classLoader);
        try {
            this.initInternal(context);
        } finally {
            ContextLoaderUtils.popContextClassLoader(savedClassLoader);
        }
    }

    @Override
    public final void start(Context moduleServiceContext) throws PandoraException {

        ClassLoader savedClassLoader = ContextLoaderUtils.pushContextClassLoader(this.classLoader);
        try {
            this.startInternal(moduleServiceContext);
        } finally {
            ContextLoaderUtils.popContextClassLoader(savedClassLoader);
        }
    }

    @Override
    public void stop(Context context) throws PandoraException {

        ClassLoader savedClassLoader = ContextLoaderUtils.pushContextClassLoader(this.classLoader);
        try {
            stopInternal(context);
        } finally {
            ContextLoaderUtils.popContextClassLoader(savedClassLoader);
        }
    }

    private void initInternal(Context context) throws PandoraException {

        try {
            String serviceClassName = module.getServiceName();
            if (StringUtils.isEmpty(serviceClassName)) {
                return;
            }

            // This is the loader pushed by init, so the service class resolves through the
            // wrapper's loader.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            PandoraService pandoraService = (PandoraService) classLoader.loadClass(serviceClassName).newInstance();
            pandoraService.init(context);
            // Assigned only after the service's own init returns, so a failed init leaves service
            // null and later start and stop calls do nothing.
            this.service = pandoraService;
            log.info("PandoraServiceManager", "service: " + this.service.getName() + " inited.");
        } catch (Throwable t) {
            // Any failure, including a missing class or a class that is not a PandoraService,
            // becomes a PandoraException naming the module.
            throw new PandoraException("fail to initialize service for " + module, t);
        }
    }

    private void startInternal(Context context) throws PandoraException {

        // Null when the module has no service class, or init was never run or failed.
        if (service != null) {
            service.start(context);
            log.info("PandoraServiceManager", "service: " + service.getName() + " started.");
        }
    }

    private void stopInternal(Context context) throws PandoraException {

        if (service != null) {
            service.stop(context);
            log.info("PandoraServiceManager", "service: " + service.getName() + " stopped.");
        }

    }

    @Override
    public String getName() {

        // A module without a service class has no service; its wrapper goes by the module's name.
        return this.service != null ? this.service.getName() : module.getName();
    }

    public Module getModule() {

        return module;
    }

}
