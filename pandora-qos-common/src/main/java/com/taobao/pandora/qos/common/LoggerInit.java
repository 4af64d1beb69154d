/*
 * Holds one shared logger and sets it up at most once: the level-only initLogger gives it a GBK
 * file appender and cuts it off from parent loggers, and the two-argument form then routes other
 * named loggers to that same appender.
 */
package com.taobao.pandora.qos.common;

import com.taobao.middleware.logger.Level;
import com.taobao.middleware.logger.Logger;
import com.taobao.middleware.logger.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoggerInit {

    private static final AtomicBoolean inited = new AtomicBoolean(false);

    private static final Logger        logger = LoggerFactory.getLogger("pandora.qos");

    public final static Logger getLogger() {
        return logger;
    }

    public static void initLogger(String level) {
        // compareAndSet lets only the first caller configure the logger, so later or concurrent
        // calls keep the first level.
        if (inited.compareAndSet(false, true)) {
            logger.setLevel(Level.codeOf(level));
            logger.activateAppender("pandora", "pandora-qos.log", "GBK");
            logger.setAdditivity(false);
        }
    }

    public static void initLogger(String loggerName, String level) {
        // Named loggers reuse the shared logger's appender, so it must have been activated first.
        if (!inited.get()) {
            throw new IllegalStateException(
                                            "should call after com.taobao.pandora.qos.common.LoggerInit.initLogger(String) ");
        }
        Logger log = LoggerFactory.getLogger(loggerName);
        log.setLevel(Level.codeOf(level));
        log.activateAppender(logger);
        log.setAdditivity(false);
    }
}
