/*
 * Wires the Pandora runtime services into a PicoContainer that uses setter injection, keeps one
 * cached instance per key and runs @PostConstruct and @PreDestroy methods. The constructor
 * registers each service interface against its implementation, plus a shared config map. Callers
 * can add config entries, call start() once so the container starts its components, fetch services
 * by interface through getService, and call stop() to dispose them. Both start and stop run with
 * the thread context class loader switched to the loader of this class.
 */
package com.taobao.pandora.service;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.api.service.lifecycle.LifecycleService;
import com.taobao.pandora.api.service.loader.ClassLoaderService;
import com.taobao.pandora.api.service.pandolet.PandoletService;
import com.taobao.pandora.api.service.registry.RegistryService;
import com.taobao.pandora.api.service.sharedclass.SharedClassService;
import com.taobao.pandora.common.ContextLoaderUtils;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.service.context.ContextImpl;
import com.taobao.pandora.service.deploy.DeployServiceImpl;
import com.taobao.pandora.service.deploy.PluginModuleFactory;
import com.taobao.pandora.service.hostinfo.HostInfoServiceImpl;
import com.taobao.pandora.service.initializer.InitializerChecker;
import com.taobao.pandora.service.lifecycle.LifecycleServiceImpl;
import com.taobao.pandora.service.loader.ClassLoaderServiceImpl;
import com.taobao.pandora.service.pandolet.PandoletServiceImpl;
import com.taobao.pandora.service.pipeline.Pipeline;
import com.taobao.pandora.service.ps.PandoraServiceManager;
import com.taobao.pandora.service.registry.RegistryServiceImpl;
import com.taobao.pandora.service.sharedclass.ClassExporter;
import com.taobao.pandora.service.sharedclass.LazySharedClassServiceImpl;
import com.taobao.pandora.service.sharedclass.SharedClassServiceImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.picocontainer.MutablePicoContainer;
import org.picocontainer.PicoBuilder;

/**
 * Pandora Service Container
 */
public class ServiceContainer {

	private static final Logger log = LoggerInit.getLogger();

	/**
	 * Setter injection lets components such as DeployServiceImpl receive their collaborators
	 * through setters, and caching means every lookup of a key returns the same instance.
	 */
	private MutablePicoContainer container = new PicoBuilder().withSetterInjection().withCaching().withJavaEE5Lifecycle().build();

	private AtomicBoolean started = new AtomicBoolean();
	private AtomicBoolean stopped = new AtomicBoolean();

	/**
	 * Handed to the container under the name "config" in the constructor; addConfig writes into
	 * this same map instance.
	 */
	private Map<ServiceConfigKey, Object> config = new HashMap<ServiceConfigKey, Object>();

	public ServiceContainer() {
		try {
			IocContainerHolder.setContainer(container);
			container.addComponent(DeployService.class, DeployServiceImpl.class);
			container.addComponent(PluginModuleFactory.class, PluginModuleFactory.class);
			container.addComponent(ClassLoaderService.class, ClassLoaderServiceImpl.class);
			// Only one SharedClassService is registered, chosen by the lazy-export switch, so
			// getService(SharedClassService.class) returns whichever implementation was picked
			// here.
			if (ClassExporter.lazyExportEnabled()) {
				log.info("ServiceContainer", "pandora.lazyExport.enabled is true, use LazySharedClassServiceImpl.");
				container.addComponent(SharedClassService.class, LazySharedClassServiceImpl.class);
			} else {
				container.addComponent(SharedClassService.class, SharedClassServiceImpl.class);
			}
			container.addComponent(HostInfoService.class, HostInfoServiceImpl.class);
			container.addComponent(Pipeline.class, Pipeline.class);
			container.addComponent(Context.class, ContextImpl.class);
			container.addComponent(PandoraServiceManager.class, PandoraServiceManager.class);
			container.addComponent(InitializerChecker.class, InitializerChecker.class);
			container.addComponent(ClassExporter.class, ClassExporter.class);
			container.addComponent(LifecycleService.class, LifecycleServiceImpl.class);
			container.addComponent(RegistryService.class, RegistryServiceImpl.class);
			container.addComponent(PandoletService.class, PandoletServiceImpl.class);
			container.addConfig("config", config);
		} catch (Throwable t) {
			log.error("ServiceContainer", ErrorCode.CONSTRUCT_SERVICE_CONTAINER_ERROR.getCode(), "construct got error.", t);
			throw new RuntimeException(t);
		}
	}

	public void addConfig(ServiceConfigKey key, Object value) {
		// Null keys or values are dropped silently rather than stored.
		if (key != null && value != null) {
			config.put(key, value);
		}
	}

	public final void start() {
		// The flag flips before the container starts, so only the first call, even among
		// concurrent ones, runs container.start(). If that start throws, isStarted still reports
		// true and later calls do nothing.
		if (started.compareAndSet(false, true)) {
			ClassLoader savedClassLoader = ContextLoaderUtils.pushContextClassLoader(this.getClass().getClassLoader());
			try {
				container.start();
			} finally {
				// Restores the caller's context class loader even when starting fails.
				ContextLoaderUtils.popContextClassLoader(savedClassLoader);
			}
		}
	}

	public final void stop() {
		// Guarded by its own flag, independent of started, so dispose runs at most once whether or
		// not start() was called.
		if (stopped.compareAndSet(false, true)) {
			ClassLoader savedClassLoader = ContextLoaderUtils.pushContextClassLoader(this.getClass().getClassLoader());
			try {
				container.dispose();
			} finally {
				ContextLoaderUtils.popContextClassLoader(savedClassLoader);
			}
		}
	}

	/**
	 * Keys are the classes registered in the constructor, e.g. DeployService.class.
	 */
	public final <T> T getService(Class<T> clazz) {
		return container.getComponent(clazz);
	}

	public final boolean isStarted() {
		return started.get();
	}

}
