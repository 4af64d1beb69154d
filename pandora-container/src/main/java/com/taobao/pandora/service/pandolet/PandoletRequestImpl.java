/*
 * Read-only request view over a shared Parameters object and a callee string.
 */
package com.taobao.pandora.service.pandolet;

import com.taobao.pandora.api.service.pandolet.PandoletRequest;

import java.util.Iterator;

class PandoletRequestImpl implements PandoletRequest {

    private Parameters parameters;

    private String     callee;

    PandoletRequestImpl(Parameters parameters, String callee) {
        this.parameters = parameters;
        this.callee = callee;
    }

    @Override
    public Object getRequestParameter(String name) {
        // Returns null for a name that was never set.
        return parameters.getParameter(name);
    }

    @Override
    public Iterator<String> getRequestParameterNames() {
        // Iterates a read-only view of the names, so calling remove on the iterator throws
        // UnsupportedOperationException.
        return parameters.getParameterNames().iterator();
    }

    @Override
    public String getCallee() {
        return callee;
    }

    @Override
    public String toString() {
        // Leaves out the callee.
        return "PandoletRequestImpl{" + "parameters=" + parameters + '}';
    }
}
