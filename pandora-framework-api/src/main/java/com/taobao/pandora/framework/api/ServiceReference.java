/*
 * Declares a generic holder that pairs a service instance of type T with its ServiceMetadata, but
 * its constructor and all four accessors throw a RuntimeException naming this class and its
 * loader. No fields exist, so setMetadata and setService store nothing for getMetadata or
 * getService to return.
 */
package com.taobao.pandora.framework.api;

public class ServiceReference<T> {

	/**
	 * The no-argument constructor is the only one and it throws, so no reference of any T can be
	 * created, including through a subclass.
	 */
	public ServiceReference() {
		throw new RuntimeException(ServiceReference.class.getName()
				+ " was loaded by "
				+ ServiceReference.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Get Service property metadata
	 */
	public ServiceMetadata getMetadata() {
		throw new RuntimeException(ServiceReference.class.getName()
				+ " was loaded by "
				+ ServiceReference.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Set Service property metadata
	 * 
	 * @param metadata
	 */
	public void setMetadata(ServiceMetadata metadata) {
		throw new RuntimeException(ServiceReference.class.getName()
				+ " was loaded by "
				+ ServiceReference.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Get service instance
	 */
	public T getService() {
		// T is erased at run time, so this throws the same way whatever type the reference was
		// declared with.
		throw new RuntimeException(ServiceReference.class.getName()
				+ " was loaded by "
				+ ServiceReference.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Set service instance
	 * 
	 * @param service
	 */
	public void setService(T service) {
		// A null service argument is not checked; the throw happens first regardless.
		throw new RuntimeException(ServiceReference.class.getName()
				+ " was loaded by "
				+ ServiceReference.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

}
