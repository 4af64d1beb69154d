/*
 * Builds a Framework from a FrameworkConfig holding the bundle repository and the application
 * class loader.
 */
package com.taobao.pandora.framework.api.launch;

public interface FrameworkFactory {
    
    Framework newFramework(FrameworkConfig frameworkConfig);
}
