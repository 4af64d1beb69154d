/*
 * Discovers, orders and deploys the container's plugin modules. Init loads the built-in deployers
 * as extensions and unpacks each *.jar.plugin under pandora_path/plugins into a fresh temp
 * directory. It then creates a Module for each unpacked directory, reading priority and version
 * from its files. Start walks the modules by ascending priority, picks a deployer from the name
 * suffix, deploys, and checks version dependencies against modules already deployed; deployers
 * added through registDeployer mid-walk serve every later module, since the lookup is made per
 * module.
 */
package com.taobao.pandora.deployer.impl;

import com.taobao.pandora.PandoraServiceSupport;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.ExtensionLoader;
import com.taobao.pandora.common.PandoraUtils;
import com.taobao.pandora.common.PluginArchiver;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.deployer.PandoraDeployer;
import com.taobao.pandora.domain.DependencePolicy;
import com.taobao.pandora.domain.Module;
import com.taobao.pandora.framework.core.ServiceContext;
import com.taobao.pandora.log.impl.PandoraLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The real deployer in Pandora.
 */
public class PandoraMainDeployer extends PandoraServiceSupport {

	/**
	 * Maps suffixes to deployers and is assigned in initInternal, so registDeployer and
	 * getDeployer need init to have run first.
	 */
	private Map<String, PandoraDeployer> deployers = null;
	private Map<String, Module> modules = null;
	private List<Module> sortedModules = new ArrayList<Module>();
	/**
	 * Keyed by name, this holds the objects the deployers returned, not the precreated ones in
	 * sortedModules. It contains only modules that passed validateDependence.
	 */
	private Map<String, Module> deployedModules = new HashMap<String, Module>();

	@SuppressWarnings("unchecked")
	public void initInternal(ServiceContext sc) throws PandoraException {
		this.deployers = ExtensionLoader.getExtensionLoader(
				PandoraDeployer.class, this.getClass().getClassLoader())
				.getExtentions();
		// init modules here
		this.modules = preCreateModules();
	}

	/**
	 * Deploys all modules in priority order, each with the deployer matching
	 * the suffix of its name, and records those whose dependencies are met.
	 * 
	 * @throws PandoraException
	 *             deploy exception
	 */
	public void startInternal(ServiceContext sc) throws PandoraException {

		// First, deploy all
		for (Module module : sortedModules) {
			// The suffix is the text after the last dot: "foo.service" gives "service" and "a.b.c"
			// gives "c". A name with no dot, or whose last dot is its first character, falls back
			// to "default".
			int index = module.getName().lastIndexOf(".");
			try {
				PandoraDeployer deployer = null;
				if (index > 0) {
					deployer = deployers.get(module.getName().substring(
							index + 1));
				} else {
					deployer = deployers.get("default");
				}
				if (deployer == null) {
					PandoraLog.getLog().error(
							"[Pandora] Cant find deployer for file: "
									+ module.getDir()
									+ " , ignore this app deploy!");
					// A module with no matching deployer is logged and skipped rather than
					// failing, and it never enters deployedModules.
					continue;
				}
				// The deployer returns a new module object and module now refers to it. A later
				// failure therefore sets state 3 on that object, while sortedModules keeps the
				// precreated one.
				module = deployer.deploy(module, sc);

				//  验证依赖关系
				if(this.validateDependence(module)) {
					deployedModules.put(module.getName(), module);
					module.setState(2);
				}

				PandoraLog.getLog().info(
						"[Pandora] Deploy module: " + module.getName()
								+ " success.");
			} catch (Throwable e) {
				module.setState(3);
				// Any failure, including an unmet dependency, aborts the whole start, so modules
				// later in the order are not deployed.
				throw new PandoraException("[Pandora] Deploy module: "
						+ module.getName() + " error", e);
			}
		}

	}

	@Override
	public void stopInternal(ServiceContext sc) throws PandoraException {
		// do nothing
	}

	public String getName() {
		return this.getClass().getName();
	}

	public List<Module> getSortedModules() {
		return this.sortedModules;
	}

	public Map<String, Module> getDeployedModules() {
		return this.deployedModules;
	}

	public void registDeployer(String suffix, PandoraDeployer pd)
			throws PandoraException {
		// Suffixes are first-come: neither a built-in deployer nor an earlier registration can be
		// replaced.
		if (deployers.containsKey(suffix)) {
			throw new PandoraException("[Pandor] suffix " + suffix
					+ " deployer exsit!");
		}
		deployers.put(suffix, pd);
	}

	public PandoraDeployer getDeployer(String suffix) {
		return deployers.get(suffix);
	}

