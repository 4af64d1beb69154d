package com.taobao.pandora.qos.exception;

/**
 * A request that cannot become a command; it gets an empty answer.
 */
public class BadRequestException extends PandoraQOSException {

    private static final long serialVersionUID = -3106409146386101872L;

    public BadRequestException(String message) {
        super(message);
    }
}
