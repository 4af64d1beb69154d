/*
 * Collects every plugin archive into one name-to-archive map and stores it in the pipeline context
 * under PLUGIN_ARCHIVES_MAP. Archives come from three sources, in this order: archives nested
 * under plugins/ in the container archive, URLs from the context, and comma-separated directories
 * from a system property. Later sources overwrite earlier ones that have the same name. Names come
 * from the entry path for nested archives, from the artifactId guide property for URL archives,
 * and from the directory name for external plugins.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.common.AssertUtils;
import com.taobao.pandora.common.IOUtils;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.loader.archive.ExplodedArchive;
import com.taobao.pandora.loader.util.ArchiveUtils;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.PipelineContextKey;
import com.taobao.pandora.service.pipeline.Stage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 1、融合各方式的插件到sar容器中；<br>
 *  2、将融合后产物（Archive）的试图放入上下文中(key=PLUGIN_ARCHIVES_MAP)
 */
public class MergeFolderPlugin implements Stage {

    /**
     * Suffix that marks a packaged plugin entry directly under plugins/.
     */
    private static final String JAR_PLUGIN = ".jar.plugin";

    private static final String PLUGINS = "plugins/";
    private static final String SLASH = "/";
    /**
     * Separator between an outer archive and a nested entry inside a URL.
     */
    private static final String SEPERATOR = "!/";

    /**
     * Properties file each URL-supplied plugin must contain; its artifactId becomes the plugin
     * name.
     */
    private static final String PLUGIN_GUIDE_PROPERTIES = "com/taobao/pandora/plugin.guide.properties";

    /**
     * 外部插件加载点
     */
    public static final String EXTERNAL_PLUGIN_PATH = "com.taobao.pandora.plugins.ext_path";
    private static final Logger log = LoggerInit.getLogger();

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {

        // Expected to be placed in the context by an earlier stage; it is passed straight into
        // loadPlugins.
        Archive containerArchive = (Archive) context.get(PipelineContextKey.PANDORA_CONTAINER_ARCHIVE);
        Map<String, Archive> pluginArchiveMap = loadPlugins(containerArchive);

        // Optional; when absent, only container-nested and external plugins are merged.
        URL[] pluginUrls = (URL[]) context.get(PipelineContextKey.PLUGIN_URLS);
        if (pluginUrls != null) {
            for (URL url : pluginUrls) {
                try {
                    Archive pluginArchive = ArchiveUtils.createArchiveFromUrl(url);

                    Properties guideProperties = IOUtils.readProperties(pluginArchive
                            .getResource(PLUGIN_GUIDE_PROPERTIES));
                    // The assertions reject archives without the guide file or without artifactId.
                    AssertUtils.assertNotNull(guideProperties, "can not load guide properties from archive:"
                            + pluginArchive.getUrl());
                    String pluginName = guideProperties.getProperty("artifactId");
                    AssertUtils.assertNotNull(pluginName, "plugin name can not be null");
                    // Replaces any container plugin that has the same name.
                    pluginArchiveMap.put(pluginName, pluginArchive);
                } catch (IOException e) {
                    throw new PandoraException("load plugin archive error!, url: " + url, e);
                }
            }
        }

        String ext = System.getProperty(EXTERNAL_PLUGIN_PATH);
        if (log.isDebugEnabled()) {
            log.debug("Stage-MergeFolderPlugin", "-Dcom.taobao.pandora.plugins.ext_path: " + ext);
        }

        // Returns null when the property is blank, which skips this step.
        File[] externalPlugins = getExternalPlugins(ext);

        if (externalPlugins != null) {
            for (File extPlugin : externalPlugins) {
                if (extPlugin.isHidden()) {
                    log.info("Stage-MergeFolderPlugin", "[{}] is a hidden directory in sar, ignore.", extPlugin.getName());
                } else {
                    // Keyed by the directory's file name. For example, /opt/ext/hsf is stored as
                    // "hsf" and overrides any earlier "hsf".
                    pluginArchiveMap.put(extPlugin.getName(), new ExplodedArchive(extPlugin));
                }
            }
        }

        // Consumed by DeployPluginModule, which deploys one module per entry.
        context.put(PipelineContextKey.PLUGIN_ARCHIVES_MAP, pluginArchiveMap);
    }

