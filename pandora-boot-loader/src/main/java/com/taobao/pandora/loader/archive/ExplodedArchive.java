/*
 * Backs an archive with a folder on disk. Listing entries is left to spring-boot-loader's folder
 * archive, while resources and nested archives are resolved directly against root as files.
 */
package com.taobao.pandora.loader.archive;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A folder; its nested folders are exploded archives and its nested files jars.
 */
public class ExplodedArchive extends Archive {

    private final File root;

    public ExplodedArchive(File root) {
        super(new org.springframework.boot.loader.archive.ExplodedArchive(root));
        this.root = root;
    }

    /**
     * The name is taken as a path under root; a file that does not exist, or whose path cannot
     * form a URL, gives null.
     */
    @Override
    public URL getResource(String name) {
        File file = new File(root, name);
        try {
            return file.exists() ? file.toURI().toURL() : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The entry is checked on disk, so a nested folder stays exploded and anything else is opened
     * as a jar.
     */
    @Override
    protected Archive getNestedArchive(String entryName) throws IOException {
        File file = new File(root, entryName);
        return file.isDirectory() ? new ExplodedArchive(file) : new JarFileArchive(file);
    }
}
