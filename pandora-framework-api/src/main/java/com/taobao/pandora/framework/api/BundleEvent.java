package com.taobao.pandora.framework.api;

import java.util.EventObject;

/**
 * Every member throws, including toString and getSource, so even logging or printing an instance
 * raises the loader error.
 */
public class BundleEvent extends EventObject {

	/**
	 * Creates a new <code>BundleEvent</code> with the specified parameters.
	 * 
	 * @param type
	 *            The event type.
	 * @param bundle
	 *            The bundle.
	 */
	public BundleEvent(BundleEventType type, Bundle bundle) {
		// The type and bundle parameters are never read. The exception is thrown while the super
		// argument is evaluated, so EventObject is never constructed.
		super(failToLoad());
	}

	// Raises the error before the super call, since EventObject rejects a null source
	private static Object failToLoad() {
		throw new RuntimeException(BundleEvent.class.getName()
				+ " was loaded by "
				+ BundleEvent.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Get the event type.
	 * 
	 * @return The event type.
	 */
	public BundleEventType getType() {
		throw new RuntimeException(BundleEvent.class.getName()
				+ " was loaded by "
				+ BundleEvent.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Get the bundle which was the source of the event.
	 * 
	 * @return The bundle.
	 */
	public Bundle getBundle() {
		throw new RuntimeException(BundleEvent.class.getName()
				+ " was loaded by "
				+ BundleEvent.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Get the timestamp of the event. The value of the timestamp is the
	 * milliseconds elapsed since the epoch (00:00:00 Jan 1, 1970).
	 * 
	 * @return the timestamp of the event.
	 */
	public final long getTimestamp() {
		// Because this method is final, a subclass cannot replace its throwing body.
		throw new RuntimeException(BundleEvent.class.getName()
				+ " was loaded by "
				+ BundleEvent.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Returns a String representation of this BundleEvent.
	 * 
	 * @return A String representation of this BundleEvent.
	 */
	public String toString() {
		throw new RuntimeException(BundleEvent.class.getName()
				+ " was loaded by "
				+ BundleEvent.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Get the bundle which was the source of this event.
	 * 
	 * @return The bundle.
	 */
	@Override
	public Bundle getSource() {
		// This narrows EventObject's Object return type to Bundle. It throws as well, so the
		// source stored by EventObject is never returned.
		throw new RuntimeException(BundleEvent.class.getName()
				+ " was loaded by "
				+ BundleEvent.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}
}
