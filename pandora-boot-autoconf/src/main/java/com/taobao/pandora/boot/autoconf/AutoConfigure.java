/*
 * Prepares classpath entries for an interactive configuration run and returns the entries to load
 * afterwards. config can first prune META-INF/autoconf under target/classes directories. It then
 * passes each URL through the directory transformer and then the jar transformer, so matching jars
 * become copies in a new temp directory. Each mapped entry that a transformer's filter still
 * accepts becomes a destination. If there is at least one, the configuration runtime runs over
 * them on the standard streams before the mapped list is returned.
 */
package com.taobao.pandora.boot.autoconf;

import com.alibaba.antx.config.ConfigRuntimeImpl;
import com.alibaba.antx.util.SelectorUtil;
import com.alibaba.citrus.logconfig.LogConfigurator;
import com.taobao.pandora.boot.utils.FileUtils;
import com.taobao.pandora.boot.utils.UrlUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 真正的逻辑处理类
 */
public class AutoConfigure {
    public URL[] config(URL[] urls) {
        // Null or empty input comes back as is, with no cleanup, temp directory or prompt.
        if (urls == null || urls.length == 0) {
            return urls;
        }

        // 清除 META-INF 目录下与 autoconf 相关的配置文件，默认开启
        if (Boolean.parseBoolean(System.getProperty(Constants.AUTOCONFIG_CLEAN_METAINF, "true"))) {
            // Runs before any filter looks at the directories, so deleted files are never seen
            // there. Any value other than "true", ignoring case, turns it off.
            cleanMetaInf(urls);
        }

        // A fresh directory on every call, including the nested calls JarUrlTransformer makes
        // while rewriting manifests.
        File tempDir = FileUtils.createTempDir("autoconf", "lib");
        tempDir.deleteOnExit();

        // The jar transformer is applied last, so its copied URL is the one kept. The directory
        // transformer passes URLs through unchanged.
        UrlTransformer[] urlTransformers = { new DirUrlTransformer(tempDir), new JarUrlTransformer(tempDir) };

        List<URL> transformedUrls = new ArrayList<URL>();

        // Example: [target/classes holding conf/a/auto-config.xml, x.jar holding
        // META-INF/b/auto-config.xml, y.jar with neither] maps to [same dir,
        // tempDir/autoconfNNN-x.jar, y.jar], giving destinations [dir path, copied x.jar path].
        for (URL url : urls) {
            for (UrlTransformer urlTransformer : urlTransformers) {
                url = urlTransformer.map(url);
            }

            transformedUrls.add(url);
        }

        List<String> destinations = new ArrayList<String>();

        for (URL url : transformedUrls) {
            for (UrlTransformer urlTransformer : urlTransformers) {
                // The break keeps a URL from being listed twice when both filters accept it.
                // Filters run on the mapped URLs, so a copied jar is checked afresh.
                if (urlTransformer.filter(url)) {
                    destinations.add(UrlUtils.toFile(url).getPath());
                    break;
                }
            }
        }

        String charset = System.getProperty(Constants.AUTOCONFIG_CHARSET);

        if (destinations.size() > 0) {
            System.out.println("Jar files which may need autoconfig are saving to " + tempDir);

            ConfigRuntimeImpl configRuntime = new ConfigRuntimeImpl(System.in, System.out, System.err, charset);

            configRuntime.setInteractiveMode("auto");

            // 如果有用户配置，使用用户配置，否则不使用
            String propertyFilePath = System.getProperty(Constants.AUTOCONFIG_USERPROPERTIES);
            // The newer property wins; the deprecated key is read only when it is unset.
            if (propertyFilePath == null) {
                // 兼容旧版，检测是否有旧的配置
                propertyFilePath = System.getProperty(Constants.ANTX_PROPERTIES);
            }
            if (propertyFilePath != null) {
                configRuntime.setUserPropertiesFile(propertyFilePath, charset);
                System.out.println("Using autoconfig userPropertiees file: " + propertyFilePath);
            } else {
                System.out.println("[AutoConfig] Use -Dautoconfig.userProperties= to set specified antx.properties.");
            }

            LogConfigurator logConfigurator = LogConfigurator.getConfigurator();

            logConfigurator.configureDefault(false, charset);
            configRuntime.setDests(destinations.toArray(new String[destinations.size()]));
            configRuntime.start();
        }

        return transformedUrls.toArray(new URL[transformedUrls.size()]);
    }

    /**
     * 清除 META-INF 目录下与 autoconf 相关的配置文件
     *
     * @param urls 配置文件的顶层目录
     */
    private static void cleanMetaInf(URL[] urls) {
        for (URL url : urls) {
            if ("file".equals(url.getProtocol())) {
                try {
                    File file = new File(url.toURI().getSchemeSpecificPart());

                    if (file.isDirectory() && file.getAbsolutePath().endsWith("/target/classes")) {
                        File autoConfDir = new File(file, "META-INF/autoconf");

                        if (autoConfDir.isDirectory()) {
                            deleteAutoConfMetaInfDirectory(file, autoConfDir);
                            System.out.println("[AutoConfig] clean " + autoConfDir.getAbsolutePath());
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 递归方式删除 META-INF/autoconf 目录下与 autoconf 相关的配置文件
     *
     * @param baseDirectory 项目 target/classes 目录
     * @param directory 需要遍历的目录
     */
    private static void deleteAutoConfMetaInfDirectory(File baseDirectory, File directory) {
        // Descends every level, deleting each file whose path relative to baseDirectory matches no
        // pattern, so auto-config.xml files under META-INF stay. Directories themselves are never
        // removed.
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteAutoConfMetaInfDirectory(baseDirectory, file);
                    } else {
                        if (!matchConfigFile(baseDirectory, file)) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    private static boolean matchConfigFile(File dir, File file) {
        try {
            String fileUrlStr = file.toURI().toURL().toString();
            String dirUrlStr = dir.toURI().toURL().toString();

            // Example: base file:/p/target/classes/ and file
            // file:/p/target/classes/META-INF/a/auto-config.xml leave META-INF/a/auto-config.xml,
            // which matches the second pattern. The cut needs the directory URL to end with a
            // slash.
            String path = fileUrlStr.substring(dirUrlStr.length());
            return SelectorUtil.matchPath(path, Constants.CONFIG_XML_PATTERNS, new String[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL counts as no match, so the caller deletes that file.
            return false;
        }
    }
}
