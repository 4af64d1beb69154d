/*
 * Declares a service description with a name, a version and a map of string-keyed properties, plus
 * equals, hashCode and toString. However, every constructor and method throws a RuntimeException
 * naming this class and its loader. No field backs any accessor, so nothing is stored between
 * calls and no setter affects a later getter. Whichever member is touched first fails with the
 * same message.
 */
package com.taobao.pandora.framework.api;

import java.util.Map;

public class ServiceMetadata {

	/**
	 * This is the only constructor and it throws, so neither direct construction nor a subclass,
	 * whose constructor must call this one, produces an instance.
	 */
	public ServiceMetadata() {
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Retrieve service name.
	 * 
	 * @return Service name.
	 */
	public String getName() {
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Set service name.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		// The argument is ignored, so a null or empty name leads to the same exception.
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Retrieve service version.
	 * 
	 * @return Service version.
	 */
	public String getVersion() {
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Set service version.
	 * 
	 * @param version
	 */
	public void setVersion(String version) {
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}
	
	/**
	 * Get service property value
	 * 
	 * @param key
	 */
	public Object getProperty(String key) {
		// No lookup takes place, so a missing key, a null key and a present key all end in the
		// same exception rather than a null result.
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Set service property value
	 * 
	 * @param key
	 */
	public Object setProperty(String key, Object value) {
		// Declared to return an Object, but it never returns, so no value comes back for any key
		// or value pair.
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Get service propeties
	 */
	public Map<String, Object> getProperties() {
		// No map is built or returned, so callers cannot rely on getting an empty map for a
		// service without properties.
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	@Override
	public int hashCode() {
		// hashCode and equals are both overridden to throw, so an instance used as a key in a
		// HashMap or HashSet would fail on insertion or lookup.
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	@Override
	public boolean equals(Object other) {
		// The argument is not compared, so even equals(this) and equals(null) throw instead of
		// returning a boolean.
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	@Override
	public String toString() {
		// Because toString throws, string concatenation or logging of an instance would raise this
		// exception too.
		throw new RuntimeException(ServiceMetadata.class.getName()
				+ " was loaded by "
				+ ServiceMetadata.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

}
