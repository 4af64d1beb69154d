/*
 * Rewrites single-level jar URLs to plain file URLs and copies all other URLs unchanged. For
 * example, jar:file:/a/b.jar!/ becomes file:/a/b.jar, while a URL that contains two "!/"
 * separators stays as it is.
 */
package com.taobao.pandora.boot.loader.util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils {

  public static URL[] convertJarURLtoFileURL(URL[] urls) throws MalformedURLException {
    URL[] newUrls = new URL[urls.length];
    for (int i = 0; i < urls.length; i++) {
      String urlStr = urls[i].toString();
      if (urlStr.startsWith("jar:file:") && urlStr.endsWith("!/")
          && StringUtils.countMatches(urlStr, "!/") == 1) {
        newUrls[i] = new URL(urlStr.substring("jar:".length(), urlStr.length() - "!/".length()));
      } else {
        newUrls[i] = urls[i];
      }
    }
    return newUrls;
  }
}
