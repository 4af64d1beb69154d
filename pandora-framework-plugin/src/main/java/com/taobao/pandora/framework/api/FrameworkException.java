/*
 * Checked exception for failures of the bundle framework, with the four usual Exception
 * constructors: none, message, cause, or both.
 */
package com.taobao.pandora.framework.api;

/**
 * A failure of the bundle framework.
 */
public class FrameworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public FrameworkException() {
        super();
    }

    public FrameworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public FrameworkException(String message) {
        super(message);
    }

    public FrameworkException(Throwable cause) {
        super(cause);
    }
}
