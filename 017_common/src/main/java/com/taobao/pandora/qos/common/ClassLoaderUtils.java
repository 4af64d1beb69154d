package com.taobao.pandora.qos.common;

import java.lang.reflect.Method;
import java.net.URL;

public class ClassLoaderUtils {

	/**
	 * Returns null on null input, when no findResource(String) is found, or on any failure,
	 * including a non-URL result.
	 */
	public static final URL findResource(String resourceName, ClassLoader classLoader){
		if(resourceName==null || classLoader==null){
			return null;
		}
		try {
			Method method = null;
			try{
				// Looks only on the loader's own class first, since a protected override is
				// invisible to getMethod.
				method = classLoader.getClass().getDeclaredMethod("findResource", String.class);
			}catch(Exception e){
				//ignore
			}
			if(method==null){
				try{
					method = classLoader.getClass().getMethod("findResource", String.class);
				}catch(Exception e){
					//ignore
				}
			}
			if(method==null){
				return null;
			}
			// Required because ClassLoader declares findResource protected.
			method.setAccessible(true);
			Object obj = method.invoke(classLoader, resourceName);
			return obj==null?null:(URL)obj;
		} catch (Exception e) {
			return null;
		}
	}
}
