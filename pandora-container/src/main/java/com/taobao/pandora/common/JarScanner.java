/*
 * Loads the classes found in jar files through a given class loader and collects them into a
 * caller-supplied map keyed by class name. scanJar walks one jar and refuses any class whose
 * resource the loader can see in more than one place. scanPackage walks every jar in a directory
 * but keeps only entries under a package path. In both, a class that fails to load is skipped with
 * a warning only if its name is in the optional list; otherwise the scan stops with a
 * PandoraException.
 */
package com.taobao.pandora.common;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.log.impl.PandoraLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarScanner {

	/**
	 * Returns without doing anything when the file is missing, is not a regular file, is not named
	 * *.jar, or no loader is given; classes put into the map before a failure stay there.
	 */
	@SuppressWarnings("resource")
	public static void scanJar(File jarFile, ClassLoader clzLoader,
			Map<String, Class<?>> classes, List<String> optionalClasses)
			throws PandoraException {
		if (null == jarFile || jarFile.exists() == false || jarFile.isFile() == false
				|| (jarFile.getName().endsWith(Constants.JAR_FILE_SUFFIX) == false)
				|| (null == clzLoader)) {
			return;
		}
		JarFile jar = null;
		try {
			jar = new JarFile(jarFile);
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.getName().endsWith(".class") && !entry.isDirectory()) {
					PandoraLog.getLog().debug(entry.getName());
					// Entry paths use '/', so "a/b/C.class" becomes "a.b.C.class"; the suffix is
					// cut off further down.
					String className = entry.getName().replace("/", ".");

					// 同一个类在多个jar中出现则报错
					Enumeration<URL> resources = clzLoader
							.getResources(entry.getName());
					if (null != resources) {
						List<URL> urls = new ArrayList<URL>();
						while (resources.hasMoreElements()) {
							urls.add(resources.nextElement());
						}

						// More than one URL means the loader's search path holds the same class
						// file in several places, for example two jars both containing
						// a/b/C.class, and this is treated as fatal.
						if (urls.size() > 1) {
							throw new PandoraException(
									"Duplicate classes " + entry.getName()
											+ " in these jars: " + urls);
						}
					}

					// Removes the 6-character ".class" suffix: "a.b.C.class" becomes "a.b.C".
					className = className.substring(0, className.length() - 6);

					Class<?> clz = null;
					try {
						clz = clzLoader.loadClass(className);
					} catch (ClassNotFoundException e) {
						// Optional names are compared with the dotted class name, so the list must
						// hold names like "a.b.C".
						if (null != optionalClasses
								&& optionalClasses.contains(className)) {
							PandoraLog
									.getLog()
									.warn("[Pandora] Can't export class: "
											+ className
											+ ", but it's optional, ignore.");
							continue;			
						}
						// Caught by the outer Throwable handler and wrapped, which also ends the
						// scan of the rest of the jar.
						throw e;
					}
					classes.put(clz.getName(), clz);
				}
			}
		} catch (Throwable e) {
			// Wraps every failure, including the duplicate-class PandoraException above, so
			// callers always see "Scan jar error" with the real cause nested.
			throw new PandoraException("[Pandora] Scan jar error", e);
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Does nothing when pkg or jarDir is blank or jarDir is not an existing directory; jars are
	 * handled in the order listFiles returns them, and each is closed before the next is opened.
	 */
	@SuppressWarnings("resource")
	public static void scanPackage(String pkg, String jarDir,
			ClassLoader clzLoader, Map<String, Class<?>> classes,
			List<String> optionalClasses) throws PandoraException {
		if (StringUtils.isBlank(pkg, jarDir)) {
			return;
		}

		// "com.foo" becomes "com/foo" to match entry paths; the test below is a plain prefix
		// check, so entries in subpackages are included too.
		String resourcePkg = pkg.replace('.', '/');
		File jarDirFile = new File(jarDir);
		if (jarDirFile.exists() && jarDirFile.isDirectory()) {
			File[] jars = jarDirFile.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.getName().endsWith(
							Constants.JAR_FILE_SUFFIX)) {
						return true;
					}
					return false;
				}
			});
			for (File jar : jars) {
				JarFile jarfile = null;
				try {
					jarfile = new JarFile(jar);
					Enumeration<JarEntry> entries = jarfile.entries();
					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						String name = entry.getName();
						// A leading slash is dropped before the prefix test, so "/com/foo/X.class"
						// still matches "com/foo".
						if (name.charAt(0) == '/') {
							name = name.substring(1);
						}
						if (name.startsWith(resourcePkg)
								&& name.endsWith(".class")
								&& !entry.isDirectory()) {
							String className = entry.getName().replace("/",
									".");
							className = className.substring(0,
									className.length() - 6);
							Class<?> clz = null;
							try {
								clz = clzLoader.loadClass(className);
							} catch (ClassNotFoundException e) {
								if (null != optionalClasses && optionalClasses.contains(className)) {
									PandoraLog.getLog().warn("[Pandora] Can't export class: " + className + ", but it's optional, ignore.");
									continue;			
								}
								throw e;
							}
							classes.put(clz.getName(), clz);
							PandoraLog.getLog().debug(entry.getName());
						}
					}
				} catch (IOException e) {
					throw new PandoraException(
							"[Pandora] Scan package error", e);
				} catch (ClassNotFoundException e) {
					throw new PandoraException(
							"[Pandora] Scan package error", e);
				} catch (Throwable e) {
					throw new PandoraException("[Pandora] Scan package error",
							e);
				} finally {
					if (jarfile != null) {
						try {
							jarfile.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}
}
