package com.taobao.pandora.framework.core;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.framework.api.BundleActivator;
import com.taobao.pandora.framework.api.BundleActivatorAdapter;
import com.taobao.pandora.framework.api.BundleEvent;
import com.taobao.pandora.framework.api.BundleEventType;
import com.taobao.pandora.framework.api.BundleState;
import com.taobao.pandora.framework.api.FrameworkContext;
import com.taobao.pandora.framework.api.launch.FrameworkConfig;
import com.taobao.pandora.framework.core.domain.BundleModule;
import com.taobao.pandora.framework.core.domain.ConfigInfo;
import com.taobao.pandora.framework.core.domain.DeployInfo;
import com.taobao.pandora.framework.core.service.ConfigInfoService;
import com.taobao.pandora.framework.core.service.DeployInfoService;
import com.taobao.pandora.framework.core.util.ServiceFactory;
import com.taobao.pandora.framework.util.BundleActivatorUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Deploys a bundle module. It copies name, dir and version into a new BundleModule, builds its
 * classloader, then runs the activators' install and resolve hooks, and
 * records its DeployInfo and ConfigInfo. The returned module replaces the one passed in.
 */
public class BundleDeployer {

	private final ServiceContext serviceContext;

	public BundleDeployer(ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	public BundleModule deploy(BundleModule module) throws PandoraException {
		BundleModule bundleModule = null;
		try {
			bundleModule = new BundleModule();
			bundleModule.setName(module.getName());
			bundleModule.setDir(module.getDir());
			bundleModule.setVersion(module.getVersion());

			FrameworkContext context = this.serviceContext.getFrameworkContext();
			bundleModule.setContext(context);
			bundleModule.setEventDispatcher(this.serviceContext
					.getEventDispatcher());

			bundleModule.setState(BundleState.INSTALLED);
			// The installed event is queued before any conf file is read, so listeners get it even
			// when a later step fails the deploy.
			this.fireBundleEvent(new BundleEvent(BundleEventType.INSTALLED,
					bundleModule));

			// The classloader must exist before the activators are loaded through it.
			buildBundleClassloader(bundleModule);

			// resolved
			String[] activators = BundleActivatorUtil.parseActivator(bundleModule.getDir());
			List<BundleActivator> bas = buildActivator(bundleModule, activators);
			for (BundleActivator ba : bas) {
				ba.afterInstalled(context);
			}
			for (BundleActivator ba : bas) {
				ba.beforeResovling(context);
			}
			bundleModule.setState(BundleState.RESOLVED);
			for (BundleActivator ba : bas) {
				ba.afterResolved(context);
			}

			ServiceFactory.getService(DeployInfoService.class).addDeployInfo(
					new DeployInfo(bundleModule.getId(), new File(bundleModule.getDir())));
			ServiceFactory.getService(ConfigInfoService.class).addConfigInfo(bundleModule.getId(),
					new ConfigInfo(bundleModule.getVersion(), Arrays.asList(activators)));
			return bundleModule;
		} catch (Throwable e) {
			throw new PandoraException("[Pandora] Deploy module: "
					+ module.getDir() + " error!", e);
		}
	}

	private List<BundleActivator> buildActivator(BundleModule bm, String[] activators)
			throws PandoraException {
		List<BundleActivator> bas = new ArrayList<BundleActivator>();
		// Without activator.properties a BundleActivatorAdapter is used, and so for a named class
		// that does not implement BundleActivator. A class that cannot be loaded or instantiated
		// fails the deploy.
		if (activators.length == 0) {
			bas.add(new BundleActivatorAdapter());
		}

		ClassLoader appClassLoader = bm.getClassLoader();

		// 加载并实例化activator
		for (String activator : activators) {
			try {
				Class<?> clz = appClassLoader.loadClass(activator);
				if (clz != null
						&& BundleActivator.class.isAssignableFrom(clz)) {
					// newInstance needs an accessible no-argument constructor.
					Object obj = clz.newInstance();
					bas.add((BundleActivator) obj);
				} else {
					bas.add(new BundleActivatorAdapter());
				}
			} catch (Throwable e) {
				throw new PandoraException("[Pandora] Load activator: "
						+ activator + " error", e);
			}
		}

		// attach activators to the bundle
		bm.setBundleActivators(bas);
		return bas;
	}

	/**
	 * A loader over the bundle's classes/ and then its lib/*.jar, whose parent is the config's
	 * application class loader (the framework's own loader without one).
	 */
	private void buildBundleClassloader(BundleModule module) throws PandoraException {
		List<URL> urls = new ArrayList<URL>();
		try {
			// 加入classes
			File classesDir = new File(module.getDir(), "classes");
			if (classesDir.exists() && classesDir.isDirectory()) {
				urls.add(classesDir.toURI().toURL());
			}

			// 加入lib
			File libDir = new File(module.getDir(), "lib");
			if (libDir.exists() && libDir.isDirectory()) {
				String[] jars = libDir.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar");
					}
				});
				for (String jar : jars) {
					urls.add(new File(libDir, jar).toURI().toURL());
				}
			}
		} catch (MalformedURLException e) {
			throw new PandoraException("[Pandora] BuildBundleClassloader Error", e);
		}

		FrameworkConfig config = serviceContext.getFrameworkConfig();
		ClassLoader parent = config != null && config.getAppClassLoader() != null ? config.getAppClassLoader()
				: getClass().getClassLoader();
		module.setClassLoader(new URLClassLoader(urls.toArray(new URL[urls.size()]), parent));
	}

	private void fireBundleEvent(BundleEvent bundleEvent) {
		this.serviceContext.getEventDispatcher().putBundleEvent(bundleEvent);
	}

}
