/*
 * Invokes the no-argument shutdown operation on the remote Health MBean and prints a confirmation
 * naming the project.
 */
package com.taobao.pandora.boot.loader.jmx.cmd;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ShutdownCommand extends Command {

  private String projectName;

  public ShutdownCommand(String projectName) {
    this.projectName = projectName;
  }

  @Override
  protected Object[] getParams() throws IllegalArgumentException {
    return new Object[] {};
  }

  @Override
  protected String getOperationName() {
    return SHUTDOWN;
  }

  @Override
  protected ObjectName getObjectName() throws MalformedObjectNameException {
    return new ObjectName("com.taobao.pandora.boot.bootstrap:type=Health");
  }

  @Override
  protected String[] getSignature() {
    return new String[0];
  }

  @Override
  protected void complete(Object result) throws Exception {
    // Printed for whatever value comes back; an error in the remote call surfaces as an exception
    // from invoke before complete runs.
    System.out.println("shutdown for app " + projectName + " success");
  }

}
