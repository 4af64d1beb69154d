/*
 * Implements FrameworkFactory by passing each request to a new PandoraFrameworkFactory, so callers
 * depend on the interface and not on the core class.
 */
package com.taobao.pandora.framework.delegate;

import com.taobao.pandora.framework.api.FrameworkException;
import com.taobao.pandora.framework.api.launch.Framework;
import com.taobao.pandora.framework.api.launch.FrameworkConfig;
import com.taobao.pandora.framework.api.launch.FrameworkFactory;
import com.taobao.pandora.framework.core.PandoraFrameworkFactory;

/**
 * The application's way to the framework plugin's PandoraFrameworkFactory.
 */
public class PandoraFrameworkFactoryDelegate implements FrameworkFactory {

    public PandoraFrameworkFactoryDelegate() throws FrameworkException {
    }

    @Override
    public Framework newFramework(FrameworkConfig config) {
        // Each call makes a fresh core factory and passes the config to it as is; nothing is kept
        // between calls.
        return new PandoraFrameworkFactory().newFramework(config);
    }
}
