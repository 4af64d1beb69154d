/*
 * Keeps the deployed plugin modules in a concurrent map keyed by module name. deployModule builds
 * a module through the injected PluginModuleFactory and stores it, findModule looks one up by
 * name, and listModules returns them ordered by priority. The factory must be set before the first
 * deploy.
 */
package com.taobao.pandora.service.deploy;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.PluginModule;
import com.taobao.pandora.loader.archive.Archive;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;

public class DeployServiceImpl implements DeployService<Archive> {

	private static final Logger log = LoggerInit.getLogger();

	private PluginModuleFactory moduleFactory;

	private ConcurrentMap<String, PluginModule> modules = new ConcurrentHashMap<String, PluginModule>();

	public Module deployModule(Archive archive, String name) throws PandoraException {
		// getUrl is called only when debug logging is on, so a malformed archive URL fails the
		// deploy with PandoraException only in that mode.
		if (log.isDebugEnabled()) {
			try {
				log.debug("DeployService", "deploy module @" + archive.getUrl());
			} catch (MalformedURLException e) {
				throw new PandoraException(e);
			}
		}
		// A name already present returns the stored module without building a new one.
		if (modules.containsKey(name)) {
			log.warn("DeployService", "module {} is already deployed", name);
			return modules.get(name);
		}
		PluginModule pluginModule = moduleFactory.createModule(archive, name);
		// The state is set before the module goes into the map, so another thread reading it from
		// there sees DEPLOYING.
		pluginModule.setModuleState(ModuleState.DEPLOYING);
		// putIfAbsent keeps whichever module was stored first under this name; a concurrent
		// deploy of the same name gets that one back.
		PluginModule existing = modules.putIfAbsent(name, pluginModule);
		if (existing != null) {
			return existing;
		}
		log.info("DeployService", "deployed module {}, location: {}", name, archive);
		if (log.isDebugEnabled()) {
			log.debug("DeployService", "module info: {}", pluginModule);
		}
		return pluginModule;
	}

	public Module findModule(String moduleName) {
		// Null or empty names return null; the guard also keeps a null key away from
		// ConcurrentHashMap.get, which would throw.
		if (StringUtils.isNotEmpty(moduleName)) {
			return modules.get(moduleName);
		} else {
			return null;
		}
	}

	public List<Module> listModules() {
		List<Module> resultList = new ArrayList<Module>();
		Collection<PluginModule> collection = modules.values();
		Iterator<PluginModule> it = collection.iterator();
		while (it.hasNext()) {
			resultList.add(it.next());
		}

		// Sorts ascending by priority: a module with priority 1 comes before one with 5, since 1 -
		// 5 = -4.
		Collections.sort(resultList, new Comparator<Module>() {

			public int compare(Module m1, Module m2) {
				return m1.getPriority() - m2.getPriority();
			}

		});
		return resultList;
	}

	public void setModuleFactory(PluginModuleFactory moduleFactory) {
		this.moduleFactory = moduleFactory;
	}

}
