/*
 * Tests how SarLoaderUtils locates a sar in two ways: at the folder or jar named by the
 * Constants.PANDORA_LOCATION system property, and among class path URLs by the guide file it
 * holds. The property is cleared after every test so that no location leaks into the next one.
 */
package com.taobao.pandora.boot.loader;

import com.taobao.pandora.loader.archive.Archive;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SarLoaderUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void clear() {
        System.clearProperty(Constants.PANDORA_LOCATION);
    }

    /**
     * Writes a jar with just the named entry, so each test controls which marker file the
     * candidate sar carries.
     */
    private File jar(String entry) throws Exception {
        File file = temp.newFile();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        out.putNextEntry(new JarEntry(entry));
        out.write("sar=1\n".getBytes("UTF-8"));
        out.close();
        return file;
    }

    private Archive external(File location) throws Exception {
        System.setProperty(Constants.PANDORA_LOCATION, location.getPath());
        return SarLoaderUtils.findExternalSar();
    }

    @Test
    public void findsExternalSarFolderOrJarAndNothingAtAMissingPath() throws Exception {
        File folder = temp.newFolder();
        new FileOutputStream(new File(folder, "version.properties")).close();
        assertNotNull(external(folder).getResource("version.properties"));
        assertNotNull(external(jar("version.properties")).getResource("version.properties"));
        // A location that does not exist yields null rather than an exception.
        assertNull(external(new File(folder, "missing.sar")));
    }

    @Test
    public void findsSarOnClassPathByItsGuide() throws Exception {
        File sar = jar("com/taobao/pandora/guide.properties");
        URL[] urls = { temp.newFolder().toURI().toURL(), sar.toURI().toURL() };
        // The jar is answered as a jar archive, hence the "jar:...!/" form of its URL; the plain
        // folder before it is passed over.
        assertEquals("jar:" + sar.toURI().toURL() + "!/", SarLoaderUtils.findFromClassPath(urls).getUrl().toString());
        // With only the folder, which holds no guide file, nothing is found.
        assertNull(SarLoaderUtils.findFromClassPath(new URL[] { urls[0] }));
    }
}
