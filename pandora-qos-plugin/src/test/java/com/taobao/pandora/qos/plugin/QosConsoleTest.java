/*
 * Starts one container for the whole class, from a sar built in a temporary folder, on a free QOS
 * port with reporting turned off. The tests then drive the QOS server over raw sockets. Console is
 * a line client that reads up to the next prompt. http sends a plain GET on the same port.
 * binaryRequest sends a framed, serialized QOSRequest. All tests share the static container and
 * port, so startContainer must run before any of them, and stopContainer clears the properties
 * afterwards.
 */
package com.taobao.pandora.qos.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.pandora.api.AbstractCommandProvider;
import com.taobao.pandora.api.CommandInvoker;
import com.taobao.pandora.api.annotation.Parameter;
import com.taobao.pandora.boot.loader.LaunchedURLClassLoader;
import com.taobao.pandora.common.domain.ModuleStatus;
import com.taobao.pandora.qos.domain.QOSRequest;
import com.taobao.pandora.qos.domain.QOSResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The QOS plugin deployed in a container (started as the boot loader starts it) on a sar with the
 * plugin pandora-qos-service and an empty plugin "other"; its commands through a socket.
 */
@SuppressWarnings("unchecked")
public class QosConsoleTest {

    /**
     * As a class rule the folder exists before startContainer builds the sar, and it is removed
     * after stopContainer.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Held as Object because its class comes from a separate loader, so every call on it goes
     * through reflection.
     */
    static Object                 container;

    static int                    port;

