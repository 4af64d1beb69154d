/*
 * Checks that the container deploys, starts and stops plugins from a sar folder built at test
 * time, and that it leaves out plugins that are disabled, refused by an initializer or missing a
 * priority file. Each test builds the sar with sar and plugin, packing the TestPlugin classes into
 * one jar with pluginJar. Then start loads PandoraContainer by name into a fresh loader and drives
 * it by reflection through call. The exported Probe class is also used only by reflection, and its
 * static EVENTS list records the lifecycle callbacks. System properties set for a test are cleared
 * after it.
 */
package com.taobao.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.pandora.api.service.pandolet.PandoletConstants;
import com.taobao.pandora.testplugin.TestPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the container as the boot loader does (SarLoaderUtils.getClassCache): by reflection, in a
 * class loader over the container's jars whose parent is the platform loader, on a sar with test
 * plugins.
 */
public class PandoraContainerTest {

    /**
     * Prefix of the nested classes' binary names, so P + "Probe" names TestPlugin$Probe as the
     * plugin conf files and the exported-class map spell it.
     */
    private static final String P = TestPlugin.class.getName() + "$";

    /**
     * A new folder for each test, deleted after it, so each test can create a sar folder of the
     * same name.
     */
    @Rule
    public TemporaryFolder      tmp = new TemporaryFolder();

    @Before
    public void disablePlugin() {
        // Set before each test and cleared in clearProperties, so the value does not carry over to
        // later tests in the same JVM.
        System.setProperty("pandora.plugin.disabled.enabled", "false");
    }

    @After
    public void clearProperties() {
        System.clearProperty("pandora.plugin.disabled.enabled");
        // Only lazyExportStillServesTheExportedClass sets this one, but it is cleared after every
        // test.
        System.clearProperty("pandora.lazyExport.enabled");
    }

    @Test
    public void deploysStartsAndStopsPlugins() throws Exception {
        // A sar without conf/export.index for the probe plugin.
        Object container = start(sar(false));
        Map<String, Class<?>> exported = call(container, "getExportedClasses");
        // Extra is exported only by the three plugins that must not be deployed, so its absence
        // shows that none of them was deployed.
        assertFalse(exported.containsKey(P + "Extra"));
        Class<?> probe = exported.get(P + "Probe");
        // Read by reflection on the exported class, which belongs to the container's side and not
        // to the test's own class path.
        List<String> events = (List<String>) probe.getField("EVENTS").get(null);
        // Only init then start, in that order; stop has not been called yet.
        assertEquals(Arrays.asList("init", "start"), events);
        // ask goes through the container's PandoletService to the echo pandolet's hello method:
        // "hello " + "you".
        assertEquals("hello you", probe.getMethod("ask", String.class).invoke(null, "you"));
        // an array of a type the response cannot hold is a failure
        assertEquals(PandoletConstants.RESPONSE_EXEC_ERROR_CODE, probe.getMethod("statusOf", String.class).invoke(null, "pair"));
        // an imported package comes from the application's loader
        assertEquals(getClass(), probe.getMethod("load", String.class).invoke(null, getClass().getName()));

        // Registers the test's loader under the application name "demo" before sending an event
        // for that application.
        call(container, "appendAppLoader", "demo", getClass().getClassLoader());
        call(container, "notifyApplicationEvent", "demo", "after_start");
        // ProbeListener records each event by its simple class name.
        assertTrue(events.contains("AfterApplicationStartEvent"));

        call(container, "stop");
        // The stop callback may not have run when stop returns, so this waits up to 50 × 100 ms =
        // 5 s for it.
        for (int i = 0; i < 50 && !events.contains("stop"); i++) {
            Thread.sleep(100);
        }
        assertTrue(events.contains("stop"));
    }

    @Test
    public void lazyExportStillServesTheExportedClass() throws Exception {
        // Set before start and before the sar is built with conf/export.index naming Probe.
        System.setProperty("pandora.lazyExport.enabled", "true");
        Object container = start(sar(true));
        Map<String, Class<?>> exported = call(container, "getExportedClasses");
        Class<?> probe = exported.get(P + "Probe");
        // With lazy export, the class named in export.index is still exported and its pandolet
        // call still works.
        assertEquals("hello lazy", probe.getMethod("ask", String.class).invoke(null, "lazy"));
        call(container, "stop");
    }

