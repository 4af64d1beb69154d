/*
 * Swaps the current thread's context class loader: push installs the given loader and returns the
 * previous one, which pop later restores.
 */
package com.taobao.pandora.common;

public class ContextLoaderUtils {

	public static ClassLoader pushContextClassLoader(ClassLoader currentLoader) {
		ClassLoader tccl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(currentLoader);
		return tccl;
	}

	/**
	 * Sets whatever loader it is given, so pass it the value that push returned.
	 */
	public static void popContextClassLoader(ClassLoader currentLoader) {
		Thread.currentThread().setContextClassLoader(currentLoader);
	}

}