    private Map<String, Archive> loadPlugins(Archive containerArchive) throws PandoraException {
        Map<String, Archive> result = new HashMap<String, Archive>();
        try {
            // The filter keeps only first-level directories and .jar.plugin files under plugins/.
            List<Archive> pluginArchives = containerArchive.getNestedArchives(new PluginEntryFilter());
            for (Archive archive : pluginArchives) {
                // Entries whose name cannot be derived are logged and skipped rather than failing
                // the stage.
                String moduleName = findModuleName(archive.getUrl());
                if (moduleName != null) {
                    result.put(moduleName, archive);
                }
            }

            return result;
        } catch (IOException e) {
            throw new PandoraException("load plugin from archive error! archive:" + containerArchive, e);
        }
    }

    @Override
    public void stepOut(PipelineContext context) throws PandoraException {

    }

    private File[] getExternalPlugins(String extPluginPath) {
        if (StringUtils.isBlank(extPluginPath)) {
            return null;
        }
        // For example, "/a/p1, /a/p2" becomes two Files, "/a/p1" and "/a/p2", after trimming; the
        // paths are not checked for existence here.
        String[] extPluginPathArr = extPluginPath.split(",");
        File[] extPlugins = new File[extPluginPathArr.length];
        for (int i = 0; i < extPluginPathArr.length; i++) {
            File ext = new File(extPluginPathArr[i].trim());
            extPlugins[i] = ext;
        }
        return extPlugins;
    }

    private String findModuleName(URL pluginUrl) {
        String pluginPath = pluginUrl.toExternalForm();
        if (StringUtils.contains(pluginPath, PLUGINS)) {
            // Keeps the text after the last "plugins/". For example,
            // ".../x.sar!/plugins/hsf.jar.plugin" gives "hsf.jar.plugin".
            String pluginName = StringUtils.substringAfterLast(pluginPath, PLUGINS);

            // Suffix order matters: ".jar.plugin!/" is tested before "!/", so "hsf.jar.plugin!/"
            // yields "hsf" and not "hsf.jar.plugin". A directory such as "hsf/" yields "hsf".
            if (pluginName.endsWith(JAR_PLUGIN)) {
                return StringUtils.removeEnd(pluginName, JAR_PLUGIN);
            } else if (pluginName.endsWith(JAR_PLUGIN + SEPERATOR)) {
                return StringUtils.removeEnd(pluginName, JAR_PLUGIN + SEPERATOR);
            } else if (pluginName.endsWith(SEPERATOR)) {
                return StringUtils.removeEnd(pluginName, SEPERATOR);
            } else if (pluginName.endsWith(SLASH)) {
                return StringUtils.removeEnd(pluginName, SLASH);
            }
        }

        // Reached when the URL has no "plugins/" or matches none of the suffixes.
        log.error("Stage-MergeFolderPlugin", pluginPath + " is not a valid plugin");
        return null;
    }

    private static class PluginEntryFilter implements Archive.EntryFilter {

        @Override
        public boolean matches(Archive.Entry entry) {
            String entryName = entry.getName();
            if (entryName.startsWith(PLUGINS)) {

                // Counting slashes sets the depth. "plugins/hsf/" has two slashes and is a
                // first-level directory; "plugins/hsf.jar.plugin" has one and is a packaged
                // plugin. Deeper entries are rejected.
                int slashCount = StringUtils.countMatches(entryName, SLASH);
                if (entry.isDirectory() && slashCount == 2) {
                    // A directory whose name starts with a dot, such as "plugins/.svn/", is
                    // treated as hidden and excluded.
                    if (entryName.length() > PLUGINS.length() && entryName.charAt(PLUGINS.length()) == '.') {
                        log.info("Stage-MergeFolderPlugin", "[{}] is a hidden directory in sar, ignore.", entryName);
                        return false;
                    } else {
                        return true;
                    }
                } else if (slashCount == 1 && entryName.endsWith(JAR_PLUGIN)) {
                    return true;
                }
            }

            return false;
        }

    }

}
