package com.taobao.pandora.loader.util;

import java.net.URL;

public class UrlUtils {

    /**
     * "conf" and "a.properties" give "conf/a.properties".
     */
    public static String appendSegmentToPath(String path, String segment) {
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (segment.startsWith("/")) {
            segment = segment.substring(1);
        }
        return path + "/" + segment;
    }

    /**
     * The last name of the URL's path: "jar:file:/a.jar!/BOOT-INF/lib/b.jar!/" gives "b.jar",
     * "jar:file:/a.jar!/BOOT-INF/classes!/" gives "classes", "file:/a/b/" gives "b".
     */
    public static String getSuffixFileName(URL url) {
        String path = url.toExternalForm();
        if (path.endsWith("!/")) {
            path = path.substring(0, path.length() - 2);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
