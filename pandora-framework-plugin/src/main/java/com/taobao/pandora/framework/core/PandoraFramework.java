package com.taobao.pandora.framework.core;

import com.taobao.pandora.framework.api.BundleState;
import com.taobao.pandora.framework.api.FrameworkContext;
import com.taobao.pandora.framework.api.FrameworkException;
import com.taobao.pandora.framework.api.launch.Framework;
import com.taobao.pandora.framework.core.util.LoggerInit;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PandoraFramework
 *
 */
public class PandoraFramework implements Framework {

    /**
     * service context
     */
    private static ServiceContext context;

    /**
     * setter method
     *
     * @param context
     */
    public static void setServiceContext(ServiceContext context) {
        // Static, so the context is shared by every PandoraFramework instance, including each one
        // the factory creates.
        PandoraFramework.context = context;
    }

    /**
     * 框架是否已经初始化标记位
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * 框架是否已启动标记位
     */
    private AtomicBoolean isStart = new AtomicBoolean(false);

    /**
     * framework initiation
     */
    public void init() throws FrameworkException {
        // Only sets the flag; nothing else is initialised.
        this.isInit.set(true);
        LoggerInit.getLogger().info("[Pandora-Framework]" + "Framework init success.");
    }

    /**
     * framework start
     *
     * @throws FrameworkException
     */
    public void start() throws FrameworkException {
        // Repeated calls are harmless: init runs here only while the flag is false, and the start
        // flag only goes from false to true.
        if (!this.isInit.get()) {
            init();
        }

        if (!this.isStart.get()) {
            this.isStart.set(true);
        }
        LoggerInit.getLogger().info("[Pandora-Framework]" + "Framework start success.");
    }

    /**
     * framework stop, does nothing
     */
    public void stop() throws FrameworkException {
    }

    /**
     * 返回当前Framework上下文
     */
    public FrameworkContext getContext() {
        // Null until setServiceContext has been called.
        if (null != context) {
            return context.getFrameworkContext();
        }
        return null;
    }

    /**
     * Always null; no state is tracked.
     */
    public BundleState getState() {
        return null;
    }

    /**
     * not supported, always returns null
     */
    public String getId() {
        return null;
    }

    /**
     * not supported, always returns null
     */
    public String getVersion() {
        return null;
    }

    /**
     * not supported, always returns null
     *
     */
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return null;
    }

    /**
     * not supported, always returns null
     */
    public ClassLoader getClassLoader() {
        return null;
    }
}
