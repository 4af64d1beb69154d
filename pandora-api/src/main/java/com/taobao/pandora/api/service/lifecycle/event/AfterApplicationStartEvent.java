/*
 * Lifecycle event whose source is the application name, signalling that the application has
 * started.
 */
package com.taobao.pandora.api.service.lifecycle.event;

public class AfterApplicationStartEvent extends ApplicationEvent {
    private static final long serialVersionUID = 5049496860976348427L;

    public AfterApplicationStartEvent(String appName) {
        super(appName);
    }
}
