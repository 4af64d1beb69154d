package com.taobao.pandora.boot.loader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs a main method of a class that the thread's context class loader loads. A failure goes to
 * the thread group, which {@link IsolatedThreadGroup} keeps for the launcher.
 */
public class LaunchRunner implements Runnable {

    private final String mainClass;

    private final String[] args;

    public LaunchRunner(String mainClass, String[] args) {
        this.mainClass = mainClass;
        this.args = (args != null ? args : new String[0]);
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        try {
            Class<?> clazz = thread.getContextClassLoader().loadClass(this.mainClass);
            Method main = clazz.getMethod("main", String[].class);
            main.invoke(null, new Object[] { this.args });
        } catch (InvocationTargetException e) {
            thread.getThreadGroup().uncaughtException(thread, e.getTargetException());
        } catch (Throwable e) {
            thread.getThreadGroup().uncaughtException(thread, e);
        }
    }

    /**
     * Joins the non-daemon threads the group holds now, i.e. the launched main. Threads that main
     * starts later (a web server's) do not hold up the launcher's exit.
     */
    public static void join(ThreadGroup threadGroup) {
        Thread[] threads = new Thread[threadGroup.activeCount()];
        int count = threadGroup.enumerate(threads);
        for (int i = 0; i < count; i++) {
            if (!threads[i].isDaemon()) {
                try {
                    threads[i].join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
