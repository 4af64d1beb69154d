/*
 * A Request subtype that carries an error message instead of a command. The server keeps the
 * request id and, when given, the client and serialization types.
 */
package com.taobao.pandora.qos.domain;

/**
 * Bytes that could not be decoded into a QOSRequest.
 */
public class BadRequest extends Request {

    private static final long serialVersionUID = -4127815316476012364L;

    private String errorMsg;

    /**
     * Leaves clientType, serializeType and errorMsg unset, so toString gives "BadRequest [null]".
     */
    public BadRequest(long requestID) {
        super(requestID);
    }

    public BadRequest(long requestID, byte clientType, byte serializeType, String errorMsg) {
        super(requestID);
        setClientType(clientType);
        setSerializeType(serializeType);
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "BadRequest [" + errorMsg + "]";
    }
}
