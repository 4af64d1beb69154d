/*
 * Lifecycle entry point for the framework module: init does nothing, start sets up logging and
 * publishes the context's SharedClassService through SharedClassServiceHolder, and stop clears
 * that holder, so the holder is filled only between start and stop.
 */
package com.taobao.pandora.framework.plugin;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.PandoraService;
import com.taobao.pandora.api.service.sharedclass.SharedClassService;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.framework.core.util.LoggerInit;
import com.taobao.pandora.framework.core.util.SharedClassServiceHolder;

/**
 * pandora的module加载启动类
 * 
 */
public class PandoraFrameworkService implements PandoraService {

    public void init(Context context) throws PandoraException {
    }

    public void start(Context context) throws PandoraException {
        // The level comes from the pandoraframework.logging.level system property, INFO when
        // unset.
        LoggerInit.initLogger(System.getProperty("pandoraframework.logging.level", "INFO"));

        SharedClassServiceHolder.setInstance(context.getService(SharedClassService.class));
    }

    public void stop(Context context) throws PandoraException {
        SharedClassServiceHolder.clear();
    }

    public String getName() {
        return this.getClass().getName();
    }

}
