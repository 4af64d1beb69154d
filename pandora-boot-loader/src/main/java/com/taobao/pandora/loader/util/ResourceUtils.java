/*
 * Turns "file:" URLs into File objects and rejects every other protocol with
 * FileNotFoundException.
 */
package com.taobao.pandora.loader.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceUtils {

    public static boolean isFileURL(URL url) {
        return url != null && "file".equals(url.getProtocol());
    }

    /**
     * @throws FileNotFoundException when the URL is no "file:" URL
     */
    public static File getFile(URL url) throws FileNotFoundException {
        if (!isFileURL(url)) {
            throw new FileNotFoundException(url + " cannot be resolved to a file");
        }
        try {
            // Going through the URI decodes escapes such as "%20"; a URL that is not a valid URI
            // falls back to its raw, undecoded path.
            return new File(url.toURI().getSchemeSpecificPart());
        } catch (URISyntaxException e) {
            return new File(url.getFile());
        }
    }
}
