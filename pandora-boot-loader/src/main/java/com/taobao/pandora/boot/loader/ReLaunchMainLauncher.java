/*
 * Restarts an application's main method inside a fresh class loader on its own thread. main takes
 * the current loader's URLs and the --mainClass option; createClassLoader drops Java agent jars,
 * builds a loader whose parent is the system loader's parent, looks for a sar externally and then
 * on the class path, and installs its class cache. reLaunch runs the main class on a new thread
 * named main and waits for its thread group, after which launch exits the JVM.
 */
package com.taobao.pandora.boot.loader;

import com.taobao.pandora.boot.loader.jmx.mbean.Health;
import com.taobao.pandora.boot.loader.util.AnsiLog;
import com.taobao.pandora.boot.loader.util.ClassLoaderUtils;
import com.taobao.pandora.boot.loader.util.MainClassUtils;
import com.taobao.pandora.boot.loader.util.SystemPrintUtil;
import com.taobao.pandora.loader.archive.Archive;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用新的ClassLoader在独立线程中重新启动main方法的启动器
 */
public class ReLaunchMainLauncher {

    public static void main(String[] args) {
        // From JDK 9 the application class loader is no URLClassLoader: its URLs come from
        // java.class.path.
        URL[] urls = ClassLoaderUtils.getUrls(ReLaunchMainLauncher.class.getClassLoader());

        String mainClass = MainClassUtils.detectMainClassFromArgs(args);
        // The option and its value are removed, so the application never sees them.
        args = MainClassUtils.cleanMainClassFromArgs(args);
        ReLaunchMainLauncher.launch(args, mainClass, urls);
    }

    /**
     * System.exit(0) runs only after reLaunch returns and ends the JVM even if non-daemon threads
     * remain; an exception from reLaunch skips it.
     */
    public static void launch(String[] args, String mainClass, URL[] urls) {
        // 重启main方法和URLClassLoader
        reLaunch(args, mainClass, createClassLoader(urls));

        // 主动调用System.exit
        System.exit(0);
    }

    static ClassLoader createClassLoader(URL[] urls) {
        long t1 = System.nanoTime();

        Health.registMBean();

        SystemPrintUtil.switchSystemPrint();

        // With the system loader's parent as parent, application classes resolve only through the
        // given URLs minus agent jars, not through the original class path.
        ReLaunchURLClassLoader reLaunchClassLoader = new ReLaunchURLClassLoader(cleanJavaAgentUrls(urls),
                ClassLoader.getSystemClassLoader().getParent());

        try {
            // 1.加载外部sar
            Archive sar = SarLoaderUtils.findExternalSar();

            if (sar == null) {
                // 2.从classpath中查找sar
                sar = SarLoaderUtils.findFromClassPath(urls);

                if (sar == null) {
                    // With the fail-fast property set to "true" a missing sar aborts startup;
                    // otherwise an error is logged and the loader is returned without a class
                    // cache.
                    if ("true".equalsIgnoreCase(System.getProperty(Constants.FAILFAST_PROPERTY_KEY))) {
                        throw new RuntimeException("can not load taobao-hsf.sar, please check your config!");
                    }
                    // NOTICE: 3.所有方式都加载不到则直接报错（警告）
                    AnsiLog.error("Can not load taobao-hsf.sar! If you do not use taobao-hsf.sar, ignore this. Otherwise please check '-Dpandora.location=' or maven dependencies if there contains taobao-hsf.sar!");
                }
            }

            if (sar != null) {
                Map<String, Class<?>> classCache = SarLoaderUtils.getClassCache(sar, reLaunchClassLoader);
                reLaunchClassLoader.setClassCache(classCache);
            }

            SarLoaderUtils.markSarLoaderUtils(reLaunchClassLoader, "sarLoaded", true);

            SarLoaderUtils.markSarLoaderUtils(reLaunchClassLoader, "t1", t1);

            reLaunchClassLoader.collectStaticClassInfo();
        } catch (Throwable e) {
            // Every failure, the fail-fast exception included, reaches the caller wrapped as a
            // RuntimeException.
            throw new RuntimeException("load pandora error!", e);
        }
        return reLaunchClassLoader;
    }

    /**
     * 清理掉java agent jar
     */
    private static URL[] cleanJavaAgentUrls(URL[] urls) {
        JavaAgentDetector javaAgentDetector = new InputArgumentsJavaAgentDetector();
        List<URL> result = new ArrayList<URL>(urls.length);
        for (URL url : urls) {
            if (javaAgentDetector.isJavaAgentJar(url)) {
                continue;
            } else {
                result.add(url);
            }
        }
        return result.toArray(new URL[0]);
    }

    public static void reLaunch(String[] args, String mainClass, ClassLoader classLoader) {
        IsolatedThreadGroup threadGroup = new IsolatedThreadGroup(mainClass);
        // The context loader is set before start, so code on the new thread that uses the context
        // loader sees the relaunch loader from its first instruction.
        Thread launchThread = new Thread(threadGroup, new LaunchRunner(mainClass, args), "main");
        launchThread.setContextClassLoader(classLoader);
        launchThread.start();
        // The group's recorded exception is checked only after the join returns.
        LaunchRunner.join(threadGroup);
        threadGroup.rethrowUncaughtException();
    }
}
