package com.taobao.pandora.common;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Properties whose keys() come in the order the keys were first loaded or put.
 */
public class LinkedProperties extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    private final Set<Object> orderedKeys = new LinkedHashSet<Object>();

    @Override
    public synchronized Object put(Object key, Object value) {
        orderedKeys.add(key);
        return super.put(key, value);
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        return Collections.enumeration(orderedKeys);
    }
}
