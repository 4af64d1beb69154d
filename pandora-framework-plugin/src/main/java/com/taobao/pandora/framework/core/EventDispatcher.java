/*
 * Queues bundle events from any thread and delivers them to registered BundleListeners on one
 * background daemon thread. Producers call putBundleEvent, but nothing is delivered until
 * startDispatching has been called. Listeners are stored per bundle, yet every event goes to every
 * listener of every bundle. The worker takes one event per pass and sleeps five seconds whenever
 * the queue is empty after that pass, so a new event can wait up to that long.
 */
package com.taobao.pandora.framework.core;

import com.taobao.pandora.framework.api.Bundle;
import com.taobao.pandora.framework.api.BundleEvent;
import com.taobao.pandora.framework.api.BundleListener;
import com.taobao.pandora.framework.core.util.LoggerInit;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * Framework事件转发器
 *
 */
public class EventDispatcher {

    /**
     * Keyed by bundle equality, so equal bundles (for BundleModule, the same name and version)
     * share one listener list.
     */
    private Map<Bundle, List<BundleListener>> bundleListeners = new ConcurrentHashMap<Bundle, List<BundleListener>>();

    /**
     * An unbounded, lock-free queue that any thread fills through putBundleEvent and only the
     * dispatcher thread drains.
     */
    private Queue<BundleEvent>                bundleEventQueue  = new ConcurrentLinkedQueue<BundleEvent>();

    private Thread                            main_thread       = null;

    /**
     * Checked before each pass of the worker loop; the worker keeps running while this is false.
     */
    private AtomicBoolean                     isStoped          = new AtomicBoolean(false);

    public void putBundleEvent(BundleEvent event) {
        this.bundleEventQueue.add(event);
    }

    /**
     * Synchronized so that two concurrent first registrations for one bundle cannot each create a
     * list and lose the other's listener.
     */
    public synchronized void addListener(Bundle bundle, EventListener listener) {
        // Null arguments, and listeners that are not BundleListener, are dropped without any
        // error.
        if (bundle != null && listener != null && listener instanceof BundleListener) {
            List<BundleListener> _bundleListeners = bundleListeners.get(bundle);
            if (_bundleListeners == null) {
                // copied on write, so a listener may be added while an event is dispatched
                _bundleListeners = new CopyOnWriteArrayList<BundleListener>();
            }
            _bundleListeners.add((BundleListener) listener);
            // For an existing list this put just stores the same list again.
            bundleListeners.put(bundle, _bundleListeners);
        }
    }

    public void startDispatching() {
        this.main_thread = new Thread(new Runnable() {

            public void run() {
                while (!isStoped.get()) {
                    try {
                        BundleEvent event = bundleEventQueue.poll();
                        if (null != event) {
                            fireEvent(event);
                        }

                        // The queue is checked after the poll, so a backlog drains without pauses
                        // and only an empty queue causes a sleep.
                        if (bundleEventQueue.isEmpty()) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                // ignore and keep dispatching
                            }
                        }
                    } catch (Throwable t) {
                        // Catching Throwable keeps the worker thread alive after any failure; the
                        // loop simply goes on to the next poll.
                        LoggerInit.getLogger().error("[Pandora-Framework]" + "Dispatch event error due to " + t.getMessage(),
                            t);
                    }
                }
            }

        }, "Pandora-Event-Dispatcher-Main");
        // nothing stops it, so it must not keep the JVM alive
        this.main_thread.setDaemon(true);
        this.main_thread.start();
        LoggerInit.getLogger().info("[Pandora-Framework]" + "Pandora-Event-Dispatcher-Main stared!");
    }

    private void fireEvent(EventObject event) {
        // Events that are not BundleEvent are ignored. Bundles are visited in the map's
        // unspecified order, and within one bundle listeners run in the order they were added.
        if (!bundleListeners.isEmpty() && event instanceof BundleEvent) {
            for (Map.Entry<Bundle, List<BundleListener>> entry : bundleListeners.entrySet()) {
                for (BundleListener listener : entry.getValue()) {
                    try {
                        // A listener that throws is only logged, and the remaining listeners still
                        // receive the event.
                        listener.bundleChanged((BundleEvent) event);
                    } catch (Throwable t) {
                        LoggerInit.getLogger().warn(
                            "[Pandora-Framework]" + "Process bundle changed event biz_error due to " + t.getMessage(),
                            t);
                    }
                }
            }
        }
    }
}