    /**
     * Builds a URLClassLoader over the JVM class path minus test-classes and the junit and
     * hamcrest entries. Its parent is the system loader's parent, so the container's classes load
     * anew instead of being shared with the test's loader, and the test plugin classes are not on
     * it.
     */
    private Object start(File sar) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!path.endsWith("test-classes") && !path.contains("junit") && !path.contains("hamcrest")) {
                urls.add(new File(path).toURI().toURL());
            }
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), ClassLoader
            .getSystemClassLoader().getParent());
        // A distinct PandoraContainer class from the new loader, so it can only be used by
        // reflection.
        Class<?> type = loader.loadClass(PandoraContainer.class.getName());
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // The context loader is the new loader for construction and start, and the finally block
        // restores it even when start throws.
        Thread.currentThread().setContextClassLoader(loader);
        try {
            // Arguments: the sar folder's URL, an empty URL array and the test's own loader as the
            // ClassLoader argument.
            Object container = type.getConstructor(URL.class, URL[].class, ClassLoader.class).newInstance(
                sar.toURI().toURL(), new URL[0], getClass().getClassLoader());
            call(container, "start");
            return container;
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    /**
     * Takes the first public method whose name and argument count match, ignoring parameter types.
     * A void method yields null, and no match throws NoSuchMethodException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T call(Object target, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return (T) method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * A sar with the plugin "probe" and three plugins that must not be deployed: one disabled by
     * a system property, one whose Initializer refuses and one without conf/priority.properties.
     */
    private File sar(boolean exportIndex) throws IOException {
        // Root of the sar: version.properties and log.properties here, each plugin under
        // plugins/<name>.
        File sar = tmp.newFolder("taobao-hsf.sar");
        write(new File(sar, "version.properties"), "sar=1.0\npandora=2.1.0\n".getBytes());
        write(new File(sar, "log.properties"), "com.taobao.pandora.logLevel=INFO\n".getBytes());
        // Built once and copied into the lib/ of all four plugins.
        byte[] jar = pluginJar();
        // The import setting names this test class, so Probe.load can reach it through the
        // plugin's loader.
        plugin(sar, "probe", jar, "priority:priority=1", "service:service=" + P + "ProbeService",
            "export:classes=" + P + "Probe", "listener:listeners=" + P + "ProbeListener",
            "pandolets:pandolets=" + P + "EchoPandolet", "import:import.packages=" + getClass().getName());
        // Only the lazy-export test writes the index, listing Probe alone.
        if (exportIndex) {
            write(new File(sar, "plugins/probe/conf/export.index"), (P + "Probe\n").getBytes());
        }
        plugin(sar, "disabled", jar, "priority:priority=2", "service:service=" + P + "ProbeService",
            "export:classes=" + P + "Extra");
        plugin(sar, "refused", jar, "priority:priority=3", "service:service=" + P + "ProbeService",
            "export:classes=" + P + "Extra", "initializer:initializer=" + P + "Refuser");
        // No "priority:" setting, so this plugin has no conf/priority.properties.
        plugin(sar, "nopriority", jar, "service:service=" + P + "ProbeService", "export:classes=" + P + "Extra");
        return sar;
    }

    /**
     * Each setting "name:key=value" goes to conf/name.properties.
     */
    private static void plugin(File sar, String name, byte[] jar, String... settings) throws IOException {
        // Layout of a plugin: version.properties, lib/test-plugin.jar and one
        // conf/<name>.properties per setting.
        File plugin = new File(sar, "plugins/" + name);
        write(new File(plugin, "version.properties"), "version=1.0\n".getBytes());
        write(new File(plugin, "lib/test-plugin.jar"), jar);
        for (String setting : settings) {
            // Splits at the first colon: "priority:priority=1" writes conf/priority.properties
            // containing "priority=1". A setting without a colon makes substring(0, -1) throw
            // StringIndexOutOfBoundsException.
            int colon = setting.indexOf(':');
            write(new File(plugin, "conf/" + setting.substring(0, colon) + ".properties"), setting.substring(
                colon + 1).getBytes());
        }
    }

    private static byte[] pluginJar() throws IOException {
        // The folder of TestPlugin.class, which also holds its nested class files, read as plain
        // files on disk.
        File dir = new File(TestPlugin.class.getResource("TestPlugin.class").getPath()).getParentFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes);
        for (File file : dir.listFiles()) {
            // Each file is put under the package path so the classes load by their names from the
            // jar.
            jar.putNextEntry(new JarEntry("com/taobao/pandora/testplugin/" + file.getName()));
            jar.write(Files.readAllBytes(file.toPath()));
        }
        // Closing writes the jar's central directory before the bytes are taken.
        jar.close();
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] content) throws IOException {
        // Creates missing parent folders such as conf/ and lib/ first.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }
}
