package com.taobao.pandora.loader.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarEntry;

import org.springframework.boot.loader.jar.JarFile;

import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.archive.ExplodedArchive;
import com.taobao.pandora.loader.archive.JarFileArchive;

public class ArchiveUtils {

    private static final String JAR_PREFIX = "jar:";
    private static final String SEPARATOR  = "!/";

    /**
     * A "file:" URL gives the folder or the jar it names. A "jar:" URL gives the innermost jar
     * (or folder in a jar) it names: "jar:file:/a.jar!/", "jar:file:/a.jar!/lib/b.jar!/", and a
     * resource in a jar such as "jar:file:/a.jar!/com/x.properties", which gives a.jar's root.
     */
    public static Archive createArchiveFromUrl(URL url) throws IOException {
        String spec = url.toExternalForm();
        if (!spec.startsWith(JAR_PREFIX)) {
            File file = ResourceUtils.getFile(url);
            return file.isDirectory() ? new ExplodedArchive(file) : new JarFileArchive(file);
        }
        String[] parts = spec.substring(JAR_PREFIX.length()).split(SEPARATOR, -1);
        JarFile jarFile = new JarFile(ResourceUtils.getFile(new URL(parts[0])));
        // The part after the last "!/" is a path inside the innermost jar.
        for (int i = 1; i < parts.length - 1; i++) {
            JarEntry entry = jarFile.getJarEntry(parts[i]);
            if (entry == null) {
                throw new FileNotFoundException(parts[i] + " not found in " + jarFile.getUrl());
            }
            jarFile = jarFile.getNestedJarFile(entry);
        }
        return new JarFileArchive(jarFile);
    }
}
