package com.taobao.pandora.boot.loader.jmx.mbean;

import com.taobao.pandora.boot.loader.util.JmxUtils;

import java.util.concurrent.CountDownLatch;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The application's state as the jmx commands see it: started once startup is called, and held
 * in await until shutdown.
 */
public class Health implements HealthMBean {

  public static final String OBJECT_NAME = "com.taobao.pandora.boot.bootstrap:type=Health";

  private final CountDownLatch shutdownLatch = new CountDownLatch(1);

  private volatile boolean started = false;

  /**
   * Registers one Health per process; the launcher and the application's loader may both call
   * this, and the second call keeps the first MBean.
   */
  public static void registMBean() {
    try {
      MBeanServer mBeanServer = JmxUtils.getMBeanServer();
      ObjectName name = new ObjectName(OBJECT_NAME);
      if (!mBeanServer.isRegistered(name)) {
        mBeanServer.registerMBean(new Health(), name);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void startup() {
    started = true;
  }

  @Override
  public void await() {
    try {
      shutdownLatch.await();
      // the shutdown call that released the latch answers its caller before the main goes on to end
      Thread.sleep(500);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public String preload() {
    return started ? "success" : "starting";
  }

  @Override
  public boolean shutdown() {
    shutdownLatch.countDown();
    return true;
  }
}
