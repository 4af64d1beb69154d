/*
 * Tests SarLauncher on app jars written into a temporary folder. The first test checks which
 * nested entries become class path archives, and that the embedded sar is found yet left off the
 * class path. The second loads a class from a jar nested in the app jar, and checks that its
 * package version comes from that nested jar's manifest.
 */
package com.taobao.pandora.boot.loader;

import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.archive.JarFileArchive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.taobao.pandora.loader.util.ArchiveUtilsTest.jar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class SarLauncherTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void findsEmbeddedSarAndKeepsItOffTheClassPath() throws Exception {
        byte[] none = new byte[0];
        File app = temp.newFile("app.jar");
        FileOutputStream out = new FileOutputStream(app);
        out.write(jar("BOOT-INF/classes/", none, "BOOT-INF/lib/a.jar", jar("a.txt", none),
            "BOOT-INF/lib/taobao-hsf.sar-all-2.1.0.jar", jar("version.properties", "sar=2.1.0".getBytes("UTF-8"))));
        out.close();
        SarLauncher launcher = new SarLauncher(new JarFileArchive(app));

        List<Archive> classPath = launcher.getClassPathArchives();
        // Three candidates sit under BOOT-INF, yet only two archives come back, and index 1 is
        // a.jar, so the sar jar is kept out.
        assertEquals(2, classPath.size());
        assertEquals("jar:" + app.toURI().toURL() + "!/BOOT-INF/lib/a.jar!/", classPath.get(1).getUrl().toString());
        // The sar is still reachable through findEmbeddedSar, which finds version.properties
        // inside it.
        assertNotNull(SarLoaderUtils.findEmbeddedSar(launcher.getArchive()).getResource("version.properties"));
    }

    @Test
    public void classOfANestedJarHasItsJarsPackageVersion() throws Exception {
        InputStream in = Constants.class.getResourceAsStream("Constants.class");
        ByteArrayOutputStream clazz = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            clazz.write(b);
        }
        in.close();
        File app = temp.newFile("app.jar");
        FileOutputStream out = new FileOutputStream(app);
        out.write(jar("BOOT-INF/lib/a.jar", jar("META-INF/MANIFEST.MF",
            "Manifest-Version: 1.0\r\nImplementation-Version: 9.9\r\n".getBytes("UTF-8"),
            "com/taobao/pandora/boot/loader/Constants.class", clazz.toByteArray())));
        out.close();
        // The nested "jar:...!/...!/" URL given to the class loader can only be opened once this
        // handler is registered.
        com.taobao.pandora.loader.jar.JarFile.registerUrlProtocolHandler();
        List<Archive> classPath = new SarLauncher(new JarFileArchive(app)).getClassPathArchives();
        // The parent is the system loader's parent, so Constants cannot come from the test class
        // path and must be defined from the nested jar; assertSame checks exactly that.
        LaunchedURLClassLoader loader = new LaunchedURLClassLoader(new java.net.URL[] { classPath.get(0).getUrl() },
            ClassLoader.getSystemClassLoader().getParent());
        Class<?> loaded = loader.loadClass(Constants.class.getName());
        assertSame(loader, loaded.getClassLoader());
        // "9.9" can only come from the manifest inside the nested a.jar, not from the loader's own
        // build.
        assertEquals("9.9", loaded.getPackage().getImplementationVersion());
    }
}
