package com.taobao.pandora.framework.api;

/**
 * The states of a bundle: installed and resolved by installBundle, starting and active by
 * Bundle.start, stopping and stopped by unInstallBundle.
 */
public enum BundleState {
    INSTALLED, RESOLVED, STARTING, ACTIVE, STOPPING, STOPPED
}
