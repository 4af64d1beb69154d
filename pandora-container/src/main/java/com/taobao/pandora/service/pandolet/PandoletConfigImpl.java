/*
 * Per-pandolet configuration view made of a name, the shared container context and a Properties
 * lookup, with more properties mergeable into it after construction.
 */
package com.taobao.pandora.service.pandolet;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.pandolet.PandoletConfig;

import java.util.Properties;

class PandoletConfigImpl implements PandoletConfig {
    /**
     * Shared placeholder with no context or properties, so getConfig on it returns null for every
     * name; PandoletServiceImpl passes it to PandoletWrapper.init, which does not use its
     * argument.
     */
    static final PandoletConfig NULL = new PandoletConfigImpl();

    private String              pandoletName;

    private Context             context;

    private Properties          properties;

    private PandoletConfigImpl() {
        this.pandoletName = "PandoletWrapper";
        this.context = null;
        this.properties = null;
    }

    PandoletConfigImpl(Context context, Properties properties) {
        this("", context, properties);
    }

    PandoletConfigImpl(String pandoletName, Context context, Properties properties) {
        this.pandoletName = pandoletName;
        this.context = context;
        this.properties = properties;
    }

    void addConfigs(Properties properties) {
        // Merges into the Properties object given at construction, so a key already present is
        // overwritten by the new value.
        this.properties.putAll(properties);
    }

    void setPandoletName(String pandoletName) {
        this.pandoletName = pandoletName;
    }

    public String getPandoletName() {
        return this.pandoletName;
    }

    public Context getContext() {
        return this.context;
    }

    public String getConfig(String name) {
        return properties != null ? properties.getProperty(name) : null;
    }
}
