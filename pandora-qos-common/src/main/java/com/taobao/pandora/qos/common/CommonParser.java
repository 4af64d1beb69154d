/*
 * Loads a properties resource whose pandolets key lists names separated by commas, and splits the
 * other keys into one Properties per name, each holding the keys under that name's prefix with the
 * prefix removed.
 */
package com.taobao.pandora.qos.common;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CommonParser {
	
	private static final String DEFAULT_SPLIT = "\\s*,\\s*";

	public static Map<String, Properties> parsePandoletConfigs(URL config){
		if(config==null){
			return Collections.emptyMap();
		}
		InputStream inputStream = null;
		Properties props = new Properties();	
		try{
			inputStream = config.openStream();
			props.load(inputStream);
		}catch(Exception e){
			// Any failure to open or read the resource yields an empty map, as a null URL does.
			return Collections.emptyMap();
		}finally{
			if(inputStream!=null){
				try{
					inputStream.close();
				}catch(Exception e){
					//ignore
				}
			}
		}
		Map<String, Properties> result=new HashMap<String, Properties>();
	    // A missing key splits into one empty name, which then gathers the keys that start with a
	    // dot.
	    String[] pandolets = props.getProperty("pandolets","").split(DEFAULT_SPLIT);
		for(String pandolet:pandolets){			
			Properties pps = filterProperties(props, pandolet);
			result.put(pandolet, pps);
		}
		return result;
	}
	
    private static Properties filterProperties(Properties properties, String prefix){
        Enumeration<String> e = (Enumeration<String>)properties.propertyNames();
        Properties filteredProperties = new Properties();
        if(!e.hasMoreElements()) return filteredProperties;
        while(e.hasMoreElements()){
            String key = e.nextElement();
            if(key.startsWith(prefix+".")){
            	// With prefix a, the key a.port is stored as port.
            	filteredProperties.put(key.substring((prefix+".").length()) , properties.getProperty(key));
            }
        }
        return filteredProperties;
    }

}
