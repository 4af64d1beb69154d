/*
 * Lifecycle event whose source is the application name, signalling that the application has
 * stopped.
 */
package com.taobao.pandora.api.service.lifecycle.event;

public class AfterApplicationStopEvent extends ApplicationEvent {
    private static final long serialVersionUID = 5049496860976348427L;

    public AfterApplicationStopEvent(String appName) {
        super(appName);
    }
}
