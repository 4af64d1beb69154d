package com.taobao.pandora.domain;

import com.taobao.pandora.framework.api.Bundle;
import com.taobao.pandora.framework.api.BundleActivator;
import com.taobao.pandora.framework.api.BundleEvent;
import com.taobao.pandora.framework.api.FrameworkContext;
import com.taobao.pandora.framework.core.EventDispatcher;
import com.taobao.pandora.log.impl.PandoraLog;

import java.util.Map;
import java.util.Properties;

/**
 * 描述：本类作为Bundle模块的领域模型,继承自{@link Module}, 包含属性有{@link #exportProperties}
 * {@link #importProperties} {@link #exportedClasses}
 * {@link #importedClasses}
 *
 */
public class BundleModule extends Module implements Bundle {
    /**
     * exported classes
     */
    private Map<String, Class<?>> exportedClasses      = null;
    /**
     * imported classes
     */
    private Map<String, Class<?>> importedClasses      = null;

    /**
     * export properties
     */
    private Properties            exportProperties     = null;

    /**
     * import properties
     */
    private Properties            importProperties     = null;

    /**
     * bundle activator
     */
    private BundleActivator       bundleActivator;

    private FrameworkContext      context;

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

    public BundleModule(String name, String version) {
        setName(name);
        setVersion(version);
    }

	/**
	 * Requires export properties to have been set; with none set, every export getter here throws
	 * NullPointerException. A value under the key that is not a String fails the cast.
	 */
	public String getExportJars() {
		return (String) exportProperties.get("jar");
	}

    /**
     * getter method
     * @see #exportProperties
     * @return the exportPackages
     */
    public String getExportPackages() {
        return (String) exportProperties.get("package");
    }

    /**
     * getter method
     *
     * @see #importProperties
     * @return the importPackages
     */
    public String getImportPackages() {
        // Import keys carry an "import." prefix, unlike the export keys "package" and "classes".
        return (String) importProperties.get("import.packages");
    }

    /**
     * getter method
     *
     * @see #exportProperties
     * @return the exportClasses
     */
    public String getExportClasses() {
        return (String) exportProperties.get("classes");
    }

    /**
     * getter method
     *
     * @see #importProperties
     * @return the importClasses
     */
    public String getImportClasses() {
        return (String) importProperties.get("import.classes");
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
     * A missing key gives false; parseBoolean returns true only for "true" in any letter case, so
     * "yes" or "1" also give false.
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
        this.exportProperties = exportProperties;
    }

    /**
     * setter method
     *
     * @see #importProperties
     * @param importProperties the importProperties to set
     */
    public void setImportProperties(Properties importProperties) {
        this.importProperties = importProperties;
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

    /**
     * getter method
     *
     * @see #importedClasses
     * @return the importedClasses
     */
    public Map<String, Class<?>> getImportedClasses() {
        return importedClasses;
    }

    /**
     * setter method
     *
     * @see #importedClasses
     * @param importedClasses the importedClasses to set
     */
    public void setImportedClasses(Map<String, Class<?>> importedClasses) {
        this.importedClasses = importedClasses;
    }

    /**
     * @return the bundleActivator
     */
    public BundleActivator getBundleActivator() {
        return bundleActivator;
    }

    /**
     * @param bundleActivator the bundleActivator to set
     */
    public void setBundleActivator(BundleActivator bundleActivator) {
        this.bundleActivator = bundleActivator;
    }

    /**
     * Without an activator nothing happens: the state is unchanged and no event is queued. With
     * one, context and event dispatcher must be set before this is called.
     */
    public void start() throws Exception {
        PandoraLog.getLog().info("[Pandora-Framework]" + "Starting bundle " + getName());
        if (null != bundleActivator) {
            // state 8: starting, event 128: starting
            setState(8);
            // Events are only queued here; listeners receive them later on the dispatcher thread,
            // so the state may have moved on when a listener runs.
            this.eventDispatcher.putBundleEvent(new BundleEvent(128, this));
            // If starting or started throws, the state stays 8 and no started event is queued.
            bundleActivator.starting(this.context);
            bundleActivator.started(this.context);
            // state 32: active, event 2: started
            setState(32);
            this.eventDispatcher.putBundleEvent(new BundleEvent(2, this));
        }
    }

    /**
     * Delegates to the class loader kept in Module.
     */
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return this.classLoader.loadClass(name);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, so equal bundles share a hash;
        // EventDispatcher keys its listener map on this.
        return this.getName().hashCode() + this.getVersion().hashCode();
    }

    /**
     * Identity is name plus version only; bundles from different directories with the same name
     * and version are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BundleModule other = (BundleModule) obj;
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
