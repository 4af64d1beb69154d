/*
 * Asks the remote Health MBean, through a no-argument preload operation, whether the application
 * has finished starting, and prints the verdict for the project to standard output.
 */
package com.taobao.pandora.boot.loader.jmx.cmd;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class PreloadCommand extends Command {

  private String projectName;

  public PreloadCommand(String projectName) {
    this.projectName = projectName;
  }

  @Override
  protected Object[] getParams() throws IllegalArgumentException {
    return new Object[] {};
  }

  @Override
  protected String getOperationName() {
    return PRELOAD;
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
    // Only the exact string "success" counts; any other value, null included, is reported as still
    // starting.
    if ("success".equals(result)) {
      System.out.println("check preload for app " + projectName + " success");
    } else {
      System.out.println("check preload for app " + projectName + " failed, it's still starting...");
    }
  }
}
