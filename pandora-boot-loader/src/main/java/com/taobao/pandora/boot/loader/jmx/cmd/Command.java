package com.taobao.pandora.boot.loader.jmx.cmd;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Template for one JMX operation. execute invokes the named operation on the remote MBean, then
 * passes the raw result to complete.
 */
public abstract class Command {

  public static final String PRELOAD  = "preload";            // server 有返回的

  public static final String SHUTDOWN = "shutdown";           // server 有返回的

  public static Command getLocalCommand(String operate, String projectName) {
    if (PRELOAD.equals(operate)) {
      return new PreloadCommand(projectName);
    } else if (SHUTDOWN.equals(operate)) {
      return new ShutdownCommand(projectName);
    }
    // Any other operate value, including null, yields null, and the caller turns that into an
    // error.
    return null;
  }

  protected abstract Object[] getParams() throws IllegalArgumentException;

  protected abstract String getOperationName();

  protected abstract ObjectName getObjectName() throws MalformedObjectNameException;

  protected abstract String[] getSignature();

  protected abstract void complete(Object result) throws Exception;

  public Object execute(MBeanServerConnection server) throws Exception {
    Object result = server.invoke(getObjectName(), getOperationName(), getParams(), getSignature());
    complete(result);
    return result;
  }

}
