/*
 * Template for container services: each lifecycle call logs the service name, then passes the same
 * ServiceContext to the matching abstract hook that a subclass implements, and init also registers
 * the service with the context first.
 */
package com.taobao.pandora;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.framework.core.PandoraService;
import com.taobao.pandora.framework.core.ServiceContext;
import com.taobao.pandora.log.impl.PandoraLog;

public abstract class PandoraServiceSupport implements PandoraService {

  @Override
  public void init(final ServiceContext sc) throws PandoraException {
    PandoraLog.getLog().info("[Pandora] Service:" + getName() + " init");
    // Registration runs before initInternal, so it has already happened by the time the subclass
    // hook runs or fails.
    sc.registerService(this);
    initInternal(sc);
  }

  @Override
  public void start(final ServiceContext sc) throws PandoraException {
    PandoraLog.getLog().info("[Pandora] Service:" + getName() + " start");
    startInternal(sc);
  }

  @Override
  public void stop(final ServiceContext sc) throws PandoraException {
    PandoraLog.getLog().info("[Pandora] Service:" + getName() + " stop");
    stopInternal(sc);
  }

  public abstract void startInternal(ServiceContext sc) throws PandoraException;

  public abstract void initInternal(ServiceContext sc) throws PandoraException;

  public abstract void stopInternal(ServiceContext sc) throws PandoraException;

}
