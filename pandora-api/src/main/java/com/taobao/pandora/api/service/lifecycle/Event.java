/*
 * Base for lifecycle events: wraps a source object and records the creation time in milliseconds
 * once, when the event is constructed.
 */
package com.taobao.pandora.api.service.lifecycle;

import java.util.EventObject;

/**
 * 事件
 */
public abstract class Event extends EventObject {

    private static final long serialVersionUID = -8411930909037008019L;

    private final long timestamp;

    public Event(Object source) {
        super(source);
        this.timestamp = System.currentTimeMillis();
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
