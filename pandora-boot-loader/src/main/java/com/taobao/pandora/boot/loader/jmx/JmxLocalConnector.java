package com.taobao.pandora.boot.loader.jmx;

import java.lang.reflect.Method;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Connects to the MBean server of a local JVM by its pid: attaches to it and starts its local
 * management agent. The attach API (module jdk.attach) is reached by reflection, as the loader
 * compiles for Java 8 without tools.jar.
 */
public class JmxLocalConnector {

  private JMXConnector connector;

  public MBeanServerConnection connect(String pid) throws Exception {
    Class<?> vmClass = Class.forName("com.sun.tools.attach.VirtualMachine");
    Object vm = vmClass.getMethod("attach", String.class).invoke(null, pid);
    String address;
    try {
      Method startAgent = vmClass.getMethod("startLocalManagementAgent");
      address = (String) startAgent.invoke(vm);
    } finally {
      vmClass.getMethod("detach").invoke(vm);
    }
    connector = JMXConnectorFactory.connect(new JMXServiceURL(address));
    return connector.getMBeanServerConnection();
  }

  public void disConnect() {
    if (connector != null) {
      try {
        connector.close();
      } catch (Exception e) {
        // the target may already have ended, e.g. after shutdown
      }
      connector = null;
    }
  }
}
