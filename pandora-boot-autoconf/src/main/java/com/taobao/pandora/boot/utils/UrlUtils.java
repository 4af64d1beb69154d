/*
 * Turns a URL into a local File: a file URL yields its decoded URI path, a jar:file: URL yields
 * the text after that prefix minus any trailing "!/", and any other URL yields null.
 */
package com.taobao.pandora.boot.utils;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 
 * @ClassName UrlUtils
 * @Description Url工具类
 */
public class UrlUtils {

	/**
	 * 将URL转换为File
	 */
	public static File toFile(URL url) {
		try {
			if ("file".equals(url.getProtocol())) {
				// getSchemeSpecificPart decodes percent escapes, so %20 becomes a space.
				return new File(url.toURI().getSchemeSpecificPart());
			} else {
				String urlStr = url.toString();
				if (!urlStr.startsWith("jar:file:")) {
					return null;
				}
				urlStr = urlStr.substring("jar:file:".length());
				// For example, "jar:file:/a/b.jar!/" gives "/a/b.jar", while a URL naming an entry
				// inside the jar keeps its "!/entry" suffix.
				if (urlStr.endsWith("!/")) {
					urlStr = urlStr.substring(0, urlStr.length() - "!/".length());
				}
				return new File(urlStr);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Reached only when toURI rejects the URL.
		return null;
	}
}