    @BeforeClass
    public static void startContainer() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // container can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        System.setProperty("pandora.qos.port", String.valueOf(port));
        // A blank domain makes PandoraWebReporter.report skip its request, so starting the
        // container sends nothing out.
        System.setProperty("pandora.web.domain", "");
        // Passing this class's loader as the application loader lets classes the sar imports from
        // the application resolve here.
        container = startContainer(sar(), QosConsoleTest.class.getClassLoader());
    }

    @AfterClass
    public static void stopContainer() throws Exception {
        // stop is called reflectively. The properties are cleared after it, so later classes in
        // the same JVM do not inherit them.
        container.getClass().getMethod("stop").invoke(container);
        System.clearProperty("pandora.qos.port");
        System.clearProperty("pandora.web.domain");
    }

    @Test
    public void moduleCommands() throws Exception {
        // The constructor has already consumed the welcome up to the first prompt, so each send
        // returns only that command's answer.
        Console c = new Console();
        assertTrue(c.welcome.startsWith("welcome to Pandora console!"));
        assertTrue(c.send("help").contains("change current module"));
        String ls = c.send("ls");
        // The two modules are the ones sar() writes: pandora-qos-service and other.
        assertTrue(ls.contains("Total Modules: 2") && ls.contains("pandora-qos-service") && ls.contains("other"));
        assertEquals(ls, c.send("ll"));
        // 2.1.0 comes from the sar's version.properties, and 9.9 in the next line from the
        // plugin's own version.properties.
        assertTrue(c.send("v").contains("| pandora  | 2.1.0 |"));
        assertTrue(c.send("v pandora-qos-service").contains("|pandora-qos-service| 9.9 |"));
        assertTrue(c.send("v nosuch").startsWith("Not Found Module: nosuch"));
        assertTrue(c.send("provider").contains("QosCommandProviderImpl"));
        assertTrue(c.send("provider pandora-qos-service").contains("|  source  | (String, String) |"));
        assertTrue(c.send("status").startsWith("ModuleStatus [moduleName=pandora-qos-service, ok=true"));
        c.close();
    }

    @Test
    public void classCommands() throws Exception {
        Console c = new Console();
        assertTrue(c.send("export").contains("com.taobao.pandora.qos.service.CommandManager"));
        String find = c.send("find CommandExec");
        // Only names containing the fragment are listed, so CommandExecutor matches and
        // CommandManager does not.
        assertTrue(find.contains("CommandExecutor") && !find.contains("CommandManager"));
        assertTrue(c.send("use pandora-qos-service").contains("ModuleClassLoader[pandora-qos-service]"));
        assertTrue(c.send("current").contains("ModuleClassLoader[pandora-qos-service]"));
        String source = c.send("source com.taobao.pandora.qos.plugin.service.QosService");
        assertTrue(source.contains(".jar!/com/taobao/pandora/qos/plugin/service/QosService.class"));
        assertTrue(source.contains("public class QosService"));
        // imported from the application's loader, which has it in a folder
        source = c.send("source " + QosConsoleTest.class.getName());
        // The plugin's lib jars are built from classPath(), which leaves out test-classes, so this
        // class can only come from the application loader's folder.
        assertTrue(source.contains("test-classes/com/taobao/pandora/qos/plugin/QosConsoleTest.class"));
        assertTrue(source.contains("public class QosConsoleTest"));
        assertTrue(c.send("view x.jar!/META-INF/services/com.taobao.pandora.api.CommandProvider").contains(
            "QosCommandProviderImpl"));
        c.close();
    }

    @Test
    public void modulesErrorsAndQuit() throws Exception {
        Console c = new Console();
        // cd answers the module name, and the prompt then becomes "other>".
        assertEquals("other\r\nother>", c.send("cd other"));
        // a command the module has not is the QOS module's
        assertTrue(c.send("ls").endsWith("\r\nother>"));
        // cd with no argument returns to pandora-qos-service, whose prompt is "pandora>".
        assertEquals("pandora-qos-service\r\npandora>", c.send("cd"));
        assertTrue(c.send("cd nosuch").startsWith("can not find module: nosuch"));
        // Unknown commands are looked up in the group pandora-qos-service, even after a cd.
        assertTrue(c.send("nosuch").startsWith("not found command invoker [group:pandora-qos-service,name:nosuch"));
        assertTrue(c.send("find").startsWith("not found command invoker [group:pandora-qos-service,name:find,argLength:0]"));
        // After quit the server writes "close!" and the prompt, then ends the stream, so
        // read(null) returns at end of stream.
        c.write("quit\r\n".getBytes());
        assertEquals("close!\r\npandora>", c.read(null));
    }

    @Test
    public void connectionsDoNotMixTheirBytes() throws Exception {
        Console a = new Console();
        Console b = new Console();
        // The half line "he" stays buffered for a alone. b's ls is answered meanwhile, and a's
        // later "lp" completes it to "help".
        a.write("he".getBytes());
        assertTrue(b.send("ls").contains("Total Modules"));
        assertTrue(a.send("lp").contains("change current module"));
        a.close();
        b.close();
    }

    @Test
    public void httpGet() throws Exception {
        // A GET on the telnet port is answered once and the stream ends, so read(null) collects
        // the whole answer.
        assertTrue(http("/ls").startsWith("[QOS Response]\r\nPandora Version: 2.1.0"));
        // The query parameter name=other becomes v's argument.
        assertTrue(http("/pandora-qos-service/v?name=other").contains("|  other   | 1.0 |"));
        assertTrue(http("/status").endsWith("\r\nModuleStatus [moduleName=pandora-qos-service, ok=true, status=OK]"));
    }

    /**
     * The application (in a loader that serves the exported classes first) registers a provider;
     * its commands answer under its group, an invoker's through AbstractCommandProvider.invoke.
     */
    @Test
    public void customGroupThroughTheConsole() throws Exception {
        // The loader's parent is the platform loader, so the application classes come from this
        // location and not from the system loader.
        LaunchedURLClassLoader app = new LaunchedURLClassLoader(new URL[] { QosConsoleTest.class
            .getProtectionDomain().getCodeSource().getLocation() }, ClassLoader.getSystemClassLoader().getParent());
        // With the container's exported classes in the cache, RegisterCommandProvider resolves to
        // the container's copy, the one that holds the CommandManager.
        app.setClassCache((Map<String, Class<?>>) container.getClass().getMethod("getExportedClasses").invoke(
            container));
        Class<?> register = app.loadClass("com.taobao.pandora.facade.RegisterCommandProvider");
        // A positive count also adds "custom" to the custom groups, which the next line checks.
        assertEquals(3, register.getMethod("registerCommandProvider", String.class, Class.class).invoke(
            register.newInstance(), "custom", app.loadClass(CustomProvider.class.getName())));
        assertEquals(Collections.singletonList("custom"), register.getMethod("getCustomGroups").invoke(null));
        // "_hello" answers as "hello", and the query key name fills its parameter.
        assertTrue(http("/custom/hello?name=you").endsWith("\r\nhello you"));
        // The path group/invoker/method reaches Greeter._hi through the "greet" entry of
        // getInvokers.
        assertTrue(http("/custom/greet/hi?name=you").endsWith("\r\nhi you"));
    }

    public static class CustomProvider extends AbstractCommandProvider {
        public ModuleStatus _status() {
            return null;
        }

        public String _hello(String name) {
            return "hello " + name;
        }

        protected Map<String, CommandInvoker> getInvokers() {
            return Collections.<String, CommandInvoker> singletonMap("greet", new Greeter());
        }
    }

    public static class Greeter implements CommandInvoker {
        public String getName() {
            return "greet";
        }

        /**
         * The annotation names the query key that fills this parameter.
         */
        public String _hi(@Parameter(name = "name") String name) {
            return "hi " + name;
        }
    }

    /** the answer to GET path, after the welcome */
    static String http(String path) throws IOException {
        Console c = new Console();
        // The empty line ends the request headers.
        c.write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes());
        return c.read(null);
    }

    @Test
    public void binaryRequest() throws Exception {
        // The id 7 is echoed back and checked in the response.
        QOSRequest request = new QOSRequest(7L);
        request.setCommandName("v");
        request.getParamList().add("other");
        request.getParamSigList().add(String.class.getName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(request);
        oos.close();
        Socket socket = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // Frame layout: a marker byte 1, an int length counting the type byte plus the payload,
        // type byte 2, then the serialized request. A 300-byte payload sends the length 301.
        out.writeByte(1);
        out.writeInt(bytes.size() + 1);
        out.writeByte(2);
        out.write(bytes.toByteArray());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The server first sends the welcome text, so bytes are skipped up to the marker 1.
        while (in.readByte() != 1) {
            // the welcome text
        }
        // One is subtracted because the length includes the type byte that is read next.
        byte[] data = new byte[in.readInt() - 1];
        assertEquals(2, in.readByte());
        in.readFully(data);
        QOSResponse response = (QOSResponse) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        socket.close();
        assertEquals(7L, response.getRequestID());
        assertFalse(response.isError());
        assertTrue(response.getCommandResponse().toString().contains("|  other   | 1.0 |"));
    }

    /**
     * A telnet-like client: send(line) answers the text up to the next prompt.
     */
    static class Console {
        final Socket socket;
        final InputStream in;
        final String welcome;

        Console() throws IOException {
            socket = new Socket("127.0.0.1", port);
            // A missing prompt then fails with a timeout after 20 seconds instead of hanging.
            socket.setSoTimeout(20000);
            in = socket.getInputStream();
            // The welcome ends with the "pandora>" prompt.
            welcome = read(">");
        }

        String send(String line) throws IOException {
            write((line + "\r\n").getBytes());
            return read(">");
        }

        void write(byte[] bytes) throws IOException {
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
        }

        /** up to a prompt ("\r\nmodule>"), or to the end of the stream when prompt is null */
        String read(String prompt) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                buf.write(b);
                String text = buf.toString();
                // After each '>' byte, the text after the last CRLF must be only word characters
                // or hyphens followed by '>'. "\r\nother>" ends the read, while a '>' inside a
                // table row does not.
                if (prompt != null && b == '>' && text.substring(text.lastIndexOf("\r\n") + 2).matches("[\\w-]+>")) {
                    return text;
                }
            }
            // At end of stream, whatever arrived is returned, with no prompt required.
            return buf.toString();
        }

        void close() throws IOException {
            socket.close();
        }
    }

    /**
     * Starts the container as SarLoaderUtils.getClassCache does: by reflection, in a loader over
     * the class path (the container's jars) whose parent is the platform loader.
     */
    public static Object startContainer(File sar, ClassLoader biz) throws Exception {
        // The class path minus test and junit entries makes up the container's loader. Its parent
        // is the platform loader, so nothing comes from the system loader.
        ClassLoader loader = new URLClassLoader(classPath().toArray(new URL[0]), ClassLoader.getSystemClassLoader()
            .getParent());
        // The constructor takes the sar URL, an empty URL array and the application loader.
        Object container = loader.loadClass("com.taobao.pandora.PandoraContainer").getConstructor(URL.class,
            URL[].class, ClassLoader.class).newInstance(sar.toURI().toURL(), new URL[0], biz);
        container.getClass().getMethod("start").invoke(container);
        return container;
    }

    public static List<URL> classPath() throws IOException {
        List<URL> urls = new ArrayList<URL>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Entries are dropped by substring, so any path containing "junit" or "hamcrest" is
            // left out.
            if (!path.endsWith("test-classes") && !path.contains("junit") && !path.contains("hamcrest")) {
                urls.add(new File(path).toURI().toURL());
            }
        }
        return urls;
    }

    /**
     * A sar with the QOS plugin (its files from src/main/plugin, its lib/ the class path as jars,
     * this test's package imported from the application) and the plugin "other" without a
     * service.
     */
    static File sar() throws Exception {
        File sar = tmp.newFolder("taobao-hsf.sar");
        // These are the values v and /ls report as sar and pandora versions.
        write(new File(sar, "version.properties"), "sar=1.0\npandora=2.1.0\n".getBytes());
        File qos = new File(sar, "plugins/pandora-qos-service");
        for (String conf : new String[] { "conf/priority.properties", "conf/service.properties",
                "conf/export.properties" }) {
            // These paths are relative to the working directory, so the module directory must be
            // current when this runs.
            write(new File(qos, conf), Files.readAllBytes(new File("src/main/plugin/" + conf).toPath()));
        }
        write(new File(qos, "version.properties"), "version=9.9\n".getBytes());
        // This is what lets the classCommands source check find this class in test-classes through
        // the application loader.
        write(new File(qos, "conf/import.properties"), "import.packages=com.taobao.pandora.qos.plugin.Qos\n"
            .getBytes());
        int i = 0;
        // Each class path entry becomes lib/0.jar, lib/1.jar and so on. Directories are zipped by
        // jar first.
        for (URL url : classPath()) {
            File file = new File(url.toURI());
            write(new File(qos, "lib/" + (i++) + ".jar"), file.isDirectory() ? jar(file) : Files.readAllBytes(file
                .toPath()));
        }
        write(new File(sar, "plugins/other/version.properties"), "version=1.0\n".getBytes());
        // "other" gets only a version and a priority, so it adds no commands.
        write(new File(sar, "plugins/other/conf/priority.properties"), "priority=1\n".getBytes());
        return sar;
    }

    public static byte[] jar(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes);
        // The jar gets no manifest, and directories get no entries of their own, only the files
        // under them.
        addToJar(jar, dir, "");
        jar.close();
        return bytes.toByteArray();
    }

    static void addToJar(JarOutputStream jar, File dir, String prefix) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                // The prefix grows per level, so a file b/C.class under a becomes the entry
                // "a/b/C.class".
                addToJar(jar, file, prefix + file.getName() + "/");
            } else {
                jar.putNextEntry(new JarEntry(prefix + file.getName()));
                jar.write(Files.readAllBytes(file.toPath()));
            }
        }
    }

    public static void write(File file, byte[] content) throws IOException {
        // Parent directories are created first, so nested paths such as plugins/other/conf can be
        // written.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }
}
