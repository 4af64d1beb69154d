/*
 * Deploys a module whose job is to supply more deployers. It copies the module's name, dir,
 * priority and version into a DeployerModule, builds that module's class loader, and then
 * registers deployer instances with the PandoraMainDeployer from the service context. Deployers
 * come from two sources, in this order: class names listed by suffix in conf/deployer.properties,
 * then PandoraDeployer extensions visible to the module's class loader.
 */
package com.taobao.pandora.deployer.impl;

import com.taobao.pandora.classloader.PandoraAppClassLoader;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.ExtensionLoader;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.deployer.PandoraDeployer;
import com.taobao.pandora.deployer.PandoraDeployerSupport;
import com.taobao.pandora.domain.DeployerModule;
import com.taobao.pandora.domain.Module;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * Deployer deployer, which used for deploy pandora deployer.
 */
public class DeployerDeployer extends PandoraDeployerSupport {

	@SuppressWarnings("unchecked")
	@Override
	public Module deploy(Module module) throws PandoraException {
		DeployerModule deployModule = new DeployerModule();
		deployModule.setName(module.getName());
		deployModule.setDir(module.getDir());
		deployModule.setPriority(module.getPriority());
		deployModule.setVersion(module.getVersion());

		// Must run before buildDeployer, which loads every deployer class through the class loader
		// this call sets on the module.
		buildAppClassloader(deployModule);
		buildDeployer(deployModule);

		return deployModule;
	}

	@SuppressWarnings("unchecked")
	private void buildDeployer(Module deployModule) throws PandoraException {
		String file = deployModule.getDir() + File.separator + "conf"
				+ File.separator + "deployer.properties";
		File deployerFile = new File(file);
		Properties props = null;
		// A missing file only leaves props null, so just the extension scan below registers
		// anything.
		if (deployerFile.exists() && deployerFile.isFile()) {
			props = CommonParser.parseDeployers(file);
		}

		PandoraAppClassLoader appClassLoader = deployModule.getClassLoader();
		PandoraMainDeployer mainDeployer = serviceContext
				.getService(PandoraMainDeployer.class);
		// regist deployers from xx-deployer/conf/deployer.properties
		if (props != null && !props.isEmpty()) {
			PandoraDeployer pd = null;
			Iterator<Entry<Object, Object>> ite = props.entrySet().iterator();
			while (ite.hasNext()) {
				Entry<Object, Object> entry = ite.next();
				String suffix = (String) entry.getKey();
				String deployer = (String) entry.getValue();
				try {
					Class<?> clz = appClassLoader.loadClass(deployer);
					// A class that loads but does not implement PandoraDeployer is skipped without
					// error. Load failures, instantiation failures and duplicate-suffix failures
					// from registDeployer are all wrapped into one PandoraException naming the
					// class.
					if (clz != null
							&& PandoraDeployer.class.isAssignableFrom(clz)) {
						pd = (PandoraDeployer) clz.newInstance();
						mainDeployer.registDeployer(suffix, pd);
					}
				} catch (Throwable e) {
					throw new PandoraException("[Pandora] Load deployer: "
							+ deployer + " error", e);
				}
			}
		}

		// regist deployers found as extensions of the module classloader
		Map<String, PandoraDeployer> map = ExtensionLoader.getExtensionLoader(
				PandoraDeployer.class, appClassLoader).getExtentions();
		if (map != null) {
			Iterator<Entry<String, PandoraDeployer>> ite = map.entrySet()
					.iterator();
			while (ite.hasNext()) {
				Entry<String, PandoraDeployer> entry = ite.next();
				// This loop has no try, so a duplicate suffix here propagates registDeployer's
				// exception unwrapped.
				mainDeployer.registDeployer(entry.getKey(), entry.getValue());
			}
		}

	}

	@Override
	public String getSuffix() {
		return "deployer";
	}
}
