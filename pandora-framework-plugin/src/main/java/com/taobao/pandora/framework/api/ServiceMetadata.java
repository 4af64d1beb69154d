/*
 * Holds a service's name, its version and a mutable map of properties, and compares instances by
 * value. equals and hashCode use all three fields and allow a null name or version. Because
 * getProperties returns the map itself and setProperty changes it, an instance used as a hash key
 * must not change after it is added.
 */
package com.taobao.pandora.framework.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The name, version and properties of a service registered with FrameworkContext.registerService.
 */
public class ServiceMetadata {

    private String              name;

    private String              version;

    /**
     * Starts empty, and with no setter for the map it is never null, so equals and hashCode can
     * call it directly.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    public ServiceMetadata() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * @return the value the key had before
     */
    public Object setProperty(String key, Object value) {
        return properties.put(key, value);
    }

    public Map<String, Object> getProperties() {
        // The live map, not a copy: changes made through it show in getProperty, equals and
        // hashCode.
        return properties;
    }

    @Override
    public int hashCode() {
        // Name hash × 31 + version hash × 17 + map hash, with a null counting as 0; null name,
        // null version and empty map give 0.
        return (name == null ? 0 : name.hashCode()) * 31 + (version == null ? 0 : version.hashCode()) * 17
               + properties.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServiceMetadata)) {
            return false;
        }
        ServiceMetadata that = (ServiceMetadata) other;
        // Null-safe field by field: two null names are equal, but a null and a non-null name are
        // not.
        return (name == null ? that.name == null : name.equals(that.name))
               && (version == null ? that.version == null : version.equals(that.version))
               && properties.equals(that.properties);
    }

    @Override
    public String toString() {
        return "ServiceMetadata [name=" + name + ", version=" + version + ", properties=" + properties + "]";
    }
}
