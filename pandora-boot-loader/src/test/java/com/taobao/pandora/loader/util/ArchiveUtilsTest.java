/*
 * Builds jars in memory and checks which Archive ArchiveUtils.createArchiveFromUrl returns for
 * four kinds of URL: a plain file URL, a URL into an entry, a URL into a nested jar, and a folder
 * followed by "!/". It then reads a resource through each archive. The static jar helper writes
 * every entry stored and is also used by other tests.
 */
package com.taobao.pandora.loader.util;

import static org.junit.Assert.assertEquals;

import com.taobao.pandora.loader.archive.Archive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A sar jar holding lib/inner.jar and the folder plugins/foo/: the archive of each kind of URL
     * and what is read through it.
     */
    @Test
    public void createsArchivesFromJarAndNestedUrls() throws Exception {
        // The inner jar's bytes become the content of the entry lib/inner.jar, so the outer file
        // holds a jar within a jar.
        byte[] inner = jar("com/x.properties", "x=inner");
        File sar = tmp.newFile("sar.jar");
        FileOutputStream out = new FileOutputStream(sar);
        // Arguments go in name/content pairs; the folder entry plugins/foo/ has empty content.
        out.write(jar("lib/inner.jar", inner, "plugins/foo/", "", "plugins/foo/conf/priority.properties",
            "priority=1"));
        out.close();
        // root is the jar: URL of the outer file ending in "!/", and every expected URL below
        // starts with it.
        String root = "jar:" + sar.toURI() + "!/";

        Archive jar = ArchiveUtils.createArchiveFromUrl(sar.toURI().toURL());
        // Only entries under lib/ are opened as nested archives, so libs holds just inner.jar at
        // index 0.
        List<Archive> libs = jar.getNestedArchives(new Archive.EntryFilter() {
            public boolean matches(Archive.Entry entry) {
                return entry.getName().startsWith("lib/");
            }
        });
        assertEquals(root + "lib/inner.jar!/", libs.get(0).getUrl().toString());
        assertEquals("x=inner", read(libs.get(0).getResource("com/x.properties")));

        // A URL pointing into an ordinary entry of the outer jar yields the outer jar's own
        // archive, whose URL is root.
        assertEquals(root, ArchiveUtils.createArchiveFromUrl(new URL(root + "plugins/foo/conf/priority.properties"))
            .getUrl().toString());
        // With two "!/" separators the archive is the nested jar, and resource names are then
        // resolved from that jar's root.
        Archive nested = ArchiveUtils.createArchiveFromUrl(new URL(root + "lib/inner.jar!/com/x.properties"));
        assertEquals("x=inner", read(nested.getResource("com/x.properties")));
        // A folder named before "!/" becomes an archive root, so conf/priority.properties resolves
        // under plugins/foo/.
        Archive folder = ArchiveUtils.createArchiveFromUrl(new URL(root + "plugins/foo!/"));
        assertEquals("priority=1", read(folder.getResource("conf/priority.properties")));
    }

    /**
     * A jar of the given entries, each a name then String or byte[] content, stored; SarLauncherTest
     * builds its jars here too.
     */
    public static byte[] jar(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes);
        // Arguments are read in pairs. An odd count throws ArrayIndexOutOfBoundsException at
        // entries[i + 1], and content that is neither String nor byte[] throws ClassCastException.
        for (int i = 0; i < entries.length; i += 2) {
            Object content = entries[i + 1];
            // Strings are encoded with the platform default charset.
            byte[] data = content instanceof String ? ((String) content).getBytes() : (byte[]) content;
            // nested jars are read in place, so they are stored without compression
            JarEntry entry = new JarEntry((String) entries[i]);
            // A stored entry needs its size and CRC set before putNextEntry, or JarOutputStream
            // throws a ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            jar.putNextEntry(entry);
            jar.write(data);
        }
        // close writes the jar's central directory, so the bytes are taken only after it.
        jar.close();
        return bytes.toByteArray();
    }

    private static String read(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            // Only the first line of the resource is returned, which is enough for the one-line
            // properties used here.
            return new Scanner(in).nextLine();
        } finally {
            in.close();
        }
    }
}
