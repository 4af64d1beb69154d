/*
 * Records the first uncaught exception from any thread in the group so rethrowUncaughtException
 * can raise it later. The default handling still runs.
 */
package com.taobao.pandora.boot.loader;

/**
 * Thread group of a re-launched main; it keeps the first exception that ends one of its threads.
 */
public class IsolatedThreadGroup extends ThreadGroup {

    private final Object monitor = new Object();

    private Throwable exception;

    public IsolatedThreadGroup(String name) {
        super(name);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // ThreadDeath, thrown by Thread.stop, is not recorded.
        if (!(ex instanceof ThreadDeath)) {
            synchronized (this.monitor) {
                // Later exceptions are not kept; they only go through the default handling below.
                if (this.exception == null) {
                    this.exception = ex;
                }
            }
        }
        super.uncaughtException(thread, ex);
    }

    public void rethrowUncaughtException() {
        synchronized (this.monitor) {
            if (this.exception != null) {
                throw new IllegalStateException("An exception occurred while running. "
                        + this.exception.getMessage(), this.exception);
            }
        }
    }
}
