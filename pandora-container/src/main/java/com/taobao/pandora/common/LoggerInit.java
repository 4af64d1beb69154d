/*
 * Holds the container logger named "pandora" and configures it once: level, an appender writing
 * pandora.log in GBK, and no additivity.
 */
package com.taobao.pandora.common;

import com.taobao.middleware.logger.Level;
import com.taobao.middleware.logger.Logger;
import com.taobao.middleware.logger.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoggerInit {

    private static final AtomicBoolean inited = new AtomicBoolean(false);

    private static final Logger        logger = LoggerFactory.getLogger("pandora");

    public final static Logger getLogger() {
        return logger;
    }

    public static void initLogger(String level) {
        // Only the first call configures the container logger; later calls change nothing.
        if (inited.compareAndSet(false, true)) {
            logger.setLevel(Level.codeOf(level));
            logger.activateAppender("pandora", "pandora.log", "GBK");
            // Without additivity, these messages stay out of parent loggers' appenders.
            logger.setAdditivity(false);
        }
    }
}
