/*
 * A PandoraException subtype for security failures. All four constructors pass the message and
 * cause straight to the parent, so callers can catch it apart from other Pandora errors.
 */
package com.taobao.pandora.exception;

import com.taobao.pandora.common.exception.PandoraException;

/**
 * 描述：PandoraSecurityException
 *
 *
 */
public class PandoraSecurityException extends PandoraException {

    /**
     * the Serial Version UID
     */
    private static final long serialVersionUID = 1184165752333788243L;

    /**
     * constructor
     */
    public PandoraSecurityException() {
        super();
    }

    /**
     * @param message
     */
    public PandoraSecurityException(String message) {
        super(message);
    }

    /**
     * @param throwable
     */
    public PandoraSecurityException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message
     * @param throwable
     */
    public PandoraSecurityException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
