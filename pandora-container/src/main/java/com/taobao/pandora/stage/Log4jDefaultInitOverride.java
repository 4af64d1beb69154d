/*
 * Sets the system property log4j.defaultInitOverride to "true" only when it has not been set, so
 * an explicit value, including "false", is kept.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;

/**
 * 若未设置log4j.defaultInitOverride参数，则将其设置为true
 *
 */
public class Log4jDefaultInitOverride implements Stage {
    private static final Logger log = LoggerInit.getLogger();

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        String override = System.getProperty("log4j.defaultInitOverride");
        // The property is set only when it is absent (null); an empty string counts as already
        // set.
        if (override == null) {
            if (log.isDebugEnabled()) {
                log.debug("Stage-Log4jDefaultInitOverride", "set log4j.defaultInitOverride to true.");
            }
            System.setProperty("log4j.defaultInitOverride", "true");
        }
    }

    @Override
    public void stepOut(PipelineContext context) throws PandoraException {

    }
}
