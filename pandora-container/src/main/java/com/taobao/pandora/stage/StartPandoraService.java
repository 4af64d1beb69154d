/*
 * A pipeline stage that starts the registered Pandora services through the injected
 * PandoraServiceManager when the pipeline enters it, and does nothing when the pipeline leaves it.
 */
package com.taobao.pandora.stage;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;
import com.taobao.pandora.service.ps.PandoraServiceManager;

/**
 * 启动已注册的PandoraService
 */
public class StartPandoraService implements Stage {

    /**
     * Must be set through the setter before stepIn runs.
     */
    private PandoraServiceManager pandoraServiceManager;

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        pandoraServiceManager.startPandoraService();
    }

    /**
     * Services started in stepIn are not stopped here.
     */
    @Override
    public void stepOut(PipelineContext context) throws PandoraException {
    }

    public void setPandoraServiceManager(PandoraServiceManager pandoraServiceManager) {
        this.pandoraServiceManager = pandoraServiceManager;
    }
}
