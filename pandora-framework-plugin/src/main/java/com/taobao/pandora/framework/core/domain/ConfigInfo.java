package com.taobao.pandora.framework.core.domain;

import java.util.List;

/**
 * What a bundle's folder configures: the version of its version.properties and the activator
 * classes of its conf/activator.properties.
 */
public class ConfigInfo {

    private final String       version;

    private final List<String> activatorClasses;

    public ConfigInfo(String version, List<String> activatorClasses) {
        this.version = version;
        this.activatorClasses = activatorClasses;
    }

    @Override
    public String toString() {
        return "ConfigInfo [version=" + version + ", activatorClasses=" + activatorClasses + "]";
    }
}
