/*
 * Deploys a plain jar module. It copies the basic module fields into a JarModule, loads the
 * required conf/export.properties into it and builds the class loader. When the module asks for
 * it, it also gives that loader the container's third-party class loaders as biz loaders. Every
 * failure, including a missing export file, is rethrown as a PandoraException naming the module
 * directory.
 */
package com.taobao.pandora.deployer.impl;

import com.taobao.pandora.PandoraContainer;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.deployer.PandoraDeployerSupport;
import com.taobao.pandora.domain.JarModule;
import com.taobao.pandora.domain.Module;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Jar export deployer.
 */
public class JarExportDeployer extends PandoraDeployerSupport {

	@SuppressWarnings("unchecked")
	public Module deploy(Module module) throws PandoraException {
		JarModule jarModule = null;
		try {
			jarModule = new JarModule();
			jarModule.setName(module.getName());
			jarModule.setDir(module.getDir());
			jarModule.setPriority(module.getPriority());
			jarModule.setVersion(module.getVersion());

			// export properties are read before the classloader is built
			buildExportProperties(jarModule);
			buildAppClassloader(jarModule);
			// Checked only after buildAppClassloader, because injectBizClassLoader writes to the
			// class loader that call creates.
			if (jarModule.isUseBizClassLoader()) {
				injectBizClassLoader(jarModule);
			}

			return jarModule;
		} catch (Throwable e) {
			throw new PandoraException("[Pandora] Deploy module: "
					+ module.getDir() + " error!", e);
		}
	}

	private void injectBizClassLoader(JarModule jarModule)
			throws PandoraException {
		jarModule.getClassLoader().setBizClassLoaders(
				PandoraContainer.thirdClassLoaders);
	}

	private void buildExportProperties(JarModule jarModule)
			throws PandoraException {
		String dir = jarModule.getDir();
		File export_properties_file = new File(dir + File.separator + "conf"
				+ File.separator + "export.properties");
		// The export file is mandatory: if it is absent the deploy throws instead of going on with
		// empty properties.
		if (export_properties_file.exists()) {
			Properties props = new Properties();
			FileReader fr = null;
			try {
				fr = new FileReader(export_properties_file);
				props.load(fr);
				jarModule.setExportProperties(props);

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
		} else {
			throw new PandoraException("[Pandora] Export file: "
					+ export_properties_file.getAbsolutePath() + " not exsit!");
		}

	}

	/**
	 * This is the same string PandoraMainDeployer looks up for module names that contain no dot.
	 */
	public String getSuffix() {
		return "default";
	}
}
