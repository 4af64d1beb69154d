package com.taobao.pandora.boot;

import com.taobao.pandora.boot.loader.ReLaunchMainLauncher;
import com.taobao.pandora.boot.loader.SarLoaderUtils;
import com.taobao.pandora.boot.loader.jmx.mbean.Health;
import com.taobao.pandora.boot.loader.util.ClassLoaderUtils;
import com.taobao.pandora.boot.loader.util.ComponentsManagerLoadUtils;
import com.taobao.pandora.boot.loader.util.JmxUtils;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Start of an application's main: run(args) first, markStartupAndWait() once the application has
 * started.
 */
public class PandoraBootstrap {

    private static Object componentsManager;

    /**
     * Where a launcher has loaded the sar already, this starts the components that the
     * application's loader lists and returns. Else the calling main is re-launched with the current
     * class path in a loader that serves the container's exported classes first; the process ends
     * when that main returns.
     */
    public static void run(String[] args) {
        if (SarLoaderUtils.unneedLoadSar()) {
            componentsManager = ComponentsManagerLoadUtils.getInstance(PandoraBootstrap.class.getClassLoader());
            ComponentsManagerLoadUtils.initComponentsManager(componentsManager);
            ComponentsManagerLoadUtils.startComponentsManager(componentsManager);
            return;
        }
        ReLaunchMainLauncher.launch(args, deduceMainClass(),
                ClassLoaderUtils.getUrls(ClassLoader.getSystemClassLoader()));
    }

    /**
     * Marks the application started on the Health MBean and waits until it is told to shut down;
     * then the components stop.
     */
    public static void markStartupAndWait() {
        System.out.println("Application started in " + (System.nanoTime() - SarLoaderUtils.t1()) / 1000000 + " ms");
        try {
            MBeanServer mBeanServer = JmxUtils.getMBeanServer();
            ObjectName health = new ObjectName(Health.OBJECT_NAME);
            mBeanServer.invoke(health, "startup", null, null);
            mBeanServer.invoke(health, "await", null, null);
        } catch (Exception e) {
            throw new IllegalStateException("can not wait on " + Health.OBJECT_NAME, e);
        } finally {
            ComponentsManagerLoadUtils.stopComponentsManager(componentsManager);
        }
    }

    /**
     * The class of the outermost main method on the calling thread's stack.
     */
    private static String deduceMainClass() {
        String mainClass = null;
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if ("main".equals(element.getMethodName())) {
                mainClass = element.getClassName();
            }
        }
        return mainClass;
    }
}
