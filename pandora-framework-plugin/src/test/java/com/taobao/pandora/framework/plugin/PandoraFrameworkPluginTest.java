/*
 * Deploys, once for the whole class, a sar holding the framework plugin and the QOS plugin. It
 * then drives two things: BundleApp, loaded alone into a LaunchedURLClassLoader whose class cache
 * is the container's exported-class map, and the QOS console over a socket. startContainer picks a
 * free port, sets system properties, builds the sar, giving each plugin its lib/ by splitting
 * class path entries with FRAMEWORK_LIB, and starts the container through QosConsoleTest. bundle
 * builds bundle folders, and console sends lines and reads each answer up to the next prompt. The
 * third test starts a second container with another host type and no QOS plugin.
 */
package com.taobao.pandora.framework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.taobao.pandora.qos.plugin.QosConsoleTest.classPath;
import static com.taobao.pandora.qos.plugin.QosConsoleTest.jar;
import static com.taobao.pandora.qos.plugin.QosConsoleTest.write;

import com.taobao.pandora.boot.loader.LaunchedURLClassLoader;
import com.taobao.pandora.qos.plugin.QosConsoleTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The framework plugin deployed in a container (started as the boot loader starts it) beside the
 * QOS plugin, each with its own lib/; the application in a loader that serves the exported
 * classes first.
 */
@SuppressWarnings("unchecked")
public class PandoraFrameworkPluginTest {

    /**
     * One folder for the whole class, since the container and its sar live across all tests; it is
     * deleted after the last one.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** class path entries that make the framework plugin's lib/ (the QOS plugin gets the others) */
    static final List<String>     FRAMEWORK_LIB = Arrays.asList("pandora-framework-plugin", "pandora-framework-util",
                                                    "logger", "logback", "slf4j", "commons-lang");

    static Object                 container;

    static int                    port;

    /**
     * BundleApp as loaded by the application loader, distinct from the test's own copy, so it is
     * used only by reflection.
     */
    static Class<?>               app;

    @BeforeClass
    public static void startContainer() throws Exception {
        // Binding port 0 yields a free port number; the socket is closed so the console can bind
        // that port.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // Set before the container starts and cleared in stopContainer.
        System.setProperty("pandora.qos.port", String.valueOf(port));
        System.setProperty("pandora.web.domain", "");
        container = start(sar("taobao-hsf.sar", true));
        File appDir = tmp.newFolder("app");
        // Only BundleApp.class is copied, so whatever else it needs must come from the class cache
        // or the platform loader.
        copyClass(BundleApp.class, appDir);
        LaunchedURLClassLoader loader = new LaunchedURLClassLoader(new URL[] { appDir.toURI().toURL() },
            ClassLoader.getSystemClassLoader().getParent());
        // The cache is set before loadClass, so BundleApp's framework types resolve to the classes
        // the container exports.
        loader.setClassCache((Map<String, Class<?>>) call(container, "getExportedClasses"));
        app = loader.loadClass(BundleApp.class.getName());
    }

    @AfterClass
    public static void stopContainer() throws Exception {
        call(container, "stop");
        System.clearProperty("pandora.qos.port");
        System.clearProperty("pandora.web.domain");
    }

    @Test
    public void applicationInstallsStartsAndUninstallsABundle() throws Exception {
        // Never created, so installing it must fail.
        File missing = new File(tmp.getRoot(), "nosuch.bundle");
        List<String> seen = (List<String>) app.getMethod("run", String.class, String.class).invoke(null,
            bundle("demo.bundle").getPath(), missing.getPath());
        // "id version state": right after installBundle the bundle is RESOLVED.
        assertEquals("demo.bundle 1.0 RESOLVED", seen.get(0));
        assertEquals("ACTIVE 1", seen.get(1));
        // the activator, registered as a service, is of the bundle's own loader
        assertEquals("hooks true", seen.get(2));
        // After unInstallBundle: STOPPED, no "test.hooks" service left and no bundle.
        assertEquals("STOPPED 0 0", seen.get(3));
        // The activator's toString, which the text must match exactly, hook names and order
        // included.
        assertEquals("[afterInstalled, beforeResovling, afterResolved, beforeStarting, afterStarted, "
                     + "beforeStopping, afterStopped]", seen.get(4));
        // The FrameworkException message for a folder that cannot be installed.
        assertEquals("[Pandora-Framework] Install bundle: " + missing.getPath() + " error!", seen.get(5));
        List<String> events = (List<String>) app.getField("EVENTS").get(null);
        // Listener events may arrive later, so this waits up to 150 × 100 ms = 15 s; the assertion
        // message shows what did arrive.
        for (int i = 0; i < 150 && !events.contains("INSTALLED demo.bundle"); i++) {
            Thread.sleep(100);
        }
        assertTrue(events.toString(), events.contains("INSTALLED demo.bundle"));
    }

