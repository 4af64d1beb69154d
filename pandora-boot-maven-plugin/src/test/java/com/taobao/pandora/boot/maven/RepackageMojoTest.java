/*
 * Runs RepackageMojo on jars built in a temporary folder. They are an app jar, an ordinary
 * library, a sar, a plugin jar carrying the guide entry, a jar of the plugin group without it, and
 * a loader jar holding only SarLauncher.class. The tests check the repackaged jar's manifest and
 * entries, the plugin version check, the exclude filter with a listed plugin, and SarArtifact's
 * default version.
 */
package com.taobao.pandora.boot.maven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.taobao.pandora.boot.maven.sar.PandoraMavenHelper;
import com.taobao.pandora.boot.maven.sar.SarArtifact;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.artifact.filter.collection.FilterArtifacts;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepackageMojoTest {

    /**
     * In these tests qos carries this entry and is left out of BOOT-INF/lib, while util, in the
     * same group, lacks it and is kept.
     */
    private static final String GUIDE = "com/taobao/pandora/plugin.guide.properties";

    @Rule
    public TemporaryFolder      tmp   = new TemporaryFolder();

    private RepackageMojo       mojo  = new RepackageMojo();

    /**
     * noMarker shares the plugin group with plugin but lacks GUIDE, which shows the group alone
     * does not exclude a jar.
     */
    private Artifact            lib, sar, plugin, noMarker;

    @Before
    public void setUp() throws Exception {
        lib = artifact("org.example", "lib", "1.0", jar("lib-1.0.jar", "a.txt"));
        sar = artifact("com.taobao.pandora", "taobao-hsf.sar-all", "2.1.0", jar("sar.jar", "lib/x.jar"));
        plugin = artifact("com.taobao.pandora.plugin", "qos", "1.0", jar("qos-1.0.jar", GUIDE));
        noMarker = artifact("com.taobao.pandora.plugin", "util", "1.0", jar("util-1.0.jar", "b.txt"));
        // The mojo's fields are package-private, so a hand-filled MavenProject replaces Maven's
        // injection.
        mojo.project = new MavenProject();
        mojo.project.setArtifact(artifact("org.example", "app", "1.0", jar("app.jar", "com/example/App.class")));
        // A LinkedHashSet gives a fixed order. The loader artifact is needed only by findLoader,
        // so no field holds it.
        mojo.project.setArtifacts(new LinkedHashSet<Artifact>(Arrays.asList(lib, sar, plugin, noMarker,
            artifact("com.taobao.pandora", "pandora-boot-loader", "2.1.0",
                jar("loader.jar", "com/taobao/pandora/boot/loader/SarLauncher.class")))));
        // Set explicitly, so the Repackager does not have to search app.jar's single, empty class
        // entry for a main method.
        mojo.mainClass = "com.example.App";
    }

    @Test
    public void repackagesWithoutSarAndPluginJars() throws Exception {
        // The descriptor's version equals the loader's 2.1.0 and the check passes;
        // failsWhenPluginIsOlderThanLoader gives 2.0.9 instead.
        mojo.setPluginContext(Collections.singletonMap("pluginDescriptor", descriptor("2.1.0")));
        mojo.execute();
        // The Repackager rewrote the app artifact's file, so the result is read from that same
        // path.
        JarFile jar = new JarFile(mojo.project.getArtifact().getFile());
        assertEquals("com.taobao.pandora.boot.loader.SarLauncher", jar.getManifest().getMainAttributes().getValue("Main-Class"));
        assertEquals("com.example.App", jar.getManifest().getMainAttributes().getValue("Start-Class"));
        assertNotNull(jar.getEntry("com/taobao/pandora/boot/loader/SarLauncher.class"));
        // This class comes from Spring Boot's writeLoaderClasses, not from the loader jar.
        assertNotNull(jar.getEntry("org/springframework/boot/loader/jar/JarFile.class"));
        assertNotNull(jar.getEntry("BOOT-INF/classes/com/example/App.class"));
        assertNotNull(jar.getEntry("BOOT-INF/lib/lib-1.0.jar"));
        // util is kept despite its plugin group because it lacks GUIDE, while the sar and qos are
        // left out.
        assertNotNull(jar.getEntry("BOOT-INF/lib/util-1.0.jar"));
        assertNull(jar.getEntry("BOOT-INF/lib/sar.jar"));
        assertNull(jar.getEntry("BOOT-INF/lib/qos-1.0.jar"));
        jar.close();
    }

    @Test(expected = IllegalStateException.class)
    public void failsWhenPluginIsOlderThanLoader() throws Exception {
        mojo.setPluginContext(Collections.singletonMap("pluginDescriptor", descriptor("2.0.9")));
        // 2.0.9 is older than the loader's 2.1.0, so execute throws before any jar is written.
        mojo.execute();
    }

    @Test
    public void listedPluginsStay() throws Exception {
        Include include = new Include();
        include.setGroupId("com.taobao.pandora.plugin");
        include.setArtifactId("qos");
        FilterArtifacts filters = new FilterArtifacts();
        // With qos listed, 4 of the 5 artifacts remain: lib, plugin, noMarker and the loader. Only
        // the sar is dropped.
        filters.setFilters(PandoraMavenHelper.sarExcludeFilter(mojo.project, Arrays.asList(include)));
        Set<Artifact> kept = filters.filter(mojo.project.getArtifacts());
        assertEquals(4, kept.size());
        assertEquals(false, kept.contains(sar));
    }

    @Test
    public void sarWithoutVersionPropertiesKeepsDefault() throws Exception {
        // The sar jar holds only lib/x.jar and no version properties, so SarArtifact keeps
        // DEFAULT.
        assertEquals("DEFAULT", new SarArtifact(sar.getFile()).getVersion());
    }

    private static PluginDescriptor descriptor(String version) {
        PluginDescriptor descriptor = new PluginDescriptor();
        descriptor.setVersion(version);
        return descriptor;
    }

    /**
     * A compile-scope jar artifact with no classifier. The file may be null, as
     * CheckSarVersionTest passes it.
     */
    static Artifact artifact(String groupId, String artifactId, String version, File file) {
        Artifact artifact = new DefaultArtifact(groupId, artifactId, version, "compile", "jar", null,
            new DefaultArtifactHandler("jar"));
        artifact.setFile(file);
        return artifact;
    }

    /**
     * Each jar holds one entry whose content is its own name in UTF-8. The file name alone decides
     * its BOOT-INF/lib path.
     */
    private File jar(String name, String entry) throws Exception {
        File file = new File(tmp.getRoot(), name);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry(entry));
        out.write(entry.getBytes("UTF-8"));
        out.close();
        return file;
    }
}
