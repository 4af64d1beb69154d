/*
 * Mirrors the four usual Exception constructors, but each calls the no-argument superclass
 * constructor and then throws a RuntimeException naming this class and its loader. As a result, no
 * FrameworkException can be created.
 */
package com.taobao.pandora.framework.api;

public class FrameworkException extends Exception {

	public FrameworkException() {
		super();
		// Code that writes throw new FrameworkException(...) therefore throws this
		// RuntimeException instead, and a catch of FrameworkException does not handle it.
		throw new RuntimeException(FrameworkException.class.getName()
				+ " was loaded by "
				+ FrameworkException.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	public FrameworkException(String message, Throwable cause) {
		// The message and cause are never passed to the superclass, because the throw below ends
		// construction in every case.
		super();
		throw new RuntimeException(FrameworkException.class.getName()
				+ " was loaded by "
				+ FrameworkException.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	public FrameworkException(String message) {
		super();
		throw new RuntimeException(FrameworkException.class.getName()
				+ " was loaded by "
				+ FrameworkException.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	public FrameworkException(Throwable cause) {
		super();
		throw new RuntimeException(FrameworkException.class.getName()
				+ " was loaded by "
				+ FrameworkException.class.getClassLoader()
				+ ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}
}
