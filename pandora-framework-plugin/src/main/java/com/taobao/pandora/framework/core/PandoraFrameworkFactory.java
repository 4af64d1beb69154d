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
        // Every call makes a service context for the config, with its event dispatcher running,
        // and returns a fresh framework; all frameworks share the static service context, which
        // is the latest one.
        ServiceContext context = new ServiceContext();
        context.setFrameworkConfig(config);
        context.setEventDispatcher(new EventDispatcher());
        context.getEventDispatcher().startDispatching();
        PandoraFramework.setServiceContext(context);
        return new PandoraFramework();
    }
}
