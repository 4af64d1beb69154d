/*
 * Jar launcher that keeps the sar archive off the normal class path and loads it separately into
 * the created class loader. findSar tries an external sar, then one embedded in the launch
 * archive, then the class path URLs, then the system class loader; excludeSar removes its URL from
 * the loader's URLs; loadSar installs the sar's class cache and records the sarLoaded and t1
 * marks. main picks the launch archive from app.location, strips --mainClass from the arguments
 * and starts the launch.
 */
package com.taobao.pandora.boot.loader;

import com.taobao.pandora.boot.loader.jmx.mbean.Health;
import com.taobao.pandora.boot.loader.util.AnsiLog;
import com.taobao.pandora.boot.loader.util.PandoraHostVersionUtils;
import com.taobao.pandora.boot.loader.util.SystemPrintUtil;
import com.taobao.pandora.boot.loader.util.URLUtils;
import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.archive.ExplodedArchive;
import com.taobao.pandora.loader.archive.JarFileArchive;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PandoraBoot免重启方式的启动器
 */
public class SarLauncher extends JarLauncher {

    /**
     * Entry-name prefix of the embedded sar, used by isNestedArchive to keep it off the class
     * path.
     */
    private static final String SAR_FILE = "BOOT-INF/lib/taobao-hsf.sar-all";

    /**
     * Start timestamp in nanoseconds, set at class initialisation and again in main, then recorded
     * by loadSar.
     */
    private static long t1 = System.nanoTime();

    /**
     * Set from --mainClass by detectMainClassFromArgs; while null, the manifest Start-Class is
     * used.
     */
    private String mainClass = null;

    static {
        // 注册启动失败时MBean
        Health.registMBean();
    }

    public SarLauncher() {
    }

    protected SarLauncher(Archive archive) {
        super(archive);
    }

    @Override
    public ClassLoader createClassLoader(URL[] urls) throws Exception {
        // 1.寻找sar
        Archive sar = findSar(urls);
        // A missing sar only warns; the loader is still built from all URLs.
        if (sar == null) {
            AnsiLog.warn("[PANDORA WARNING] Can NOT find pandora.sar or taobao-hsf.sar.");
        }

        // 2.创建classloader
        ClassLoader classLoader = super.createClassLoader(excludeSar(urls, sar));

        // 3.加载sar
        this.loadSar(sar, classLoader);

        return classLoader;
    }

    /**
     * Same steps as createClassLoader but with a caller-chosen parent, and jar: URLs are converted
     * to file URLs before the LaunchedURLClassLoader is built.
     */
    public ClassLoader createClassLoaderWithParent(URL[] urls, ClassLoader parent) throws Exception {
        // 1.寻找sar
        Archive sar = findSar(urls);
        if (sar == null) {
            AnsiLog.warn("[PANDORA WARNING] Can NOT find pandora.sar or taobao-hsf.sar.");
        }

        // 2.创建classloader
        ClassLoader classLoader = new LaunchedURLClassLoader(
                URLUtils.convertJarURLtoFileURL(excludeSar(urls, sar)), parent);

        // 3.加载sar
        this.loadSar(sar, classLoader);

        return classLoader;
    }

    @Override
    protected boolean isNestedArchive(Archive.Entry entry) {
        // Keeps the superclass filter and also rejects entries whose names start with the sar
        // prefix.
        return super.isNestedArchive(entry) && !entry.getName().startsWith(SAR_FILE);
    }

    private void loadSar(Archive sar, ClassLoader classLoader) throws Exception {
        // The cache is installed only on a LaunchedURLClassLoader; no sar, or any other loader
        // type, is marked sarLoaded=false.
        if (sar != null && classLoader instanceof LaunchedURLClassLoader) {
            Map<String, Class<?>> classCache = SarLoaderUtils.getClassCache(sar, classLoader);
            ((LaunchedURLClassLoader) classLoader).setClassCache(classCache);

            SarLoaderUtils.markSarLoaderUtils(classLoader, "sarLoaded", true);

            // 收集初始静态类数据
            ((LaunchedURLClassLoader) classLoader).collectStaticClassInfo();
        } else {
            SarLoaderUtils.markSarLoaderUtils(classLoader, "sarLoaded", false);
        }

        // t1 is recorded in every case.
        SarLoaderUtils.markSarLoaderUtils(classLoader, "t1", t1);
    }

