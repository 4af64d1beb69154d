package com.taobao.pandora.qos.domain;

import java.io.Serializable;

/**
 * A request that the QOS server decoded. clientType: 1 telnet, 2 binary frame, 3 HTTP;
 * serializeType: 1 text, 2 java serialization, 3 HTTP request line.
 */
public abstract class Request implements Serializable {

    private static final long serialVersionUID = 3275262166862335307L;

    private long requestID;

    private byte clientType;

    private byte serializeType;

    private String moduleName;

    /** the remote address of the connection, set by the server */
    private transient Object client;

    public Request(long requestID) {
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

    public Object getClient() {
        return client;
    }

    public void setClient(Object client) {
        this.client = client;
    }
}
