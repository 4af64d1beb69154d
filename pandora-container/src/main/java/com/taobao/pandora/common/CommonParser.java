/*
 * Reads single keys from properties-format URLs. parseProperties opens and loads the whole file on
 * every call and returns null for null arguments or an I/O failure. splitProperties builds on it
 * and splits a value into a list on commas, ignoring the whitespace around them. The named parse
 * methods only bind a fixed key to one of these two. parsePandoletConfigs loads a file once and
 * groups prefixed keys under each listed name.
 */
package com.taobao.pandora.common;

import com.taobao.middleware.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Pandora的配置解析类
 */
public class CommonParser {
    public final static String LOG_PROPERTIES        = "log.properties";
    public final static String LOG_LEVEL_KEY         = "com.taobao.pandora.logLevel";

    private static final Logger log = LoggerInit.getLogger();
    /**
     * The regex eats the whitespace around each comma, so "a , b,c" splits into [a, b, c].
     */
    private static final String DEFAULT_SPLIT        = "\\s*,\\s*";

    public static String parseLoggingLevel(URL url) {
        return parseProperties(url, LOG_LEVEL_KEY);
    }

    public static String parseVersion(URL props) {
        return parseProperties(props, "version");
    }

    /**
     * Boolean.parseBoolean gives false for null or any text other than "true" (case ignored), so a
     * missing key means false.
     */
    public static Boolean parseUseBizClassLoader(URL props) {
        String useBiz = parseProperties(props, "usebizclassloader");
        try {
            return Boolean.parseBoolean(useBiz);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A missing or empty key throws, and a value that is not an int throws NumberFormatException.
     */
    public static int parsePriority(URL props) {
        String priority = parseProperties(props, "priority");
        if (StringUtils.isEmpty(priority)) {
            throw new RuntimeException("doesn't find key[priority] from " + props);
        }
        return Integer.parseInt(priority);
    }

    public static List<String> parseImportPackages(URL props) {
        return splitProperties(props, "import.packages");
    }

    public static List<String> parseImportResources(URL props) {
        return splitProperties(props, "import.resources");
    }

    public static List<String> parseExportClasses(URL props) {
        return splitProperties(props, "classes");
    }

    public static List<String> parseExportPackages(URL props) {
        return splitProperties(props, "package");
    }

    public static List<String> parseExportJars(URL props) {
        return splitProperties(props, "jar");
    }

    public static List<String> parseExportOptionalClasses(URL props) {
        return splitProperties(props, "optional.classes");
    }

    public static List<String> parseExportOptionalPackages(URL props) {
        return splitProperties(props, "optional.packages");
    }

    public static String parseService(URL props) {
        return parseProperties(props, "service");
    }

    public static String parseInitializer(URL props) {
        return parseProperties(props, "initializer");
    }

    public static List<String> parseLifecycleListeners(URL props) {
        return splitProperties(props, "listeners");
    }

    /**
     * Each call reopens and reloads the file, so reading three keys from one file reads it three
     * times.
     */
    public static String parseProperties(URL file, String keyName) {
        if (file == null || keyName == null) {
            return null;
        }
        Properties props = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = file.openStream();
            props.load(inputStream);
            return props.getProperty(keyName);
        } catch (IOException ex) {
            // I/O errors are logged only at debug level and return null, the same result as a
            // missing key.
            log.debug("CommonParser", ErrorCode.PARSE_CONFIG_ERROR.getCode(),
                "error happens when parse key" + keyName + "from file" + file, ex);
            return null;
        } finally {
            IOUtils.ensureClose(inputStream);
        }
    }

    static List<String> splitProperties(URL file, String keyName, String split) {
        if (file == null || keyName == null || split == null) {
            return Collections.emptyList();
        }

        String content = parseProperties(file, keyName);

        if (content == null) {
            return Collections.emptyList();
        }
        // Trimming first keeps outer spaces out of the first and last items; an empty value still
        // yields a one-element list holding "".
        content = content.trim();
        String[] array = content.split(split);
        // Arrays.asList gives a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList(array);

    }

    static List<String> splitProperties(URL file, String keyName) {
        return splitProperties(file, keyName, DEFAULT_SPLIT);
    }

    /**
     * Reads pandolets.properties: "pandolets" lists the pandolet classes, and "{class}.key"
     * is a config of that class. Returns an empty map for a null URL or when the file cannot be
     * read.
     */
    public static Map<String, Properties> parsePandoletConfigs(URL config) {
        if (config == null) {
            return Collections.emptyMap();
        }
        InputStream inputStream = null;
        Properties props = new Properties();
        try {
            inputStream = config.openStream();
            props.load(inputStream);
        } catch (Exception e) {
            return Collections.emptyMap();
        } finally {
            IOUtils.ensureClose(inputStream);
        }
        Map<String, Properties> result = new HashMap<String, Properties>();
        // A missing key yields one empty name.
        String[] pandolets = props.getProperty("pandolets", "").split(DEFAULT_SPLIT);
        for (String pandolet : pandolets) {
            // Duplicate names collapse into one map entry, and each name scans every key of the
            // file.
            result.put(pandolet, filterProperties(props, pandolet));
        }
        return result;
    }

    /**
     * Keeps only keys under prefix and strips it, so "a.port=1" with prefix "a" becomes "port=1".
     */
    private static Properties filterProperties(Properties properties, String prefix) {
        Enumeration<?> e = properties.propertyNames();
        Properties filteredProperties = new Properties();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // The dot is part of the match, so prefix "a" takes "a.port" but not "ab.port".
            if (key.startsWith(prefix + ".")) {
                filteredProperties.put(key.substring((prefix + ".").length()), properties.getProperty(key));
            }
        }
        return filteredProperties;
    }
}
