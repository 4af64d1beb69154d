/*
 * Holds one logger named "pandora.framework". getLogger works at any time, but level, file
 * appender (GBK encoded) and additivity off, which keeps records out of parent appenders, are set
 * only by initLogger.
 */
package com.taobao.pandora.framework.core.util;

import com.taobao.middleware.logger.Level;
import com.taobao.middleware.logger.Logger;
import com.taobao.middleware.logger.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The framework plugin's logger, written to pandora/pandora-framework.log once initLogger ran.
 */
public class LoggerInit {

    private static final AtomicBoolean inited = new AtomicBoolean(false);

    private static final Logger        logger = LoggerFactory.getLogger("pandora.framework");

    public final static Logger getLogger() {
        return logger;
    }

    public static void initLogger(String level) {
        // Only the first call configures the logger.
        if (inited.compareAndSet(false, true)) {
            logger.setLevel(Level.codeOf(level));
            logger.activateAppender("pandora", "pandora-framework.log", "GBK");
            logger.setAdditivity(false);
        }
    }
}
