/*
 * Picks jar classpath entries that need configuration and replaces each with a copy in the temp
 * directory it was given. A jar qualifies if its path ends in .jar, lies outside the running Java
 * installation, and either has a manifest Class-Path or holds an entry matching a config pattern.
 * map copies qualifying jars byte for byte, unless a Class-Path is present. Then the listed URLs
 * go through AutoConfigure.config recursively and replace the attribute. A failed mapping keeps
 * the original URL.
 */
package com.taobao.pandora.boot.autoconf;

import com.alibaba.antx.util.SelectorUtil;
import com.taobao.pandora.boot.common.utils.AnsiLog;
import com.taobao.pandora.boot.utils.FileUtils;
import com.taobao.pandora.boot.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class JarUrlTransformer implements UrlTransformer {

    private File              tempDir;
    /**
     * java.home with a trailing /jre removed, for example /opt/jdk/jre becomes /opt/jdk, so jars
     * anywhere under the JDK root are excluded. It stays null if the property is missing.
     */
    private static String     JAVA_HOME;

    static {
        // cache java home path
        JAVA_HOME = System.getProperty("java.home");
        if (JAVA_HOME != null) {
            String jreSuffix = File.separator + "jre";
            if (JAVA_HOME.endsWith(jreSuffix)) {
                JAVA_HOME = JAVA_HOME.substring(0, JAVA_HOME.length() - jreSuffix.length());
            }
        }

    }

    public JarUrlTransformer(File tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * if this jar belongs to java home, skip it
     * @param path jar path
     * @return if belong to Java, return true ,otherwise return false
     */
    private boolean isJavaHomeJar(String path) {

        if (JAVA_HOME == null) {
            return false;
        } else {
            // A plain string prefix test on the URL's file part, not a resolved path.
            return path.startsWith(JAVA_HOME);
        }
    }

    @Override
    public URL map(URL url) {
        if (filter(url)) {

            try {
                File srcFile = UrlUtils.toFile(url);
                // Names look like autoconf<digits>-lib.jar for lib.jar, so same-named jars from
                // different folders don't clash.
                File destFile = File.createTempFile("autoconf", "-" + srcFile.getName(), tempDir);

                // A Class-Path forces a rewritten copy; without one a byte copy is enough.
                if(containsClassPathInManifest(url)) {
                    updateManifestClassPath(srcFile, destFile);
                } else {
                    FileUtils.copyFile(srcFile, destFile);
                }

                destFile.deleteOnExit();

                return destFile.toURI().toURL();
            } catch (Exception e) {
                AnsiLog.error("fail to map url: " + url);
                e.printStackTrace();
                // Also catches the IllegalStateException from updateManifestClassPath, so a failed
                // rewrite leaves the original jar on the classpath.
                return url;
            }

        } else {
            return url;
        }
    }

    @Override
    public boolean filter(URL url) {
        String path = url.getFile();

        // test all files end with .jar
        if (!path.endsWith(".jar")) {
            return false;
        }

        if (isJavaHomeJar(path)) {
            return false;
        }

        // A Class-Path accepts the jar even with no matching entries, so map can rewrite it and
        // configure the jars it lists.
        if(containsClassPathInManifest(url)) {
            return true;
        }

        JarFile jarFile = null;

        Enumeration<JarEntry> e;

        try {
            File file = UrlUtils.toFile(url);

            if (file == null || !file.exists()) {
                return false;
            }

            jarFile = new JarFile(file);

            e = jarFile.entries();

            while (e.hasMoreElements()) {
                JarEntry entry = e.nextElement();

                if (entry.isDirectory()) {
                    continue;
                }

                // Entry names are already relative, such as conf/app/auto-config.xml, so they are
                // matched directly.
                boolean matched = SelectorUtil.matchPath(entry.getName(), Constants.CONFIG_XML_PATTERNS, new String[0]);

                if (matched) {
                    return true;
                }
            }

            return false;
        } catch (Exception e1) {
            AnsiLog.error("[AutoConfig] process jar error! try to delete it and recompile, url: " + url);
            e1.printStackTrace();
            return false;
        } finally {
            FileUtils.silentClose(jarFile);
        }
    }

    private boolean containsClassPathInManifest(URL url) {
        JarFile jarFile = null;
        try {
            File file = UrlUtils.toFile(url);
            if (file == null || !file.exists()) {
                return false;
            }

            jarFile = new JarFile(UrlUtils.toFile(url));
            Manifest manifest = jarFile.getManifest();
            if (manifest == null) {
                return false;
            }

            Attributes attributes = manifest.getMainAttributes();
            // Only the attribute's presence counts; an empty value still returns true.
            if (attributes != null && attributes.getValue("Class-Path") != null) {
                return true;
            } else {
                return false;
            }

        } catch (IOException e) {
            AnsiLog.error("[AutoConfig] process jar error! try to delete it and recompile, url: " + url);
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.silentClose(jarFile);
        }

    }

    /**
     * Copies src into dest entry by entry in source order, changing only META-INF/MANIFEST.MF. Any
     * failure is rethrown as an IllegalStateException for map to catch.
     */
    private void updateManifestClassPath(File src, File dest) {
        JarFile jarFile = null;
        ZipOutputStream zos = null;
        try {
            jarFile = new JarFile(src);
            zos = new ZipOutputStream(new FileOutputStream(dest));

            byte[] buf;
            InputStream is;
            Enumeration<JarEntry> e = jarFile.entries();
            while (e.hasMoreElements()) {
                 JarEntry entryIn = e.nextElement();
                if (entryIn.getName()
                           .equals("META-INF/MANIFEST.MF")) {

                    Manifest manifest = jarFile.getManifest();
                    Attributes attributes = manifest.getMainAttributes();

                    List<URL> urlList = new ArrayList<URL>();
                    String classPathStr = attributes.getValue("Class-Path");
                    String[] split = classPathStr.split("\\s+"); // according to MF specification
                    if (split != null) {
                        for (String urlStr : split) {
                            // file: and jar: values are absolute. Anything else is resolved
                            // against this jar's own URL, so lib/b.jar listed in file:/app/a.jar
                            // becomes file:/app/lib/b.jar.
                            if (urlStr.startsWith("file:") || urlStr.startsWith("jar:")) {
                                urlList.add(new URL(urlStr));
                            } else {
                                urlList.add(new URL(src.toURI().toURL(), urlStr));
                            }
                        }
                    }

                    if(!urlList.isEmpty()) {
                        // recursive autoconf
                        AutoConfigure autoConfigure = new AutoConfigure();
                        // The nested configuration runs here, while the outer jar is being mapped.
                        // It has its own temp directory and possibly its own prompt, and finishes
                        // before the outer runtime starts.
                        URL[] urlsAfterAutoConfig = autoConfigure.config(urlList.toArray(new URL[0]));

                        StringBuilder newClassPath = new StringBuilder();
                        // Rebuilt as space-separated URL strings with a trailing space. Replaced
                        // jars now point into the nested temp directory.
                        for (URL url : urlsAfterAutoConfig) {
                            newClassPath.append(url.toString()).append(' ');
                        }

                        attributes.putValue("Class-Path", newClassPath.toString());

                    }

                    // The manifest is written from the parsed object, so the updated Class-Path is
                    // included. It is written even when no URLs were listed.
                    zos.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));

                    manifest.write(zos);

                } else {
                    ZipEntry entryOut = new ZipEntry(entryIn);
                    // Clearing the compressed size lets ZipOutputStream recompress the data
                    // without a mismatch against the size recorded in the source entry.
                    entryOut.setCompressedSize(-1);
                    zos.putNextEntry(entryOut);

                    is = jarFile.getInputStream(entryIn);
                    buf = new byte[1024*1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        zos.write(buf, 0, len);
                    }
                }

                zos.closeEntry();

            }

            // Closed here so a write error reaches the catch; the finally close covers the failure
            // path.
            zos.close();

        } catch (Throwable e) {
            AnsiLog.error("[AutoConfig] process jar error! try to delete it and recompile, file: " + src);
            e.printStackTrace();
            throw new IllegalStateException("[AutoConfig] fail to rewrite jar: " + src, e);
        } finally {
            FileUtils.silentClose(jarFile);
            FileUtils.silentClose(zos);
        }
    }

}
