package com.taobao.pandora.framework.api;

import java.net.URI;
import java.util.List;

/**
 * FrameworkContext
 *
 */
public interface FrameworkContext {
    
    /**
     * register service
     */
    <T> ServiceReference<T> registerService(String serviceInterface, T service, ServiceMetadata metadata);
    
    
    /**
     * get service reference
     */
    <T> List<ServiceReference<T>> getService(String serviceInterface);
    
    /**
     * install bundle
     */
    Bundle installBundle(String bundleLocation) throws FrameworkException;
    
    /**
     * install bundle
     */
    Bundle installBundle(URI bundleLocation) throws FrameworkException;

    /**
     * uninstall bundle
     */
    void unInstallBundle(Bundle bundle) throws FrameworkException;
    
    /**
     * return installed bundles.
     */
    Bundle[] getBundles();

    /**
     * add bundle listener
     */
    void addBundleListener(BundleListener listener);
}
