/*
 * Lifecycle event whose source is the application name, signalling that the application is about
 * to start.
 */
package com.taobao.pandora.api.service.lifecycle.event;

public class BeforeApplicationStartEvent extends ApplicationEvent {
    private static final long serialVersionUID = 5049496860976348427L;

    public BeforeApplicationStartEvent(String appName) {
        super(appName);
    }
}
