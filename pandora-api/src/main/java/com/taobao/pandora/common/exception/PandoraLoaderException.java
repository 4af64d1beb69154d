/*
 * Class-loading failure that extends ClassNotFoundException, so handlers catching that standard
 * exception also catch it. The constructors pass the message and cause through.
 */
package com.taobao.pandora.common.exception;

/**
 * 自定义类找不到异常
 */
public class PandoraLoaderException extends ClassNotFoundException {
    private static final long serialVersionUID = -4609968608610368981L;

    public PandoraLoaderException() {
        super();
    }

    public PandoraLoaderException(String message) {
        super(message);
    }

    public PandoraLoaderException(String message, Throwable cause) {
        super(message, cause);
    }

}
