/*
 * Builds a sar folder in a temporary directory from this test's own class path, adds a plugin
 * whose jar holds only Shared, runs Main in a child JVM pointed at that sar, and checks the loader
 * names it prints.
 */
package com.taobao.pandora.boot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

/**
 * A main that calls PandoraBootstrap.run is re-launched on a sar whose plugin exports a class that
 * the main's own class path holds too.
 */
public class PandoraBootstrapTest {

    /**
     * Empty marker that sits both on the test class path and in the plugin jar, so the loader that
     * defines it shows which copy was used.
     */
    public static class Shared {
    }

    public static class Main {
        /**
         * Runs only in the child JVM; the line after run prints the simple class names of the
         * loaders of Main and Shared.
         */
        public static void main(String[] args) {
            PandoraBootstrap.run(args);
            System.out.println("main in " + Main.class.getClassLoader().getClass().getSimpleName()
                    + ", shared from " + Shared.class.getClassLoader().getClass().getSimpleName());
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void relaunchedMainGetsTheExportedClassFromTheContainer() throws Exception {
        File sar = temp.newFolder("taobao-hsf.sar");
        write(new File(sar, "version.properties"), "sar=1.0\npandora=2.1.0\n");
        String classPath = System.getProperty("java.class.path");
        int i = 0;
        for (String path : classPath.split(File.pathSeparator)) {
            // Test output, JUnit and Hamcrest entries stay out of the sar lib; every other entry,
            // folders included, is copied or jarred as 0.jar, 1.jar and so on in class-path order.
            if (!path.endsWith("test-classes") && !path.contains("junit") && !path.contains("hamcrest")) {
                jar(new File(path), new File(sar, "lib/" + i++ + ".jar"), null);
            }
        }
        File plugin = new File(sar, "plugins/shared");
        write(new File(plugin, "version.properties"), "version=1.0\n");
        write(new File(plugin, "conf/priority.properties"), "priority=1\n");
        // Uses the binary name, so the nested class is listed with a dollar sign, as
        // PandoraBootstrapTest$Shared after the package.
        write(new File(plugin, "conf/export.properties"), "classes=" + Shared.class.getName() + "\n");
        String sharedClass = Shared.class.getName().replace('.', '/') + ".class";
        // new File(URI) accepts only file: URIs, so this needs the test classes in a folder rather
        // than in a jar.
        jar(new File(Shared.class.getResource("/" + sharedClass).toURI()), new File(plugin, "lib/shared.jar"), sharedClass);

        // The child gets the same java, the full parent class path and properties for the sar and
        // a log folder; its stderr is merged into stdout.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dpandora.location=" + sar, "-Dpandora.log.dir=" + temp.getRoot(), "-cp", classPath,
                Main.class.getName()).redirectErrorStream(true).start();
        // Reading to the end of the stream is what waits for the child to finish.
        String out = read(process.getInputStream());
        // The whole child output becomes the failure message.
        assertTrue(out, out.contains("main in ReLaunchURLClassLoader, shared from ModuleClassLoader"));
    }

    /** A jar file as it is, or a jar of a folder's files, or of one file under the given entry name. */
    private static void jar(File source, File target, String entry) throws Exception {
        // An existing jar file is copied byte for byte.
        if (source.isFile() && entry == null) {
            write(target, Files.readAllBytes(source.toPath()));
            return;
        }
        target.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(target));
        // An empty prefix names a folder's files relative to it, so classes/a/B.class becomes
        // a/B.class.
        add(out, source, entry != null ? entry : "");
        out.close();
    }

    private static void add(JarOutputStream out, File file, String name) throws Exception {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                // Subfolder names get a trailing slash so their files nest under them; only files
                // become entries.
                add(out, child, name + child.getName() + (child.isDirectory() ? "/" : ""));
            }
        } else {
            out.putNextEntry(new JarEntry(name));
            out.write(Files.readAllBytes(file.toPath()));
        }
    }

    private static void write(File file, String content) throws Exception {
        write(file, content.getBytes("UTF-8"));
    }

    private static void write(File file, byte[] content) throws Exception {
        // Missing parent folders are created first.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
