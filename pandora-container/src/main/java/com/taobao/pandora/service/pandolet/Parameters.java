/*
 * Name-to-value store shared by the builders and the request and response objects, exposing
 * read-only views to readers.
 */
package com.taobao.pandora.service.pandolet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A set of name-value to transfer parameters, both input and output side
 */
class Parameters {

    private Map<String, Object> parameters = new HashMap<String, Object>();

    Object getParameter(String name) {
        return parameters.get(name);
    }

    void setParameter(String name, Object value) {
        // Replaces any earlier value under the same name; HashMap also accepts a null name.
        parameters.put(name, value);
    }

    Set<String> getParameterNames() {
        // Live but read-only view of the names.
        return Collections.unmodifiableSet(parameters.keySet());
    }

    public Map<String, Object> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public String toString() {
        return "Parameters{" + "parameters=" + parameters + "}";
    }
}
