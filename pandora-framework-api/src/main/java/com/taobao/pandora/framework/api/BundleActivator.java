/*
 * Hooks a bundle supplies for its lifecycle stages; each receives the framework context and may
 * throw FrameworkException.
 */
package com.taobao.pandora.framework.api;

/**
 * BundleActivator
 *
 */
public interface BundleActivator {
    
    /**
     * Installing has only an after hook, while resolving, starting and stopping each get a before
     * and an after hook.
     */
    void afterInstalled(FrameworkContext fwCtx) throws FrameworkException;
    
    void beforeResovling(FrameworkContext fwCtx) throws FrameworkException;
    
    void afterResolved(FrameworkContext fwCtx) throws FrameworkException;
    
    void beforeStarting(FrameworkContext fwCtx) throws FrameworkException;
    
    void afterStarted(FrameworkContext fwCtx) throws FrameworkException;
    
    void beforeStopping(FrameworkContext fwCtx) throws FrameworkException;
    
    void afterStopped(FrameworkContext fwCtx) throws FrameworkException;
}
