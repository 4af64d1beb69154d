package com.taobao.pandora.boot.loader.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

public class ClassLoaderUtils {

  /**
   * The URLs of a URLClassLoader. From JDK 9 the application class loader is no URLClassLoader,
   * so any other loader answers the entries of java.class.path.
   */
  public static URL[] getUrls(ClassLoader classLoader) {
    if (classLoader instanceof URLClassLoader) {
      return ((URLClassLoader) classLoader).getURLs();
    }
    List<URL> urls = new ArrayList<URL>();
    for (String path : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
      if (path.length() > 0) {
        try {
          urls.add(new File(path).toURI().toURL());
        } catch (MalformedURLException e) {
          // skip the entry
        }
      }
    }
    return urls.toArray(new URL[urls.size()]);
  }

  /**
   * Where the class was loaded from, or null for classes without a code source.
   */
  public static URL locateURL(Class<?> clazz) {
    CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
    return codeSource == null ? null : codeSource.getLocation();
  }
}
