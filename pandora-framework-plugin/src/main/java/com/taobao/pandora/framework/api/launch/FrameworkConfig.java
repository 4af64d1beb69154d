package com.taobao.pandora.framework.api.launch;

import java.net.URI;

/**
 * How a framework is made: its bundle repository, and the application class loader that is the
 * parent of each bundle's class loader.
 */
public class FrameworkConfig {

    private URI         bundleRepository;

    private ClassLoader appClassLoader;

    public FrameworkConfig() {
    }

    public URI getBundleRepository() {
        return bundleRepository;
    }

    public void setBundleRepository(URI repo) {
        this.bundleRepository = repo;
    }

    public ClassLoader getAppClassLoader() {
        return appClassLoader;
    }

    public void setAppClassLoader(ClassLoader appClassLoader) {
        this.appClassLoader = appClassLoader;
    }
}
