/*
 * Builds a PluginModule from a deployable archive. It records the name, archive and deploy time,
 * reads the module's config resources into the module, and then asks ClassLoaderService for the
 * module's own class loader. The parse steps run in a fixed order, and parseImports has to run
 * before setupClassLoader because the loader parameters are taken from the ImportInfo it fills. A
 * missing or unreadable version or priority aborts the build with PandoraException; the other
 * resources are stored as the parser returns them.
 */
package com.taobao.pandora.service.deploy;

import com.taobao.pandora.api.service.loader.ClassLoaderService;
import com.taobao.pandora.api.service.loader.CreateLoaderParam;
import com.taobao.pandora.common.CommonParser;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.ExportInfo;
import com.taobao.pandora.domain.ImportInfo;
import com.taobao.pandora.domain.LifecycleListenerInfo;
import com.taobao.pandora.domain.PluginModule;
import com.taobao.pandora.loader.archive.Archive;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PluginModuleFactory {

	private ClassLoaderService classLoaderService;

	public void setClassLoaderService(ClassLoaderService classLoaderService) {
		this.classLoaderService = classLoaderService;
	}

	public PluginModule createModule(Archive archive, String name) throws PandoraException {
		PluginModule module = new PluginModule();
		module.setName(name);
		module.setArchive(archive);
		module.setDeployTime(new Date());

		parsePriority(module);
		parseVersion(module);
		parseImports(module);
		parseExports(module);
		parseInitializer(module);
		parseService(module);
		parseLifecycleListeners(module);
		setupClassLoader(module);

		return module;
	}

	/**
	 * Copies the import settings and the module's lib file URLs into a CreateLoaderParam. An
	 * IOException while listing the lib files is rethrown as PandoraException naming the module.
	 */
	void setupClassLoader(PluginModule module) throws PandoraException {
		String name = module.getName();
		CreateLoaderParam createLoaderParam = new CreateLoaderParam();
		createLoaderParam.setModuleName(name);
		createLoaderParam.setUseBizClassLoader(module.getImportInfo().isUseBizClassLoader());
		createLoaderParam.setUseSystemClassLoader(module.getImportInfo().isUseSystemClassLoader());
		createLoaderParam.setImportPackageList(module.getImportInfo().getImportPackageList());
		createLoaderParam.setImportResources(module.getImportInfo().getImportResources());
		URL[] libFiles = null;
		try {
			libFiles = module.getLibFileUrls().toArray(new URL[0]);
		} catch (IOException e) {
			throw new PandoraException("get module lib files error!, module:" + module.getName(), e);
		}
		if (libFiles != null) {
			createLoaderParam.setRepository(libFiles);
		}
		ClassLoader classLoader = classLoaderService.createModuleClassLoader(createLoaderParam);
		module.setClassLoader(classLoader);
	}

	/**
	 * Unlike the version, the service name is not checked, so whatever the parser returns for
	 * service.properties is stored.
	 */
	void parseService(PluginModule module) {
		String serviceName = CommonParser.parseService(module.getConfigResource("service.properties"));
		module.setServiceName(serviceName);
	}

	void parseInitializer(PluginModule module) {
		String initializerName = CommonParser.parseInitializer(module.getConfigResource("initializer.properties"));
		module.setInitializerName(initializerName);
	}

	void parseExports(PluginModule module) {
		// The one export.properties URL feeds five parsers, whose results are appended to the
		// module's existing ExportInfo lists.
		URL exports = module.getConfigResource("export.properties");

		ExportInfo exportInfo = module.getExportInfo();
		exportInfo.appendClassList(CommonParser.parseExportClasses(exports));
		exportInfo.appendPackageList(CommonParser.parseExportPackages(exports));
		exportInfo.appendJarList(CommonParser.parseExportJars(exports));

		exportInfo.appendOptionalClassList(CommonParser.parseExportOptionalClasses(exports));
		exportInfo.appendOptionalPackageList(CommonParser.parseExportOptionalPackages(exports));

	}

	void parseImports(PluginModule module) {
		URL imports = module.getConfigResource("import.properties");

		ImportInfo importInfo = module.getImportInfo();
		boolean useBiz = CommonParser.parseUseBizClassLoader(imports);
		importInfo.setUseBizClassLoader(useBiz);
		// Read from the JVM system property, not from import.properties, so the same value applies
		// to every module. It is true only when the property is set to "true", ignoring case.
		boolean useSys = Boolean.getBoolean("pandora.moduleloader.support.systemclassloader");
		importInfo.setUseSystemClassLoader(useSys);
		importInfo.appendPackageList(CommonParser.parseImportPackages(imports));
		importInfo.setImportResources(CommonParser.parseImportResources(imports));

	}

	void parseVersion(PluginModule module) throws PandoraException {
		String version = CommonParser.parseVersion(module.getVersionResource());
		// A null or empty version fails the deploy; the message names the version resource, or
		// PluginModule.VERSION_FILE when the module has none.
		if (StringUtils.isEmpty(version)) {
			String versionUrl = module.getVersionResource() != null ? module.getVersionResource().toString() : PluginModule.VERSION_FILE;
			String name = module.getName();
			throw new PandoraException(String.format("fail to parse %s for module %s", versionUrl, name));
		}
		module.setVersion(version);
	}

	void parsePriority(PluginModule module) throws PandoraException {
		URL url = module.getConfigResource("priority.properties");
		// Any Throwable from the parser, runtime exceptions included, becomes a PandoraException
		// that names the file. When the module has no priority.properties URL, the message falls
		// back to conf/ plus PluginModule.PRIORITY_FILE.
		try {
			int priority = CommonParser.parsePriority(url);
			module.setPriority(priority);
		} catch (Throwable t) {
			String fileName = url != null ? url.toString() : "conf/" + PluginModule.PRIORITY_FILE;
			String moduleName = module.getName();
			throw new PandoraException(String.format("fail to parse %s for module %s", fileName, moduleName), t);
		}
	}
	
	void parseLifecycleListeners(PluginModule module) {
		URL listenerProps = module.getConfigResource("listener.properties");
		List<String> listeners = 
			CommonParser.parseLifecycleListeners(listenerProps);
		for (String listener : listeners) {
			// Blank entries are skipped and the rest are trimmed, so "  a.b.Listener " is added as
			// "a.b.Listener", in the order the parser returned them.
			if (StringUtils.isNotBlank(listener)) {
				module.addLifecycleListener(
						new LifecycleListenerInfo(listener.trim()));
			}
		}
	}
	
}