    @Test
    public void consoleListsAndShowsBundles() throws Exception {
        File bundle = bundle("console.bundle");
        // install starts its own framework on the same container, then installs and starts the
        // bundle.
        app.getMethod("install", String.class).invoke(null, bundle.getPath());
        List<String> answers = console("cd pandora-framework", "ls", "show console.bundle", "show nosuch",
            "status");
        // The answer to cd ends with the new prompt named after the module.
        assertTrue(answers.get(0).endsWith("\r\npandora-framework>"));
        // The ls row holds the id and the absolute folder between '|' separators.
        assertTrue(answers.get(1), answers.get(1).contains("|console.bundle|" + bundle.getAbsolutePath() + "|"));
        // show prints the bundle id, then the toString of its DeployInfo and its ConfigInfo.
        assertTrue(answers.get(2), answers.get(2).startsWith("Bundle: console.bundle\n\nDeployInfo: \nDeployInfo [id="
                                                             + "console.bundle, deployDir=" + bundle.getAbsolutePath()
                                                             + "]\nConfigInfo: \nConfigInfo [version=1.0, "
                                                             + "activatorClasses=[" + TestActivator.class.getName()
                                                             + "]]\n"));
        assertTrue(answers.get(3).startsWith("can not find bundle with id:nosuch"));
        assertTrue(answers.get(4).startsWith("ModuleStatus [moduleName=pandora-framework, ok=true, status=OK]"));
    }

    @Test
    public void jbossHostRefusesThePluginAndTheContainerStarts() throws Exception {
        // Set only for this test and cleared in finally, so the shared container's tests are not
        // affected.
        System.setProperty("pandora.host.type", "JBOSS");
        try {
            Object jboss = start(sar("jboss.sar", false));
            Map<String, Class<?>> exported = (Map<String, Class<?>>) call(jboss, "getExportedClasses");
            // The plugin's delegate class is not exported, yet the container started and can stop.
            assertFalse(exported.containsKey("com.taobao.pandora.framework.delegate.PandoraFrameworkFactoryDelegate"));
            call(jboss, "stop");
        } finally {
            System.clearProperty("pandora.host.type");
        }
    }

    /** a bundle folder: version 1.0, TestActivator in classes/ and named in conf/activator.properties */
    static File bundle(String name) throws Exception {
        // Layout of a bundle: version.properties with version 1.0, conf/activator.properties
        // naming TestActivator, and its class under classes/.
        File bundle = tmp.newFolder(name);
        write(new File(bundle, "version.properties"), "version=1.0\n".getBytes());
        write(new File(bundle, "conf/activator.properties"), (TestActivator.class.getName() + "\n").getBytes());
        copyClass(TestActivator.class, new File(bundle, "classes"));
        return bundle;
    }

