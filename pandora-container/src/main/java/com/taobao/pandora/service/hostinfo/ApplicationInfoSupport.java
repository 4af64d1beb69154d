/*
 * Describes one deployed application. Its name, main flag and class loader are fixed when the
 * object is built, and it also carries a changeable string config map. Null keys are stopped
 * before they reach the ConcurrentHashMap, which would reject them; reads return null and writes
 * are skipped.
 */
package com.taobao.pandora.service.hostinfo;

import com.taobao.pandora.api.service.hostinfo.ApplicationInfo;
import com.taobao.pandora.common.AssertUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 应用信息支持
 * 
 */
class ApplicationInfoSupport implements ApplicationInfo {

    private String    appName;
    private boolean   main;
    // 应用类加载器
    private ClassLoader loader;

    private Map<String, String> config = new ConcurrentHashMap<String, String>();

    public ApplicationInfoSupport(String appName, boolean main, ClassLoader loader) {
        AssertUtils.assertNotNull(appName, "appname is null");
        AssertUtils.assertNotNull(loader, "loader is null");

        this.appName = appName;
        this.main = main;
        this.loader = loader;
    }

    @Override
    public String appName() {
        return appName;
    }

    @Override
    public boolean isMain() {
        return main;
    }

    @Override
    public Set<String> configKeys() {
        // Returns the map's live key view rather than a copy, so keys added later by putConfig
        // appear to callers already holding the set.
        return config.keySet();
    }

    @Override
    public String getConfig(String key) {
        if (key == null) {
            return null;
        }
        return config.get(key);
    }
    
    @Override
    public String putConfig(String key, String value) {
        // A null key is dropped and returns null, the same result as putting a key that had no
        // previous value.
        if (key != null) {
            return config.put(key, value);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // Reflection lists every field, so the output includes the whole config map and the
        // loader.
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.MULTI_LINE_STYLE);
    }

    @Override
    public ClassLoader getClassLoader() {
        return loader;
    }

}
