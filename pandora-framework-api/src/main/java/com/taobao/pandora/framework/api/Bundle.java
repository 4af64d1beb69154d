package com.taobao.pandora.framework.api;

/**
 * 
 * Bundle
 *
 */
public interface Bundle {
    
    /**
     * Returns the fw context for this bundle.
     * @return context of this bundle.
     */
    FrameworkContext getContext();
    
    /**
     * Starts this bundle.
     */
    void start() throws Exception;
    
    /**
     * Returns the current state of this bundle.
     * @return current bundle state.
     */
    BundleState getState();
    
    /**
     * Loads the specified class using the bundle classloader.
     */
    Class<?> loadClass(String name) throws ClassNotFoundException;
    
    /**
     * Return the bundle classloader
     */
    ClassLoader getClassLoader();
    
    /**
     * Returns the identifier of this bundle; its format and uniqueness are not defined here.
     */
    String getId();
    
    String getVersion();
    
    
    
}
