/*
 * Implements each BundleActivator lifecycle callback, from install through resolve, start and
 * stop, but the constructor and every callback body throw a RuntimeException instead of doing any
 * work. The message names this class and the class loader that defined it, and says the class
 * should be loaded by the container. This means a wrong class path fails at the first touch with a
 * readable cause. There is no shared state and no call order to keep: whichever member runs first
 * throws.
 */
package com.taobao.pandora.framework.api;

/**
 * Subclassing does not avoid the failure. Any subclass constructor must call this no-argument
 * constructor, so creating a subclass instance throws as well.
 */
public class BundleActivatorAdapter implements BundleActivator {
    public BundleActivatorAdapter() {
        // getClassLoader() returns null for the bootstrap loader, and string concatenation turns
        // that into the text null, so the message would then read "... was loaded by null, ...".
        throw new RuntimeException(BundleActivatorAdapter.class.getName() + " was loaded by "
                                   + BundleActivatorAdapter.class.getClassLoader()
                                   + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    @Override
    public void afterInstalled(FrameworkContext context) throws FrameworkException {
        // The declared FrameworkException is never thrown here. A caller that catches only
        // FrameworkException will not catch this unchecked RuntimeException.
        throw new RuntimeException(BundleActivatorAdapter.class.getName() + " was loaded by "
                                   + BundleActivatorAdapter.class.getClassLoader()
                                   + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    @Override
    public void beforeResovling(FrameworkContext context) throws FrameworkException {
        // The context argument is not read, so passing null changes nothing; the same message is
        // built and thrown.
        throw new RuntimeException(BundleActivatorAdapter.class.getName() + " was loaded by "
                                   + BundleActivatorAdapter.class.getClassLoader()
                                   + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    @Override
    public void afterResolved(FrameworkContext context) throws FrameworkException {
        throw new RuntimeException(BundleActivatorAdapter.class.getName() + " was loaded by "
                                   + BundleActivatorAdapter.class.getClassLoader()
                                   + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    @Override
    public void beforeStarting(FrameworkContext context) throws FrameworkException {
        throw new RuntimeException(BundleActivatorAdapter.class.getName() + " was loaded by "
                                   + BundleActivatorAdapter.class.getClassLoader()
                                   + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    @Override
    public void afterStarted(FrameworkContext context) throws FrameworkException {
        throw new RuntimeException(BundleActivatorAdapter.class.getName() + " was loaded by "
                                   + BundleActivatorAdapter.class.getClassLoader()
                                   + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    @Override
    public void beforeStopping(FrameworkContext context) throws FrameworkException {
        throw new RuntimeException(BundleActivatorAdapter.class.getName() + " was loaded by "
                                   + BundleActivatorAdapter.class.getClassLoader()
                                   + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    @Override
    public void afterStopped(FrameworkContext context) throws FrameworkException {
        // afterStopped throws like the other callbacks, so a shutdown sequence that reaches it
        // through this class cannot complete normally.
        throw new RuntimeException(BundleActivatorAdapter.class.getName() + " was loaded by "
                                   + BundleActivatorAdapter.class.getClassLoader()
                                   + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
