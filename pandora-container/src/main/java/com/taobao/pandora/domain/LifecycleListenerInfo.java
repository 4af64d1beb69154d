package com.taobao.pandora.domain;

/**
 * A lifecycle listener that a module names in conf/listener.properties.
 */
public class LifecycleListenerInfo {

    private final String className;

    public LifecycleListenerInfo(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        return className;
    }
}
