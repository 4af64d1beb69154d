/*
 * Standard MBean interface for ClassInfo; JMX exposes each getter as an attribute, e.g.
 * getpandoraJars as pandoraJars, and other methods as operations.
 */
package com.taobao.pandora.boot.loader.jmx.mbean;

import java.net.URL;
import java.util.Map;

public interface ClassInfoMBean {

  public String[] getwebappLoadedJars();
  
  public String[] getwebappUnloadedJars();

  public String[] getpandoraJars();

  public Map<String, Object[]> listResources(String path);

  public String[] getClassLocations(String className);

  public String[] getJarLocations(String jarFileNamePattern);

  public URL[] getURLs();

  public byte[] getContent(String file);

}
