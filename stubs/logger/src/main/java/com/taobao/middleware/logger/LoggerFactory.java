/*
 * Stand-in for the maker's logging API (not served by any registry): hands out Loggers that
 * write through logback.
 */
package com.taobao.middleware.logger;

public class LoggerFactory {

    public static Logger getLogger(String name) {
        return new Logger((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(name));
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }
}
