package com.taobao.pandora.framework.api;

import java.util.EventObject;

/**
 * A change of a bundle, as the framework hands it to a BundleListener.
 */
public class BundleEvent extends EventObject {

    private static final long     serialVersionUID = 1L;

    private final BundleEventType type;

    private final long            timestamp        = System.currentTimeMillis();

    /**
     * Creates a new <code>BundleEvent</code> with the specified parameters.
     * 
     * @param type The event type.
     * @param bundle The bundle.
     */
    public BundleEvent(BundleEventType type, Bundle bundle) {
        super(bundle);
        this.type = type;
    }

    public BundleEventType getType() {
        return type;
    }

    public Bundle getBundle() {
        return getSource();
    }

    /**
     * The milliseconds elapsed since the epoch when the event was made.
     */
    public final long getTimestamp() {
        return timestamp;
    }

    public String toString() {
        return "BundleEvent [type=" + type + ", bundle=" + getBundle().getId() + ", timestamp=" + timestamp + "]";
    }

    @Override
    public Bundle getSource() {
        return (Bundle) super.getSource();
    }
}
