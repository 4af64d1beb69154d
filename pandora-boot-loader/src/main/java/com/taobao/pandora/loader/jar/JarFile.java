package com.taobao.pandora.loader.jar;

/**
 * Nested jar support, from spring-boot-loader.
 */
public class JarFile {

    /**
     * Lets "jar:" URLs of jars nested in jars ("jar:file:/a.jar!/lib/b.jar!/") be opened.
     */
    public static void registerUrlProtocolHandler() {
        org.springframework.boot.loader.jar.JarFile.registerUrlProtocolHandler();
    }
}