    /**
     * The first source that yields a sar wins, in the order external, embedded, class path URLs,
     * system class loader URLs.
     */
    private Archive findSar(URL[] urls) throws Exception {
        // 1.加载外部sar
        Archive sar = SarLoaderUtils.findExternalSar();

        if (sar == null) {
            // 2.加载内置sar
            sar = SarLoaderUtils.findEmbeddedSar(getArchive());
        }

        if (sar == null) {
            // 3.寻找于classPath中定义的hsf安装包
            sar = SarLoaderUtils.findFromClassPath(urls);
        }

        if (sar == null) {
            // 4.寻找system classloader中定义的hsf安装包
            sar = SarLoaderUtils.findFromSystemClassLoader();
            if (sar != null) {
                AnsiLog.warn("[PANDORA WARNING] Load pandora.sar/taobao-hsf.sar from system classloader's urls.");
            }
        }

        return sar;
    }

    private URL[] excludeSar(URL[] urls, Archive sar) throws MalformedURLException {
        if (sar == null || sar.getUrl() == null) {
            return urls;
        }

        List<URL> others = new ArrayList<URL>();
        for (URL url : urls) {
            // A URL is dropped if it equals the sar URL directly or in jar:...!/ form;
            // file:/a/x.sar is dropped when the sar URL is jar:file:/a/x.sar!/.
            if (!url.equals(sar.getUrl()) && !("jar:" + url + "!/").equals(sar.getUrl().toString())) {
                others.add(url);
            }
        }
        return others.toArray(new URL[others.size()]);
    }

    @Override
    protected String getMainClass() throws Exception {
        // A --mainClass value takes precedence over the manifest.
        if (mainClass != null) {
            return mainClass;
        }
        return super.getMainClass();
    }

    private static SarLauncher getSarLauncherInstance(String location) throws IOException {
        // Without app.location the no-argument constructor builds the archive through
        // createArchive.
        if (location == null) {
            return new SarLauncher();
        }

        File root = new File(location);
        // A directory becomes an exploded archive and a file a jar archive; a path that does not
        // exist is rejected.
        if (root.exists()) {
            return root.isDirectory() ? new SarLauncher(new ExplodedArchive(root)) : new SarLauncher(new JarFileArchive(root));
        } else {
            throw new IllegalArgumentException("location is not either a valid directory or a valid jar file");
        }
    }

    public static void main(String[] args) {
        try {
            // Only an error is logged and the launch goes on; a -D given as a program argument
            // does not set a system property.
            if (argsConatinPandoraLocation(args)) {
                AnsiLog.error("[ERROR] Please don't set -Dpandora.location in Program arguments, set in VM arguments. Google 'Program arguments VM arguments'.");
            }

            PandoraHostVersionUtils.setPandoraHostrVersionSystemProperty();

            // Reset here so the recorded start time begins at main rather than at class
            // initialisation.
            t1 = System.nanoTime();

            // 替换system.out/err
            SystemPrintUtil.switchSystemPrint();

            SarLauncher sarLauncher = getSarLauncher();

            // detectMainClassFromArgs sets mainClass on the launcher and returns the remaining
            // arguments before launch starts.
            sarLauncher.launch(detectMainClassFromArgs(args, sarLauncher));
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure prints its stack trace and exits with status -1.
            System.exit(-1);
        }
    }

    private static String[] detectMainClassFromArgs(String[] args, SarLauncher sarLauncher) {
        List<String> newArgs = new ArrayList<String>();

        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // An option in last position with no value is passed through as an ordinary
                // argument; [--mainClass, a.B, x] gives mainClass a.B and arguments [x].
                if (args[i].equals(Constants.MAIN_CLASS_OPTION) && (i + 1) < args.length) {
                    sarLauncher.mainClass = args[++i];
                } else {
                    newArgs.add(args[i]);
                }
            }
        }
        return newArgs.toArray(new String[newArgs.size()]);
    }

    private static SarLauncher getSarLauncher() throws IOException {
        String location = System.getProperty(Constants.APP_LOCATION);

        return getSarLauncherInstance(location);
    }

    private static boolean argsConatinPandoraLocation(String[] args) {
        if (args != null) {
            for (String arg : args) {
                // Substring match, so any argument containing this text counts.
                if (arg.contains("-Dpandora.location")) {
                    return true;
                }
            }
        }
        return false;
    }
}
