/*
 * Stand-in for the maker's logging API (not served by any registry). It has the members that this
 * project calls and hands each record on to logback. The context-first forms write
 * "[context] message"; activateAppender(product, file, encoding) makes the logger write to
 * ${user.home}/logs/<product>/<file>, or below -Dpandora.log.dir where that is set.
 */
package com.taobao.middleware.logger;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Iterator;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

public class Logger {

    private final ch.qos.logback.classic.Logger delegate;

    Logger(ch.qos.logback.classic.Logger delegate) {
        this.delegate = delegate;
    }

    public void debug(String message) {
        delegate.debug(message);
    }

    public void debug(String context, String message) {
        delegate.debug(withContext(context, message));
    }

    public void debug(String context, String format, Object... args) {
        delegate.debug(withContext(context, format), args);
    }

    public void info(String message) {
        delegate.info(message);
    }

    public void info(String format, Object[] args) {
        delegate.info(format, args);
    }

    public void info(String context, String message) {
        delegate.info(withContext(context, message));
    }

    public void info(String context, String format, Object... args) {
        delegate.info(withContext(context, format), args);
    }

    public void warn(String message) {
        delegate.warn(message);
    }

    public void warn(String message, Throwable t) {
        delegate.warn(message, t);
    }

    public void warn(String format, Object[] args) {
        delegate.warn(format, args);
    }

    public void warn(String context, String message) {
        delegate.warn(withContext(context, message));
    }

    public void warn(String context, String format, Object... args) {
        delegate.warn(withContext(context, format), args);
    }

    public void error(String message, Throwable t) {
        delegate.error(message, t);
    }

    public void error(String context, String message) {
        delegate.error(withContext(context, message));
    }

    public void error(String context, String message, Throwable t) {
        delegate.error(withContext(context, message), t);
    }

    public void error(String context, String errorCode, String message, Throwable t) {
        delegate.error(withContext(context, withCode(errorCode, message)), t);
    }

    public void error(String context, String errorCode, String format, Object... args) {
        delegate.error(withContext(context, withCode(errorCode, format)), args);
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return delegate.isInfoEnabled();
    }

    public void setLevel(Level level) {
        delegate.setLevel(ch.qos.logback.classic.Level.toLevel(level.name()));
    }

    public void setAdditivity(boolean additive) {
        delegate.setAdditive(additive);
    }

    /**
     * Writes this logger's records to the file of that product, in that encoding.
     */
    public void activateAppender(String product, String file, String encoding) {
        LoggerContext context = delegate.getLoggerContext();
        String dir = System.getProperty("pandora.log.dir",
                                        System.getProperty("user.home") + File.separator + "logs");
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n%ex");
        encoder.setCharset(Charset.forName(encoding));
        encoder.start();
        FileAppender<ILoggingEvent> appender = new FileAppender<ILoggingEvent>();
        appender.setContext(context);
        appender.setName(product + "." + file);
        appender.setFile(dir + File.separator + product + File.separator + file);
        appender.setEncoder(encoder);
        appender.start();
        delegate.detachAppender(appender.getName());
        delegate.addAppender(appender);
    }

    /**
     * Writes this logger's records to the appenders that the other logger was given.
     */
    public void activateAppender(Logger logger) {
        for (Iterator<Appender<ILoggingEvent>> it = logger.delegate.iteratorForAppenders(); it.hasNext();) {
            Appender<ILoggingEvent> appender = it.next();
            delegate.detachAppender(appender.getName());
            delegate.addAppender(appender);
        }
    }

    private static String withContext(String context, String message) {
        return context == null ? message : "[" + context + "] " + message;
    }

    private static String withCode(String errorCode, String message) {
        return errorCode == null ? message : errorCode + " " + message;
    }
}
