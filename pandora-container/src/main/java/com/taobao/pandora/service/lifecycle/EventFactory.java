/*
 * Turns a lifecycle event type, given as an enum constant or as a case-insensitive name, into a
 * new event object for the named application; the string overload converts the name and delegates
 * to the enum overload.
 */
package com.taobao.pandora.service.lifecycle;

import com.taobao.pandora.api.service.lifecycle.Event;
import com.taobao.pandora.api.service.lifecycle.event.AfterApplicationStartEvent;
import com.taobao.pandora.api.service.lifecycle.event.AfterApplicationStopEvent;
import com.taobao.pandora.api.service.lifecycle.event.BeforeApplicationStartEvent;

public class EventFactory {

    /**
     * 事件定义
     */
    public static enum EventType {
        AFTER_STOP, BEFORE_START, AFTER_START
    }

    /**
     * 产生应用的生命周期事件
     */
    public static Event createApplicationEvent(String appName, EventType eventType) {
        switch (eventType) {
            case AFTER_START:
                return new AfterApplicationStartEvent(appName);
            case BEFORE_START:
                return new BeforeApplicationStartEvent(appName);
            case AFTER_STOP:
                return new AfterApplicationStopEvent(appName);
        }
        // Reached only if a constant is added to EventType without a matching case above.
        return null;
    }

    public static Event createApplicationEvent(String appName, String eventType) {
        try {
            // For example "before_start" becomes BEFORE_START. A null or unknown name throws
            // inside the try, and the method returns null.
            return createApplicationEvent(appName, EventType.valueOf(eventType.toUpperCase()));
        } catch (Throwable t) {
            return null;
        }
    }
}
