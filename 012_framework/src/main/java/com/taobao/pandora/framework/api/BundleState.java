package com.taobao.pandora.framework.api;

/**
 * This enum has no constants, so values() is empty and valueOf throws IllegalArgumentException for
 * any name.
 */
public enum BundleState {
}
