/*
 * Checked base exception declared by the Pandora service, deploy and class-loader calls. The
 * constructors pass the message and cause straight to Exception.
 */
package com.taobao.pandora.common.exception;

/**
 * Base exception class
 */
public class PandoraException extends Exception {
    private static final long serialVersionUID = 715120524671862743L;

    public PandoraException() {}

    public PandoraException(String message) {
        super(message);
    }

    public PandoraException(Throwable cause) {
        super(cause);
    }

    public PandoraException(String message, Throwable cause) {
        super(message, cause);
    }
}
