/*
 * Static helpers that wrap commons-lang StringUtils for blank defaults and right padding, plus a
 * check for a null or empty byte array and a reader that loads a whole file.
 */
package com.taobao.pandora.qos.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

public class PandoraQosUtils {

    public static String defaultIfBlank(String str, String defaultStr) {
        // Blank means null, empty or whitespace only, so "  " also yields defaultStr.
        return StringUtils.isBlank(str) ? defaultStr : str;
    }

    public static boolean isBlankArray(byte[] array) {
        return array == null || array.length == 0;
    }

    public static String rightPad(String str, int size) {
        // Pads with spaces up to size. A longer string comes back unchanged, so "abc" with size 2
        // stays "abc".
        return StringUtils.rightPad(str, size);
    }

    public static String rightPad(String str, int size, String padStr) {
        return StringUtils.rightPad(str, size, padStr);
    }

    /**
     * Reads a whole file as text in the platform charset.
     */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the file length taken before opening.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            // One read may return fewer bytes than asked, so off advances until the buffer is full
            // or read reports no more bytes.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        return new String(data);
    }
}
