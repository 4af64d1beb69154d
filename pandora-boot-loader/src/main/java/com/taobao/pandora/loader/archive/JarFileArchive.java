package com.taobao.pandora.loader.archive;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.boot.loader.jar.JarFile;

/**
 * A jar, or a jar (or folder) nested in a jar, read through spring-boot-loader's {@link JarFile}.
 */
public class JarFileArchive extends Archive {

    private final JarFile jarFile;

    /**
     * Set for a jar opened from a file: its file URL; a nested jar answers its "jar:...!/" URL.
     */
    private URL           url;

    public JarFileArchive(File file) throws IOException {
        this(new JarFile(file));
        this.url = file.toURI().toURL();
    }

    public JarFileArchive(JarFile jarFile) {
        super(new org.springframework.boot.loader.archive.JarFileArchive(jarFile));
        this.jarFile = jarFile;
    }

    public java.util.jar.JarFile getJarFile() {
        return jarFile;
    }

    @Override
    public URL getUrl() throws MalformedURLException {
        return url != null ? url : jarFile.getUrl();
    }

    @Override
    public URL getResource(String name) {
        if (jarFile.getEntry(name) == null) {
            return null;
        }
        try {
            return new URL(jarFile.getUrl(), name);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    protected Archive getNestedArchive(String entryName) throws IOException {
        return new JarFileArchive(jarFile.getNestedJarFile(jarFile.getJarEntry(entryName)));
    }

    @Override
    public String toString() {
        return url != null ? url.toString() : super.toString();
    }
}
