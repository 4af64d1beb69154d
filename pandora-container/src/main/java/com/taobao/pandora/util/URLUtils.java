/*
 * Maps each URL into a new array in the same order, turning jar URLs for a local jar's root into
 * file URLs and keeping the rest.
 */
package com.taobao.pandora.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 处理URL之间转换的工具类
 */
public class URLUtils {

    /**
     * 将形如: jar:file:/path/to/toolkit.jar!/ 的URL转成：
     * file:/path/to/toolkit.jar的URL
     * @throws MalformedURLException
     */
    public static URL[] convertJarURLtoFileURL(URL[] urls) throws MalformedURLException {
        URL[] convertedUrls = new URL[urls.length];
        
        for(int i = 0; i < urls.length; i++){
            String urlToConvertStr = urls[i].toString();
            // Exactly one "!/", at the end, is required, so nested URLs such as
            // jar:file:/a.jar!/b.jar!/ are kept.
            if(urlToConvertStr.startsWith("jar:file:") 
                    && urlToConvertStr.endsWith("!/") 
                    && StringUtils.countMatches(urlToConvertStr, "!/") == 1){
                // Example: jar:file:/x/t.jar!/ becomes file:/x/t.jar.
                convertedUrls[i] = new URL(urlToConvertStr.substring("jar:".length(), urlToConvertStr.length() - "!/".length()));
            }else{
                //不用进行转换，直接使用即可
                convertedUrls[i] = urls[i];
            }
        }
        
        return convertedUrls;
    }
}
