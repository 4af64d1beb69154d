/*
 * Reads the activator list of a bundle from conf/activator.properties under the bundle's directory
 * and returns each non-empty line, in file order, as one entry. The URI overload turns the URI
 * into a filesystem path and passes it to the string overload, which does the reading.
 */
package com.taobao.pandora.framework.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class BundleActivatorUtil {

    public static String[] parseActivator(String location) throws Exception {
        if (location == null || location.isEmpty()) {
            throw new IllegalArgumentException("[Pandora-Framework]Illegal bundle location.Can't empty.");
        }
        // For example, the location /b gives /b/conf/activator.properties where the separator is a
        // slash.
        String file = location + File.separator + "conf" + File.separator + "activator.properties";
        File activatorFile = new File(file);
        List<String> lines = new ArrayList<String>();
        
        // If the file does not exist, this is not an error, and an empty array is returned.
        if (activatorFile.exists()) {
            BufferedReader br = null;
            String line = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(activatorFile), "utf-8"));
                while ((line = br.readLine()) != null) {
                    // Only zero-length lines are skipped, so whitespace-only lines and comment
                    // lines are kept as entries.
                    if (line.isEmpty()) {
                        continue;
                    }
                    lines.add(line);
                }
            } catch (Throwable e) {
                // Any failure while opening or reading the file is wrapped, with the file path
                // added to the message.
                throw new Exception("[Pandora-Framework] Parse activator file: " + file + " error", e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        ;
                    }
                }
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    public static String[] parseActivator(URI uri) throws Exception {
        if (uri == null) {
            throw new IllegalArgumentException("[Pandora-Framework]Illegal bundle location.Can't empty.");
        }
        // new File(uri) throws IllegalArgumentException unless the URI is an absolute,
        // hierarchical file URI.
        File file = new File(uri);
        return parseActivator(file.getPath());
    }

    public static void main(String[] args) throws Exception {
        File file = new File("D:\\test.bundle");
        System.out.println(parseActivator(file.toURI())[0]);
    }
}
