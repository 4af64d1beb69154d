/*
 * Unpacks every plug-in archive in the container's plugins directory into a freshly emptied
 * temporary directory, then hands the unpacked directories to later pipeline stages. stepIn reads
 * the container path from the pipeline context and checks its plugins subdirectory. It then calls
 * unArchivePlugin with the root chosen by getUnzipDestination and stores the resulting File array
 * under PLUGIN_FILES. stepOut does nothing.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.common.IOUtils;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.PluginArchiver;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.PipelineContextKey;
import com.taobao.pandora.service.pipeline.Stage;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ExtractZipPlugin implements Stage {

    /**
     * System property naming a custom root for unpacked plug-ins; when unset or blank,
     * user.home/pandora is used instead.
     */
    public static final String PANDORA_TMP_PATH = "com.taobao.pandora.tmp_path";
    private final static Logger log=LoggerInit.getLogger();
    
    private static final String SUFFIX=".jar.plugin";
    
    public void stepIn(PipelineContext pipelineCtx) throws PandoraException {
        
        final File pandoraContainerPath = (File)pipelineCtx.get(PipelineContextKey.PANDORA_CONTAINER_PATH);
        
        File pluginDir = new File(pandoraContainerPath, "plugins");
        if (!pluginDir.exists() || !pluginDir.isDirectory()) {
            throw new PandoraException("container directory not right.");
        }
        // The timing covers only the unpacking, and it is logged only when debug logging is on.
        long start = System.currentTimeMillis();
        File[] pluginFiles = unArchivePlugin(pluginDir,getUnzipDestination());
        
        if (log.isDebugEnabled()) {
            long took = System.currentTimeMillis() - start;
            log.debug("Stage-ExtractZipPlugin", "unarchive all plug-in modules in "+ took + " ms.");
        }
        pipelineCtx.put(PipelineContextKey.PLUGIN_FILES,pluginFiles);
    }
    
    public void stepOut(PipelineContext pipelineCtx) throws PandoraException {
    }

    /**
     * @return the destination
     */
    private File getUnzipDestination() {
        String custom = System.getProperty(PANDORA_TMP_PATH);
        if (StringUtils.isBlank(custom)) {
            return new File(System.getProperty("user.home"), "pandora");
        } else {
            return new File(custom);
        }
    }

    private File[] unArchivePlugin(File pluginDir, File unzipDestination) throws PandoraException {
        
        File tmpPluginsDir = new File(unzipDestination, "plugins");
        try {
            // Wiping first removes leftovers from an earlier run; the exists check turns a delete
            // that silently failed into an error.
            IOUtils.deleteDir(tmpPluginsDir);
            if(tmpPluginsDir.exists()) {
                throw new PandoraException("cant not delete tmpPluginsDir.");
            }
            IOUtils.mkdirs(tmpPluginsDir);
        } catch (Throwable t) {
            throw new PandoraException("error when prepare plug-in tmp directory: " + tmpPluginsDir, t);
        }
        
        File[] files = pluginDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(SUFFIX);
            }
        });
        
        List<File> resultPlugins = Collections.emptyList();
        
        // listFiles returns null when pluginDir cannot be read as a directory, and that case
        // yields an empty array rather than an error.
        if (files == null) {
            return resultPlugins.toArray(new File[resultPlugins.size()]);
        }
        
        int suffixLen = SUFFIX.length();
        
        resultPlugins = new ArrayList<File>(files.length);
        for (File file : files) {
            try {
               // Strips the 11-character suffix, so "foo.jar.plugin" (14 characters) becomes "foo"
               // and unpacks into tmpPluginsDir/foo.
               String name = file.getName().substring(0, file.getName().length() - suffixLen);
               File pluginDestination = new File(tmpPluginsDir, name );
               PluginArchiver.unArchive(file, pluginDestination);
               resultPlugins.add(pluginDestination);
            } catch (Throwable t) {
                // A failure on any one archive aborts the whole stage; archives already unpacked
                // stay on disk but are not published.
                throw new PandoraException("error when unArchive plugin: " + file.getName(), t);
            }
        }
        
        return resultPlugins.toArray(new File[resultPlugins.size()]);
        
    }


    
}
