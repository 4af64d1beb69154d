package com.taobao.pandora.boot.loader.jmx.cmd;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * A command to execute
 *
 * Template for one JMX operation. execute invokes the named operation on the remote MBean, then
 * passes the raw result to complete.
 */
public abstract class Command {

  public static final String PRELOAD  = "preload";            // server 有返回的

  public static final String SHUTDOWN = "shutdown";           // server 有返回的

  /**
   * Get the command according to the command line.
   *
   * @param operate the operate
   * @param projectName the project name
   * @return the {@link Command} corresponding to the operate, or null if unknown.
   */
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

  /**
   * Get parameter list of the command operate.
   *
   * @return the parameter list.
   * @throws IllegalArgumentException if the parameters are invalid
   */
  protected abstract Object[] getParams() throws IllegalArgumentException;

  /**
   * Get the name of operate this command uses.
   *
   * @return the operate name.
   */
  protected abstract String getOperationName();

  /**
   * Get the name of the MBean this command manipulates.
   *
   * @return the <code>ObjectName</code> of the MBean.
   * @throws MalformedObjectNameException if the object name is malformed
   */
  protected abstract ObjectName getObjectName() throws MalformedObjectNameException;

  /**
   * Get the signature of the operation.
   *
   * @return an array of <code>String</code> objects containing the signature of the operation.
   */
  protected abstract String[] getSignature();

  /**
   * Complete the operate and get the result of the operate.
   *
   * @param result the result
   * @throws Exception if completing fails
   */
  protected abstract void complete(Object result) throws Exception;

  /**
   * Execute the command operate
   *
   * @param server the MBeanServerConnection
   * @return null or the result object
   * @throws Exception if the invocation or completion fails
   */
  public Object execute(MBeanServerConnection server) throws Exception {
    // Arguments are evaluated left to right, so a bad object name or invalid params throws
    // before any remote call is made. Params and signature must match in length and order.
    Object result = server.invoke(getObjectName(), getOperationName(), getParams(), getSignature());
    // Runs only if invoke returned normally; an exception here propagates and the result is
    // not returned.
    complete(result);
    return result;
  }

}