    /** the answers, each up to the next prompt, to the lines sent to the console */
    static List<String> console(String... lines) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        // A 20 s read timeout makes a missing prompt fail the test instead of hanging it.
        socket.setSoTimeout(20000);
        try {
            InputStream in = socket.getInputStream();
            // Drops the greeting up to the first prompt, so answers.get(0) belongs to the first
            // line sent.
            readToPrompt(in);
            List<String> answers = new ArrayList<String>();
            for (String line : lines) {
                // Lines end in CRLF.
                socket.getOutputStream().write((line + "\r\n").getBytes());
                answers.add(readToPrompt(in));
            }
            return answers;
        } finally {
            socket.close();
        }
    }

    /**
     * Reads byte by byte and stops right after a '>' when the text since the last CRLF is only
     * word characters and hyphens, e.g. "\r\npandora-framework>". A '>' after a space, as in "a >
     * b", does not stop it. At end of stream it returns what was read.
     */
    static String readToPrompt(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            buf.write(b);
            String text = buf.toString();
            if (b == '>' && text.substring(text.lastIndexOf("\r\n") + 2).matches("[\\w-]+>")) {
                break;
            }
        }
        return buf.toString();
    }

    /** the container started as QosConsoleTest starts it, with this test's loader as the application's */
    static Object start(File sar) throws Exception {
        // The container is started by QosConsoleTest, with this class's loader passed as the
        // application's.
        return QosConsoleTest.startContainer(sar, PandoraFrameworkPluginTest.class.getClassLoader());
    }

    static Object call(Object target, String name) throws Exception {
        // Only public methods without parameters.
        return target.getClass().getMethod(name).invoke(target);
    }

    /**
     * A sar with the plugin pandora-framework (its files from src/main/plugin) and, with qos, the
     * plugin pandora-qos-service (its files from pandora-qos-plugin); lib/ of each from the class path.
     */
    static File sar(String name, boolean qos) throws Exception {
        File sar = tmp.newFolder(name);
        write(new File(sar, "version.properties"), "sar=1.0\npandora=2.1.0\n".getBytes());
        // src/main/plugin is relative to the working folder, so the tests expect to run from the
        // module's own folder.
        plugin(new File("src/main/plugin"), new File(sar, "plugins/pandora-framework"), true);
        if (qos) {
            // The QOS plugin's files come from the sibling module's src/main/plugin.
            plugin(new File("../pandora-qos-plugin/src/main/plugin"), new File(sar, "plugins/pandora-qos-service"), false);
        }
        return sar;
    }

    static void plugin(File conf, File plugin, boolean framework) throws Exception {
        // Copies the conf files first, then adds lib/0.jar, lib/1.jar and so on in class path
        // order.
        copy(conf, plugin);
        int i = 0;
        for (URL url : classPath()) {
            File file = new File(url.toURI());
            boolean frameworkLib = false;
            for (String part : FRAMEWORK_LIB) {
                // A substring test, so any path containing a listed part counts, e.g. one
                // containing "logback".
                frameworkLib |= file.getPath().contains(part);
            }
            boolean sdk = file.getPath().contains("pandora-framework-api");
            // The framework plugin takes only FRAMEWORK_LIB entries. The QOS plugin takes every
            // entry except pandora-framework-api and pandora-framework-plugin ones.
            if (framework ? frameworkLib : !sdk && !file.getPath().contains("pandora-framework-plugin")) {
                // A folder entry, such as a module's compiled classes, is packed into a jar; a jar
                // file is copied as it is.
                write(new File(plugin, "lib/" + (i++) + ".jar"), file.isDirectory() ? jar(file) : Files.readAllBytes(
                    file.toPath()));
            }
        }
    }

    static void copy(File from, File to) throws IOException {
        // Recurses into subfolders and keeps the relative layout; write creates the parent
        // folders.
        for (File file : from.listFiles()) {
            if (file.isDirectory()) {
                copy(file, new File(to, file.getName()));
            } else {
                write(new File(to, file.getName()), Files.readAllBytes(file.toPath()));
            }
        }
    }

    static void copyClass(Class<?> clazz, File root) throws Exception {
        // The class file path from the binary name, so a nested class maps to Outer$Inner.class.
        String path = clazz.getName().replace('.', '/') + ".class";
        // Reads the class file through its resource URL, which must be a file URL for File to
        // accept it.
        write(new File(root, path), Files.readAllBytes(new File(clazz.getResource("/" + path).toURI()).toPath()));
    }
}
