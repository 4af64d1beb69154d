package com.taobao.pandora.boot.loader.util;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

public class JmxUtils {

  /**
   * The platform MBean server, shared by every class loader of the process, so MBeans registered
   * by the launcher's copy of a class are reached from the application's copy.
   */
  public static MBeanServer getMBeanServer() {
    return ManagementFactory.getPlatformMBeanServer();
  }
}
