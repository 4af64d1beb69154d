package com.taobao.pandora.loader.archive;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

/**
 * An archive that can be launched or deployed: a jar, a jar nested in a jar, or a folder. The
 * reading is done by spring-boot-loader's archive of the same kind; nested archives are answered
 * as archives of this package.
 */
public abstract class Archive {

    protected final org.springframework.boot.loader.archive.Archive archive;

    protected Archive(org.springframework.boot.loader.archive.Archive archive) {
        this.archive = archive;
    }

    public URL getUrl() throws MalformedURLException {
        return archive.getUrl();
    }

    public Manifest getManifest() throws IOException {
        return archive.getManifest();
    }

    /**
     * The archives of the entries that the filter matches, in the order of the entries.
     */
    public List<Archive> getNestedArchives(EntryFilter filter) throws IOException {
        List<Archive> nestedArchives = new ArrayList<Archive>();
        for (final org.springframework.boot.loader.archive.Archive.Entry entry : archive) {
            Entry e = new Entry() {
                public boolean isDirectory() {
                    return entry.isDirectory();
                }

                public String getName() {
                    return entry.getName();
                }
            };
            if (filter.matches(e)) {
                nestedArchives.add(getNestedArchive(entry.getName()));
            }
        }
        return nestedArchives;
    }

    /**
     * @return the URL of the named entry, or null when the archive has no such entry
     */
    public abstract URL getResource(String name);

    protected abstract Archive getNestedArchive(String entryName) throws IOException;

    @Override
    public String toString() {
        return archive.toString();
    }

    /**
     * An entry of an archive; a folder's name ends with '/'.
     */
    public interface Entry {

        boolean isDirectory();

        String getName();
    }

    public interface EntryFilter {

        boolean matches(Entry entry);
    }
}
