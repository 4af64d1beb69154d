/*
 * Logging service whose only effect comes at start, when it sets the log4j defaultInitOverride
 * system property to true unless it is already set.
 */
package com.taobao.pandora.log.impl;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.framework.core.ServiceContext;
import com.taobao.pandora.log.LoggingService;

public class LoggingServiceImpl extends LoggingService {

    public LoggingServiceImpl() {
    }

    /**
     * 配置Log4j为自己的
     */
    private void setLog4j() {
        String override = System.getProperty("log4j.defaultInitOverride");
        // The property is set only when absent, so any value set earlier, including "false", is
        // kept.
        if (override == null) {
            System.setProperty("log4j.defaultInitOverride", "true");
        }
    }

    @Override
    public void initInternal(ServiceContext serviceContext) throws PandoraException {
        // do nothing
    }

    @Override
    public void startInternal(ServiceContext serviceContext) throws PandoraException {
        // The property is set on start, not on init, so it stays unset until this service starts.
        setLog4j();
    }

    @Override
    public void stopInternal(ServiceContext serviceContext) throws PandoraException {
        // do nothing
    }

}
