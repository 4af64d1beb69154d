package com.taobao.pandora.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class IOUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void ensureClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * @return the properties at the URL, or null for a null URL
     */
    public static Properties readProperties(URL url) throws IOException {
        if (url == null) {
            return null;
        }
        Properties properties = new Properties();
        InputStream inputStream = url.openStream();
        try {
            properties.load(inputStream);
        } finally {
            ensureClose(inputStream);
        }
        return properties;
    }
}
