package com.taobao.pandora.framework.api;

/**
 * The activator of a bundle that names none; its hooks do nothing. An activator may extend it and
 * override the hooks it needs.
 */
public class BundleActivatorAdapter implements BundleActivator {

    public BundleActivatorAdapter() {
    }

    @Override
    public void afterInstalled(FrameworkContext context) throws FrameworkException {
    }

    @Override
    public void beforeResovling(FrameworkContext context) throws FrameworkException {
    }

    @Override
    public void afterResolved(FrameworkContext context) throws FrameworkException {
    }

    @Override
    public void beforeStarting(FrameworkContext context) throws FrameworkException {
    }

    @Override
    public void afterStarted(FrameworkContext context) throws FrameworkException {
    }

    @Override
    public void beforeStopping(FrameworkContext context) throws FrameworkException {
    }

    @Override
    public void afterStopped(FrameworkContext context) throws FrameworkException {
    }
}
