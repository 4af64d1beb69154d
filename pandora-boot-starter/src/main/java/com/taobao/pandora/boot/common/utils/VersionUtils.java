/*
 * Reads the pandora-boot-starter version from the Maven pom.properties resource on the classpath.
 * It returns null when that resource is absent, cannot be read, or has no version key.
 */
package com.taobao.pandora.boot.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionUtils {

    private static final String PANDORA_BOOT_STARTER_POM_PROPERTIES = "META-INF/maven/com.taobao.pandora/pandora-boot-starter/pom.properties";

    /**
     * Get pandora boot starter version.
     *
     * @return Pandora boot starter version.
     */
    public static String pandoraBootStarterVersion() {
        // The resource is looked up through the loader of VersionUtils itself, not the thread's
        // context loader.
        InputStream inputStream = VersionUtils.class.getClassLoader().getResourceAsStream(PANDORA_BOOT_STARTER_POM_PROPERTIES);
        if (inputStream != null) {
            try {
                Properties propreties = new Properties();
                propreties.load(inputStream);
                return propreties.getProperty("version");
            } catch (IOException e) {
                // ignore
            } finally {
                // Closing in finally releases the stream both after a successful load and after an
                // IOException.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return null;
    }
}
