/*
 * Response holding the Parameters filled by PandoletResponseBuilder together with the status code
 * and message set there.
 */
package com.taobao.pandora.service.pandolet;

import com.taobao.pandora.api.service.pandolet.PandoletResponse;

import java.util.Map;

/**
 * A simple wrapper for returning-to-caller parameters
 */
class PandoletResponseImpl implements PandoletResponse {

    private Parameters entities      = null;

    /**
     * Stays 0 unless the builder set another code.
     */
    private int        statusCode    = 0;

    private String     statusMessage = null;

    PandoletResponseImpl(Parameters entities, int statusCode, String statusMessage) {
        this.entities = entities;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public Object getResponseEntity(String name) {
        // Null when no entity with that name was set.
        return entities.getParameter(name);
    }

    @Override
    public Map<String, Object> getResponseEntities() {
        // Returns a read-only view of the live map, so put calls on it throw
        // UnsupportedOperationException while later builder additions still show through.
        return entities.getParameters();
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "PandoletResponseImpl{" + "entities=" + entities + ", statusCode=" + statusCode
               + ", statusMessage='" + statusMessage + '\'' + '}';
    }
}
