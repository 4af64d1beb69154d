/*
 * Deploys a module that provides one PandoraService. After copying the basic fields into a
 * ServiceModule and building its class loader, it picks the service class named in
 * conf/service.properties. When that file is absent it uses the default PandoraService extension
 * of the module's loader instead. It then initializes and starts the instance with the deployer's
 * service context.
 */
package com.taobao.pandora.deployer.impl;

import com.taobao.pandora.classloader.PandoraAppClassLoader;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.ExtensionLoader;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.deployer.PandoraDeployerSupport;
import com.taobao.pandora.domain.Module;
import com.taobao.pandora.domain.ServiceModule;
import com.taobao.pandora.framework.core.PandoraService;

import java.io.File;

/**
 * Service deployer, used for deploy service.
 */
public class ServiceDeployer extends PandoraDeployerSupport {

	@SuppressWarnings("unchecked")
	@Override
	public Module deploy(Module module) throws PandoraException {
		ServiceModule sm = new ServiceModule();
		sm.setDir(module.getDir());
		sm.setName(module.getName());
		sm.setVersion(module.getVersion());
		sm.setPriority(module.getPriority());
		
		buildAppClassloader(sm);
		buildService(sm);
		return sm;
	}

	@SuppressWarnings("unchecked")
	private void buildService(ServiceModule sm) throws PandoraException {
		String file = sm.getDir() + File.separator + "conf" + File.separator
				+ "service.properties";
		File serviceFile = new File(file);
		String service = null;
		if (serviceFile.exists() && serviceFile.isFile()) {
			service = CommonParser.parseService(file);
		}

		PandoraAppClassLoader appClassLoader = sm.getClassLoader();
		PandoraService ps = null;
		// load service instance
		if (service != null) {
			try{
				Class<?> clz = appClassLoader.loadClass(service);
				// A named class that does not implement PandoraService leaves ps null and ends in
				// the cant-find-service error below.
				if(clz != null && PandoraService.class.isAssignableFrom(clz)) {
					ps = (PandoraService)clz.newInstance();
				}
			}catch(Throwable e) {
				throw new PandoraException("[Pandora] Load service: " + service + " error", e);
			}
			
		} else {
			ps = (PandoraService)ExtensionLoader.getExtensionLoader(PandoraService.class, appClassLoader).getDefaultExtention();
		}
		
		// start service
		if(ps != null) {
			try {
				// Set before init, so the module holds the instance even if init or start throws;
				// init always runs before start.
				sm.setPandoraService(ps);
				ps.init(this.serviceContext);
				ps.start(this.serviceContext);
			} catch(Throwable e) {
				throw new PandoraException("[Pandora] Start service: " + service + " error", e);
			}
			
		} else {
			// Deploying without any service is an error rather than producing an empty module.
			throw new PandoraException("[Pandora] Deploy module: " + sm.getName() + " error for cant find service");
		}
		
	}

	@Override
	public String getSuffix() {
		return "service";
	}

}
