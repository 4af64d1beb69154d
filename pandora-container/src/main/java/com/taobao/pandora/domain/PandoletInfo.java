/*
 * Plain bean pairing a pandolet's implementing class name with its configuration properties,
 * filled either through the two-argument constructor or through the setters after the no-argument
 * one.
 */
package com.taobao.pandora.domain;

import java.util.Properties;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PandoletInfo {

    public static final String PANDOLETS_FILE = "pandolets.properties";

    public static final String PANDOLETS = "pandolets";

    private String     className;

    /**
     * Holds the reference it is given, so later changes to that Properties object show through
     * getConfigProps.
     */
    private Properties configProps;

    public PandoletInfo() {

    }

    public PandoletInfo(String className, Properties configProps) {
        this.className = className;
        this.configProps = configProps;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Properties getConfigProps() {
        return configProps;
    }

    public void setConfigProps(Properties configProps) {
        this.configProps = configProps;
    }

    @Override
    public String toString() {
        // Reflection lists every field of this object, one per line.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
