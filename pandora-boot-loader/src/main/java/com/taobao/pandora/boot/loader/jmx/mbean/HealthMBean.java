/*
 * Remote health operations; the preload and shutdown commands call the no-argument operations
 * here.
 */
package com.taobao.pandora.boot.loader.jmx.mbean;

public interface HealthMBean {

  /**
   * 启动
   */
  void startup();

  /**
   * 启动阻塞，直到调用服务下线
   */
  void await();

  /**
   * 服务是否正常上线
   */
  String preload();

  /**
   * 停止服务
   */
  boolean shutdown();

}
