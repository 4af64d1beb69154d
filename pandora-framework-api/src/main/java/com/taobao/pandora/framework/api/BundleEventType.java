package com.taobao.pandora.framework.api;

/**
 * The events a bundle listener gets: installed, starting, started, stopping and stopped.
 */
public enum BundleEventType {
    INSTALLED, STARTING, STARTED, STOPPING, STOPPED
}
