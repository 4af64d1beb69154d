/*
 * Exposes, as a standard MBean, which jars a single launch class loader holds, under a per-project
 * object name. registerMBean creates the one shared instance and registers it; unregisterMBean
 * removes it by the same name.
 */
package com.taobao.pandora.boot.loader.jmx.mbean;

import com.taobao.pandora.boot.loader.BaseLaunchURLClassLoader;
import com.taobao.pandora.boot.loader.util.JmxUtils;

import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ClassInfo implements ClassInfoMBean {

  private BaseLaunchURLClassLoader baseLaunchURLClassLoader;

  private static ClassInfo         classInfo  = null;

  private static String objectName;

  static{
    String projectName = System.getProperty("project.name", "default");
    // Runs of hyphens and underscores collapse to one dot, so "my--app_x" gives the domain
    // com.taobao.pandora.boot.project.my.app.x.
    projectName = projectName.replaceAll("[-_]{1,}", ".");
    objectName = "com.taobao.pandora.boot.project." + projectName + ":type=WebappClassLoader";
  }
  
  private ClassInfo(BaseLaunchURLClassLoader baseLaunchURLClassLoader) {
    this.baseLaunchURLClassLoader = baseLaunchURLClassLoader;
  }

  public static void registerMBean(BaseLaunchURLClassLoader baseLaunchURLClassLoader) {

    // Double-checked locking builds the instance once; later calls keep the loader from the first
    // call and only retry registration.
    if (classInfo == null) {
      synchronized (ClassInfo.class) {
        if (classInfo == null) {
          classInfo = new ClassInfo(baseLaunchURLClassLoader);
        }
      }
    }

    try {
      MBeanServer mBeanServer = JmxUtils.getMBeanServer();
      // A second registration under the same name fails inside JMX and is only printed, not
      // rethrown.
      mBeanServer.registerMBean(classInfo, new ObjectName(objectName));
    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  public static void unregisterMBean() {
    try {
      MBeanServer mBeanServer = JmxUtils.getMBeanServer();
      mBeanServer.unregisterMBean(new ObjectName(objectName));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public String[] getwebappUnloadedJars() {
    // Set difference: webapp jars minus used jars, e.g. {a,b,c} minus {b} yields a and c, in no
    // fixed order.
    Set<String> allJars = new HashSet<String>(baseLaunchURLClassLoader.getWebappJars());
    allJars.removeAll(baseLaunchURLClassLoader.getUsedJars());
    return allJars.toArray(new String[allJars.size()]);
  }

  @Override
  public String[] getwebappLoadedJars() {
    return baseLaunchURLClassLoader.getUsedJars().toArray(
        new String[baseLaunchURLClassLoader.getUsedJars().size()]);
  }

  @Override
  public String[] getpandoraJars() {
    return baseLaunchURLClassLoader.getPandoraJars().toArray(
        new String[baseLaunchURLClassLoader.getPandoraJars().size()]);
  }

  @Override
  public Map<String, Object[]> listResources(String path) {
    return null;
  }

  @Override
  public String[] getClassLocations(String className) {
    return new String[0];
  }

  @Override
  public String[] getJarLocations(String jarFileNamePattern) {
    return new String[0];
  }

  @Override
  public URL[] getURLs() {
    return new URL[0];
  }

  @Override
  public byte[] getContent(String file) {
    return new byte[0];
  }
}
