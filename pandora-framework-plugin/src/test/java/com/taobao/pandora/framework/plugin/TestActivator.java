/*
 * Records each lifecycle hook's name in call order. At install it registers itself as the service
 * "test.hooks", so a test that looks the service up can read the recorded sequence through
 * toString.
 */
package com.taobao.pandora.framework.plugin;

import com.taobao.pandora.framework.api.BundleActivator;
import com.taobao.pandora.framework.api.FrameworkContext;
import com.taobao.pandora.framework.api.ServiceMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The test bundle's activator (its class file goes into the bundle's classes/): records its hooks
 * and registers itself as the service "test.hooks".
 */
public class TestActivator implements BundleActivator {

    /**
     * Grows by one entry per hook call, in call order. A hook called twice appears twice.
     */
    private final List<String> hooks = new ArrayList<String>();

    public void afterInstalled(FrameworkContext fwCtx) {
        hooks.add("afterInstalled");
        ServiceMetadata metadata = new ServiceMetadata();
        metadata.setName("hooks");
        // The activator itself is the service object, so the service's toString gives the list so
        // far, e.g. "[afterInstalled]".
        fwCtx.registerService("test.hooks", this, metadata);
    }

    public void beforeResovling(FrameworkContext fwCtx) {
        hooks.add("beforeResovling");
    }

    public void afterResolved(FrameworkContext fwCtx) {
        hooks.add("afterResolved");
    }

    public void beforeStarting(FrameworkContext fwCtx) {
        hooks.add("beforeStarting");
    }

    public void afterStarted(FrameworkContext fwCtx) {
        hooks.add("afterStarted");
    }

    public void beforeStopping(FrameworkContext fwCtx) {
        hooks.add("beforeStopping");
    }

    public void afterStopped(FrameworkContext fwCtx) {
        hooks.add("afterStopped");
    }

    @Override
    public String toString() {
        // Uses ArrayList's format, e.g. "[afterInstalled, beforeResovling, afterResolved]".
        return hooks.toString();
    }
}
