/*
 * Describes one deployed bundle directory: its name (which is also its id), directory, version,
 * lifecycle state, class loader and activators. start() runs every activator's beforeStarting hook
 * and then every afterStarted hook, moving the state from STARTING to ACTIVE and queuing the
 * matching events on the dispatcher. Equality and hashing use only name and version, which is what
 * lets the event dispatcher use instances as map keys.
 */
package com.taobao.pandora.framework.core.domain;

import com.taobao.pandora.framework.api.Bundle;
import com.taobao.pandora.framework.api.BundleActivator;
import com.taobao.pandora.framework.api.BundleEvent;
import com.taobao.pandora.framework.api.BundleEventType;
import com.taobao.pandora.framework.api.BundleState;
import com.taobao.pandora.framework.api.FrameworkContext;
import com.taobao.pandora.framework.core.EventDispatcher;
import com.taobao.pandora.framework.core.util.LoggerInit;

import java.util.List;

/**
 * 描述：本类作为Bundle模块的领域模型, 包含属性有{@link #bundleActivators}
 *
 */
public class BundleModule implements Bundle {
    /**
     * the bundle folder's name, which is the bundle's id
     */
    private String                name;

    private String                dir;

    private String                version;

    /**
     * Null until a lifecycle step or setState assigns it.
     */
    private BundleState           state;

    protected ClassLoader         classLoader;

    /**
     * bundle activators, in the order of conf/activator.properties
     */
    private List<BundleActivator> bundleActivators;

    private FrameworkContext      context;

    /**
     * Must be set before start() runs with activators, because start() queues its events here.
     */
    private EventDispatcher       eventDispatcher;

    /**
     * @param context the context to set
     */
    public void setContext(FrameworkContext context) {
        this.context = context;
    }

    /**
     * @param eventDispatcher the eventDispatcher to set
     */
    public void setEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * @return the context
     */
    public FrameworkContext getContext() {
        return context;
    }

    /**
     * constructor
     */
    public BundleModule() {
    }

    /**
     * Used by ServiceContext as the shared key for framework-wide listeners, e.g. with name "" and
     * version "".
     */
    public BundleModule(String name, String version) {
        setName(name);
        setVersion(version);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * There is no separate id field, so renaming the bundle also changes its id.
     */
    public String getId() {
        return name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public BundleState getState() {
        return state;
    }

    public void setState(BundleState state) {
        this.state = state;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * @return the bundleActivators
     */
    public List<BundleActivator> getBundleActivators() {
        return bundleActivators;
    }

    /**
     * @param bundleActivators the bundleActivators to set
     */
    public void setBundleActivators(List<BundleActivator> bundleActivators) {
        this.bundleActivators = bundleActivators;
    }

    /**
     * Without activators nothing happens: the state is unchanged and no event is queued. With
     * them, context and event dispatcher must be set before this is called.
     */
    public void start() throws Exception {
        LoggerInit.getLogger().info("[Pandora-Framework]" + "Starting bundle " + getName());
        if (null != bundleActivators) {
            setState(BundleState.STARTING);
            this.eventDispatcher.putBundleEvent(new BundleEvent(BundleEventType.STARTING, this));
            // If a hook throws, the state stays STARTING and no started event is queued.
            for (BundleActivator bundleActivator : bundleActivators) {
                // In list order, all beforeStarting calls finish before any afterStarted call
                // begins.
                bundleActivator.beforeStarting(this.context);
            }
            for (BundleActivator bundleActivator : bundleActivators) {
                bundleActivator.afterStarted(this.context);
            }
            setState(BundleState.ACTIVE);
            this.eventDispatcher.putBundleEvent(new BundleEvent(BundleEventType.STARTED, this));
        }
    }

    /**
     * Delegates to the bundle's class loader.
     */
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // Requires a class loader to be set; the lookup goes wholly through that loader.
        return this.classLoader.loadClass(name);
    }

    @Override
    public int hashCode() {
        // Needs both name and version to be non-null, whereas equals accepts nulls. Equal objects
        // share name and version, so they get equal hashes; e.g. "" and "" give 0.
        return this.getName().hashCode() + this.getVersion().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain BundleModule.
        if (getClass() != obj.getClass())
            return false;
        BundleModule other = (BundleModule) obj;
        // Null-safe name comparison: two null names count as equal, and null never equals a
        // non-null name.
        if (this.getName() == null) {
            if (other.getName() != null)
                return false;
        } else if (!this.getName().equals(other.getName()))
            return false;
        if (this.getVersion() == null) {
            if (other.getVersion() != null)
                return false;
        } else if (!this.getVersion().equals(other.getVersion()))
            return false;
        return true;
    }
}
