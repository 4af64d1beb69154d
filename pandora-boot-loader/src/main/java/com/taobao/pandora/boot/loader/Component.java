/*
 * Lifecycle contract for pluggable parts that ComponentsManager calls in the order init, start,
 * stop.
 */
package com.taobao.pandora.boot.loader;

public interface Component {
    void init();
    void start();
    void stop();
    String getName();
}
