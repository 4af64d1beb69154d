/*
 * Serializable holder for the answer to one request, filled in by setters. Only requestID is fixed
 * at construction. Every other field keeps its Java default (0, null, false) until a caller sets
 * it.
 */
package com.taobao.pandora.qos.domain;

import java.io.Serializable;

/**
 * The answer to one request: the command's result or an error message, and the module that the
 * connection is in afterwards.
 */
public class QOSResponse implements Serializable {

    private static final long serialVersionUID = 8237735713813658301L;

    /**
     * Has no setter; it is given once, in the constructor.
     */
    private long requestID;

    private byte clientType;

    private byte serializeType;

    private String moduleName;

    /**
     * Because the class is Serializable, a value stored here must itself be serializable when the
     * response is written with Java serialization. Otherwise writing throws
     * NotSerializableException.
     */
    private Object commandResponse;

    /**
     * False by default, so a response on which setError was never called counts as a success.
     */
    private boolean error;

    private String errorMsg;

    public QOSResponse(long requestID) {
        this.requestID = requestID;
    }

    public long getRequestID() {
        return requestID;
    }

    public byte getClientType() {
        return clientType;
    }

    public void setClientType(byte clientType) {
        this.clientType = clientType;
    }

    public byte getSerializeType() {
        return serializeType;
    }

    public void setSerializeType(byte serializeType) {
        this.serializeType = serializeType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Object getCommandResponse() {
        return commandResponse;
    }

    public void setCommandResponse(Object commandResponse) {
        this.commandResponse = commandResponse;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
