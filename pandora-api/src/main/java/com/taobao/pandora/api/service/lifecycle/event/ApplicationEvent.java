/*
 * Base for application lifecycle events: the constructor stores the application name as the event
 * source, and getAppName reads it back.
 */
package com.taobao.pandora.api.service.lifecycle.event;

import com.taobao.pandora.api.service.lifecycle.Event;

/**
 * 模块应用事件
 */
public abstract class ApplicationEvent extends Event {

    private static final long serialVersionUID = -3561006527152280599L;

    public ApplicationEvent(String appName) {
        super(appName);
    }

    /**
     * Casts back the String that the constructor passed to the superclass as source.
     */
    public final String getAppName() {
        return (String) source;
    }
}
