/*
 * Holds one process-wide PicoContainer in a static field; getContainer returns null until
 * setContainer runs, and each later call replaces it.
 */
package com.taobao.pandora.service;

import org.picocontainer.MutablePicoContainer;

/**
 * Ioc容器运行持有
 *
 */
public class IocContainerHolder {

    private static MutablePicoContainer container;

    public static MutablePicoContainer getContainer() {
        return container;
    }

    public static void setContainer(MutablePicoContainer container) {
        IocContainerHolder.container = container;
    }
}
