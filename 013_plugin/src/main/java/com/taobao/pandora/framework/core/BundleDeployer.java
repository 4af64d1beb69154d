package com.taobao.pandora.deployer.impl;

import com.taobao.pandora.PandoraContainer;
import com.taobao.pandora.classloader.PandoraAppClassLoader;
import com.taobao.pandora.classloader.PandoraClassExporter;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.deployer.PandoraDeployerSupport;
import com.taobao.pandora.domain.BundleModule;
import com.taobao.pandora.domain.Module;
import com.taobao.pandora.framework.api.BundleActivator;
import com.taobao.pandora.framework.api.BundleActivatorAdapter;
import com.taobao.pandora.framework.api.BundleEvent;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Deploys a bundle module. It copies name, dir, priority and version into a new BundleModule,
 * reads its conf files, builds its classloader, then runs the activator around the class export.
 * The returned module replaces the one passed in.
 */
public class BundleDeployer extends PandoraDeployerSupport {

	public Module deploy(Module module) throws PandoraException {
		BundleModule bundleModule = null;
		try {
			bundleModule = new BundleModule();
			bundleModule.setName(module.getName());
			bundleModule.setDir(module.getDir());
			bundleModule.setPriority(module.getPriority());
			bundleModule.setVersion(module.getVersion());

			bundleModule.setContext(this.serviceContext.getFrameworkContext());
			bundleModule.setEventDispatcher(this.serviceContext
					.getEventDispatcher());

			// installed
			bundleModule.setState(2);
			// The installed event is queued before any conf file is read, so listeners get it even
			// when a later step fails the deploy.
			this.fireBundleEvent(new BundleEvent(1,
					bundleModule));

			buildExportProperties(bundleModule);
			buildImportProperties(bundleModule);
			// The classloader must exist before the biz loaders are injected and before the
			// activator is loaded, because both go through getClassLoader().
			buildBundleClassloader(bundleModule);
			if (bundleModule.isUseBizClassLoader()) {
				injectBizClassLoader(bundleModule);
			}

			// 1. resolved
			BundleActivator ba = buildActivator(bundleModule);
			// The order is resolving, then the class export, then state 4, then resolved. The
			// activator's resolving hook therefore runs before this bundle's classes are exported,
			// and resolved runs after.
			ba.resolving(this.serviceContext.getFrameworkContext());
			exportBundleClasses(bundleModule);
			bundleModule.setState(4);
			ba.resolved(this.serviceContext.getFrameworkContext());

			return bundleModule;
		} catch (Throwable e) {
			throw new PandoraException("[Pandora] Deploy module: "
					+ module.getDir() + " error!", e);
		}
	}

	private void injectBizClassLoader(BundleModule bundleModule)
			throws PandoraException {
		bundleModule.getClassLoader().setBizClassLoaders(
				PandoraContainer.thirdClassLoaders);
	}

	private void buildExportProperties(BundleModule bundleModule)
			throws PandoraException {
		String dir = bundleModule.getDir();
		File export_properties_file = new File(dir + File.separator + "conf"
				+ File.separator + "export.properties");
		// A missing export.properties is not an error here. Export properties are simply left
		// unset, unlike JarExportDeployer.
		if (!export_properties_file.exists()) {
			return;
		}

		Properties props = new Properties();
		FileReader fr = null;
		try {
			fr = new FileReader(export_properties_file);
			props.load(fr);
			bundleModule.setExportProperties(props);

		} catch (Throwable e) {
			throw new PandoraException(
					"[Pandora] Build Export Properties  error!", e);
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}

	}

	private void buildImportProperties(BundleModule bundleModule)
			throws PandoraException {
		String dir = bundleModule.getDir();
		File import_properties_file = new File(dir + File.separator + "conf"
				+ File.separator + "import.properties");
		Properties props = new Properties();
		if (!import_properties_file.exists()) {
			// Without import.properties the bundle imports everything ("import.classes" = "*").
			props.put("import.classes", "*");
		} else {
			FileReader fr = null;
			try {
				fr = new FileReader(import_properties_file);
				props.load(fr);
			} catch (Throwable e) {
				throw new PandoraException(
						"[Pandora] Build Import Properties  error!", e);
			} finally {
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
					}
				}
			}
		}
		bundleModule.setImportProperties(props);
	}

	private BundleActivator buildActivator(BundleModule bm)
			throws PandoraException {
		BundleActivator ba = null;
		String file = bm.getDir() + File.separator + "conf" + File.separator
				+ "activator.properties";
		File activatorFile = new File(file);
		String activator = null;
		// Without activator.properties, or when the named class does not implement
		// BundleActivator, a BundleActivatorAdapter is used. A class that cannot be loaded or
		// instantiated fails the deploy.
		if (activatorFile.exists() && activatorFile.isFile()) {
			activator = CommonParser.parseService(file);
		}

		PandoraAppClassLoader appClassLoader = bm.getClassLoader();

		// 加载并实例化activator
		if (activator != null) {
			try {
				Class<?> clz = appClassLoader.loadClass(activator);
				if (clz != null
						&& BundleActivator.class.isAssignableFrom(clz)) {
					// newInstance needs an accessible no-argument constructor.
					Object obj = clz.newInstance();
					ba = (BundleActivator) obj;
				} else {
					ba = new BundleActivatorAdapter();
				}
			} catch (Throwable e) {
				throw new PandoraException("[Pandora] Load activator: "
						+ activator + " error", e);
			}
		} else {
			ba = new BundleActivatorAdapter();
		}

		// attach activator to the bundle
		try {
			bm.setBundleActivator(ba);
			return ba;
		} catch (Throwable e) {
			throw new PandoraException("[Pandora] Start activator: "
					+ activator + " error", e);
		}
	}

	private void exportBundleClasses(BundleModule bundleModule)
			throws PandoraException {
		PandoraClassExporter.exportBundleClass(bundleModule);
	}

	public String getSuffix() {
		return "bundle";
	}

	private void fireBundleEvent(BundleEvent bundleEvent) {
		this.serviceContext.getEventDispatcher().putBundleEvent(bundleEvent);
	}

}
