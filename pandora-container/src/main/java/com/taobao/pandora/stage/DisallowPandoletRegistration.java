/*
 * A pipeline stage whose stepIn casts the injected PandoletService to PandoletServiceImpl, calls
 * disallowRegistration on it and logs at debug level, while stepOut does nothing. The service must
 * be set through the setter before stepIn runs.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.service.pandolet.PandoletService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.pandolet.PandoletServiceImpl;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;

/**
 * 停止模块的Pandolet注册
 * 
 */
public class DisallowPandoletRegistration implements Stage {
    private static final Logger log = LoggerInit.getLogger();

    private PandoletService pandoletService;

    public void stepIn(PipelineContext context) throws PandoraException {
        // The call goes through PandoletServiceImpl, so any other PandoletService implementation
        // throws ClassCastException here, and an unset field throws NullPointerException.
        PandoletServiceImpl pandoletServiceImpl = (PandoletServiceImpl) pandoletService;
        pandoletServiceImpl.disallowRegistration();

        if (log.isDebugEnabled()) {
            log.debug("Stage-DisallowPandoletRegistration",
                    "disallow pandolet register now");
        }
    }

    public void stepOut(PipelineContext context) throws PandoraException {

    }

    public void setPandoletService(PandoletService pandoletService) {
        this.pandoletService = pandoletService;
    }

}
