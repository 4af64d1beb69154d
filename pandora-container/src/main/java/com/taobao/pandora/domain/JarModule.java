package com.taobao.pandora.domain;

import java.util.Map;
import java.util.Properties;

/**
 * 描述：本类作为Bundle中的Jar模块的领域模型
 *
 */
public class JarModule extends Module {
    /**
     * exported classes
     */
    private Map<String, Class<?>> exportedClasses = null;

    /**
     * export properties
     */
    private Properties exportProperties = null;

    /**
     * getter method
     *
     * @see #exportProperties
     * @return the jars
     */
    public String getJars() {
        // Like every export getter here, this requires export properties to be set, otherwise it
        // throws NullPointerException. Non-String values fail the cast.
        return (String) exportProperties.get("jar");
    }

    /**
     * getter method
     *
     * @see #exportProperties
     * @return the packages
     */
    public String getPackages() {
        return (String) exportProperties.get("package");
    }

    /**
     * getter method
     *
     * @see #exportProperties
     * @return the classes
     */
    public String getClasses() {
        return (String) exportProperties.get("classes");
    }


    /**
     * getter method
     *
     * @see #exportProperties
     * @return the optionalClasses
     */
    public String getOptionalClasses() {
        return (String) exportProperties.get("optional");
    }

    /**
     * False when the key is absent; only "true", in any letter case, gives true.
     */
    public boolean isUseBizClassLoader() {
        String useBiz = (String) exportProperties.get("usebizclassloader");
        return Boolean.parseBoolean(useBiz);
    }

    /**
     * getter method
     *
     * @see #exportProperties
     * @return the exportProperties
     */
    public Properties getExportProperties() {
        return exportProperties;
    }

    /**
     * setter method
     *
     * @see #exportProperties
     * @param exportProperties the exportProperties to set
     */
    public void setExportProperties(Properties exportProperties) {
        // The object is kept as given, so later changes to it show through every getter.
        this.exportProperties = exportProperties;
    }

    /**
     * getter method
     *
     * @see #exportedClasses
     * @return the exportedClasses
     */
    public Map<String, Class<?>> getExportedClasses() {
        return exportedClasses;
    }

    /**
     * setter method
     *
     * @see #exportedClasses
     * @param exportedClasses the exportedClasses to set
     */
    public void setExportedClasses(Map<String, Class<?>> exportedClasses) {
        this.exportedClasses = exportedClasses;
    }
}
