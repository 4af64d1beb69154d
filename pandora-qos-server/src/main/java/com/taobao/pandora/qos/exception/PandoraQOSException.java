/*
 * Exception type for QOS server errors; it adds no fields or behaviour, and each of its four
 * constructors hands its message and cause straight to PandoraException.
 */
package com.taobao.pandora.qos.exception;

import com.taobao.pandora.common.exception.PandoraException;

public class PandoraQOSException extends PandoraException {

    private static final long serialVersionUID = 715120524671862743L;

    public PandoraQOSException() {
        super();
    }

    public PandoraQOSException(String message) {
        super(message);
    }

    public PandoraQOSException(Throwable cause) {
        super(cause);
    }

    public PandoraQOSException(String message, Throwable cause) {
        super(message, cause);
    }
}
