/*
 * Receives BundleEvents for listeners registered through FrameworkContext.addBundleListener.
 */
package com.taobao.pandora.framework.api;

import java.util.EventListener;

public interface BundleListener extends EventListener {
    void bundleChanged(BundleEvent event);
}
