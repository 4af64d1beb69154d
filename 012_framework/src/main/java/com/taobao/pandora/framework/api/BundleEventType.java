package com.taobao.pandora.framework.api;

/**
 * This enum declares no constants, so values() returns an empty array and no instance can exist.
 */
public enum BundleEventType {
}
