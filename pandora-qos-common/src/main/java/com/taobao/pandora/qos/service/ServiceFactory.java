/*
 * Finds one implementation per interface through ServiceLoader with this class's loader and caches
 * it; null or non-interface arguments get null.
 */
package com.taobao.pandora.qos.service;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class ServiceFactory{

	private static Map<Class<?>, Object> cache = new HashMap<Class<?>, Object>();

	public static synchronized <T> T getService(Class<T> itfClazz) {
		T result = null;
		if (itfClazz != null && itfClazz.isInterface()) {
			result = (T) cache.get(itfClazz);
			if(result == null){
				ServiceLoader<T> serviceLoader = ServiceLoader.load(itfClazz, ServiceFactory.class.getClassLoader());
				// The first provider found wins; with none, next() throws NoSuchElementException
				// and nothing is cached.
				result = serviceLoader.iterator().next();
				cache.put(itfClazz, result);
			}
		}
		return result;
	}



}
