package com.taobao.pandora.framework.core;

import com.taobao.pandora.framework.api.launch.Framework;
import com.taobao.pandora.framework.api.launch.FrameworkConfig;
import com.taobao.pandora.framework.api.launch.FrameworkFactory;

/**
 * Pandora Framework Factory
 *
 *
 */
public class PandoraFrameworkFactory implements FrameworkFactory {

    /**
     * get a new pandora framework
     *
     * @see FrameworkFactory#newFramework(FrameworkConfig)
     *
     */
    public Framework newFramework(FrameworkConfig config) {
        // The config is ignored; every call returns a fresh framework, though all share the static
        // service context.
        PandoraFramework framework = new PandoraFramework();
        return framework;
    }
}
