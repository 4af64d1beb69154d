/*
 * Runs an external configuration step over a classpath and returns the URLs to use, or the input
 * array unchanged whenever it is skipped, refused or fails. autoConfig honours a skip property,
 * expects the configuration jar in the user's home folder and checks its MD5 against a fixed
 * digest. It then builds a separate class loader from that jar plus AutoConfigure's code location
 * and calls AutoConfigure.config through it reflectively. The thread's context class loader points
 * at that loader only for the call.
 */
package com.taobao.pandora.boot;

import com.taobao.pandora.boot.autoconf.AutoConfigWrapperClassLoader;
import com.taobao.pandora.boot.autoconf.AutoConfigure;
import com.taobao.pandora.boot.autoconf.Constants;
import com.taobao.pandora.boot.common.utils.AnsiLog;
import com.taobao.pandora.boot.utils.DownloadUtils;
import com.taobao.pandora.boot.utils.Md5Utils;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载 autoconf 包，加载这个包里的类并且执行.
 */
public class AutoConfigWrapper {

    public static URL[] autoConfig(URL[] urls) {

        // Boolean.parseBoolean ignores case, so "TRUE" also skips; an unset property reads as
        // "false".
        if (Boolean.parseBoolean(System.getProperty(Constants.AUTOCONFIG_SKIP, "false"))) {
            // 跳过配置
            return urls;
        }

        // 先判断是不是有了想要的文件.
        DownloadUtils.download(Constants.DOWNLOAD_URL, Constants.AUTOCONF_JAR);
        // Whether the jar exists after the download attempt decides whether to go on; the
        // download's own result is not consulted.
        if (!Constants.AUTOCONF_JAR.exists()) {
            AnsiLog.error(Constants.AUTOCONF_JAR + " doesn't exist.");
            return urls;
        }

        // 校验md5，不一致时提示并且不加载
        String md5 = Md5Utils.md5(Constants.AUTOCONF_JAR);
        if (!Constants.AUTOCONF_JAR_MD5.equalsIgnoreCase(md5)) {
            AnsiLog.error("autoconfig.jar check md5 error! expect: {}, but is: {}, please delete {}.", Constants.AUTOCONF_JAR_MD5,
                md5, Constants.AUTOCONF_JAR.getAbsolutePath());
            return urls;
        }

        // 检测IDEA测试环境，给出应对方案
        detectIdeaTestEnv();

        // Saved so the finally block restores it whether config returns or throws.
        ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
        try {
            List<URL> urlsList = new ArrayList<URL>();
            urlsList.add(Constants.AUTOCONF_JAR.toURI().toURL());

            urlsList.add(AutoConfigure.class.getProtectionDomain()
                .getCodeSource()
                .getLocation());

            // Taking the parent one level up keeps AutoConfigure's own loader out of the new
            // loader's parent chain, so its copy of the class is not reached by delegation.
            ClassLoader parent = AutoConfigure.class
                .getClassLoader()
                .getParent();

            AutoConfigWrapperClassLoader autoConfigClassLoader = new AutoConfigWrapperClassLoader(urlsList
                .toArray(new URL[urlsList.size()]), parent);

            // Once another loader defines it, this Class differs from the statically referenced
            // AutoConfigure, so it is created and called through reflection instead of a cast.
            Class<?> clazz = autoConfigClassLoader.loadClass(AutoConfigure.class.getName());

            Thread.currentThread().setContextClassLoader(autoConfigClassLoader);

            Object object = clazz.newInstance();
            Method method = clazz.getDeclaredMethod("config", URL[].class);
            // Any Throwable from loading, construction or invoke, including an
            // InvocationTargetException wrapping an error inside config, reaches the catch and
            // gives back the original urls.
            return (URL[]) method.invoke(object, new Object[] { urls });

        } catch (Throwable t) {
            AnsiLog.error("cannot execute autoconfig successfully due to " + t);
            t.printStackTrace();
            return urls;
        } finally {
            Thread.currentThread().setContextClassLoader(oldCl);
        }
    }

    /**
     * Only logs a hint and changes nothing. It needs a URLClassLoader as the context loader and
     * all three markers among its URLs: junit-rt.jar, a path ending in target/test-classes/ and
     * idea_rt.jar.
     */
    private static void detectIdeaTestEnv() {
        // 检测是否在IDEA中通过junit运行，若是则提示改用 mvn test -DforkMode=never -DforkCount=0 运行.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader instanceof URLClassLoader) {
            URLClassLoader urlClassLoader = (URLClassLoader) classLoader;
            URL[] urls = urlClassLoader.getURLs();
            boolean haveJunitJar = false;
            boolean haveTestClasses = false;
            boolean haveIdeaRtJar = false;

            for (URL url : urls) {
                // 判断所需的三要素
                String urlString = url.toString();
                if (urlString.endsWith("junit-rt.jar")) {
                    haveJunitJar = true;
                }
                if (urlString.endsWith("target/test-classes/")) {
                    haveTestClasses = true;
                }
                if (urlString.endsWith("idea_rt.jar")) {
                    haveIdeaRtJar = true;
                }
            }

            // 都满足，说明在IDEA环境下执行autoconf
            if (haveJunitJar && haveTestClasses && haveIdeaRtJar) {
                AnsiLog.error("[AutoConfig] Detected application is running in IDEA." + String.format("%n")
                    + "If the autoconfig input is not responding, try to run command: mvn test -DforkMode=never -DforkCount=0  " + String.format("%n")
                    + "Visit http://wiki.example/autoconfig for more information.");
            }
        }
    }
}