	/**
	 * UnArchive plugins.
	 * 
	 * @param pluginsDir
	 *            The directory of plugins
	 */
	private String unArchivePlugin(File pluginsDir) throws PandoraException {

		// The directory is emptied and recreated on every call, so plugins unpacked by a previous
		// run do not survive.
		final String tmpPluginsPath = System
				.getProperty("com.taobao.pandora.tmp_path")
				+ File.separator
				+ "plugins"
				+ File.separator;
		File tmpPluginsDir = new File(tmpPluginsPath);

		try {
			if (!tmpPluginsDir.exists()) {
				tmpPluginsDir.mkdirs();
			} else {
				/*
				 * Remove previously unarchived plug-ins before unarchiving
				 * them again.
				 */
				PandoraUtils.deleteDir(tmpPluginsDir);

				// Existence is rechecked after deleteDir so that an incomplete delete stops the
				// start instead of mixing old and new plugin files.
				if (tmpPluginsDir.exists()) {
					throw new RuntimeException("Cant't not delete tmpPluginsDir.");
				}
				tmpPluginsDir.mkdirs();
			}
		} catch (Throwable t) {
			throw new PandoraException(
					"[Pandora] Error when prepare plug-in tmp directory: "
							+ tmpPluginsPath + ", error: " + t.getMessage(), t);
		}

		File[] apps = pluginsDir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.getName().endsWith(".jar.plugin")) {
					return true;
				}
				return false;
			}
		});

		if (apps != null) {
			PluginArchiver archiver = new PluginArchiver();
			for (File app : apps) {
				try {
					// Each archive unpacks into a directory named after its file without the
					// suffix. For example, "foo.service.jar.plugin" becomes directory
					// "foo.service", which becomes module "foo.service", which startInternal
					// routes to the "service" deployer.
					archiver.unArchive(new FileInputStream(app), new File(
							tmpPluginsPath
									+ File.separator
									+ app.getName().replace(".jar.plugin",
											File.separator)));
				} catch (Throwable t) {
					throw new PandoraException(
							"[Pandora] Error when unArchive plugin: "
									+ app.getName() + ", error: "
									+ t.getMessage(), t);
				}
			}
		}

		return tmpPluginsPath;
	}

	private Map<String, Module> preCreateModules() throws PandoraException {

		String containerPath = System
				.getProperty("pandora_path");
		File pluginsDir = new File(containerPath, "plugins");

		if (pluginsDir.exists() && pluginsDir.isDirectory()) {
			long now = System.currentTimeMillis();
			// From here on, modules are read from the unpacked temp copy, not from the original
			// plugins directory.
			pluginsDir = new File(unArchivePlugin(pluginsDir));
			PandoraLog.getLog().info(
					"[Pandora] Unarchive all plug-in modules in "
							+ (System.currentTimeMillis() - now) + " ms.");
		} else {
			throw new PandoraException(
					"[Pandora] Container directory not standard!");
		}

		File[] apps = pluginsDir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				}
				return false;
			}
		});

		Map<String, Module> modules = new HashMap<String, Module>();

		for (File app : apps) {
			try {
				Module module = new Module();
				module.setName(app.getName());
				module.setDir(app.getPath());
				String file = app.getPath() + File.separator + "conf"
						+ File.separator + "priority.properties";
				module.setPriority(CommonParser.parsePriority(file));
				String version = CommonParser.parseVersion(app.getPath()
						+ File.separator + "version.properties");
				module.setVersion(version);
				modules.put(module.getName(), module);
				sortedModules.add(module);
			} catch (Exception e) {
				// A module whose priority or version cannot be parsed is logged and left out of
				// both collections, and precreation continues.
				PandoraLog.getLog().error(
						"[Pandora] Precreate module: " + app.getPath()
								+ " error!", e);
			}
		}

		// sort modules according to priority
		Collections.sort(sortedModules, new Comparator<Module>() {
			// Sorts by ascending priority, so lower values deploy first; Collections.sort is
			// stable, so equal priorities keep the order listFiles returned.
			public int compare(Module o1, Module o2) {
				return o1.getPriority() - o2.getPriority();
			}
		});
		return modules;
	}
    
	/**
	 * 判断一个Module所依赖的其他modules版本是否满足要求
	 */
	private boolean validateDependence(Module module) throws PandoraException {
		// 因为依赖的module已排好序, 所以可以直接判断, 不需要在内层方法中依赖关系.
		if(null == module) {
			return false;
		}
		
		DependencePolicy dependencePolicy = module.getDependencePolicy();
		if(null == dependencePolicy) {
			// No policy, or an empty validation map below, means no constraints, so the module is
			// recorded.
			return true;
		}
				
		Map<String, String> versionValidations = dependencePolicy.getVersionValidations();
		if(versionValidations == null || versionValidations.isEmpty()) {
			return true;
		}
		
		for(String moduleName : versionValidations.keySet()) {
			// Only modules already deployed in this start are looked at. A dependency must
			// therefore sort earlier, with a lower or equal priority, and must itself have been
			// recorded.
			Module _module = this.getDeployedModules().get(moduleName);
			if(_module == null) {
				throw new PandoraException("[Pandora] module: " + module.getName() 
						+ " depend on " + moduleName + ", but pandora do not contain it.");
			}
			
			String currentVersion = _module.getVersion();
			String dependenceVersion = versionValidations.get(moduleName);
			// Throws when compareVersionNumber(current, required) is negative; a result of zero or
			// above lets the dependency pass.
			if(PandoraUtils.compareVersionNumber(currentVersion, dependenceVersion) < 0) {
				throw new PandoraException("[Pandora] module: " + module.getName() 
						+ " depend on " + moduleName + " at least version: " + dependenceVersion 
						+ ", but pandora only contains " + moduleName + "-" + currentVersion);
			}
		}
		return true;
	}
    
    
}
