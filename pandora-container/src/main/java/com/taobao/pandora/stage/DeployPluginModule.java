/*
 * Deploys each plugin archive collected earlier in the pipeline context, one thread per archive,
 * and blocks until all of them finish. Threads are named after the module key, which helps when
 * reading thread dumps. A CountDownLatch sized to the archive count joins the threads.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.common.exception.PandoraRuntimeException;
import com.taobao.pandora.loader.archive.Archive;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.PipelineContextKey;
import com.taobao.pandora.service.pipeline.Stage;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DeployPluginModule implements Stage {
    private static final Logger log = LoggerInit.getLogger();
    private DeployService deployService;

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        // Expects MergeFolderPlugin, or another earlier stage, to have put this map; if it is
        // absent, the size() call below throws NullPointerException.
        final Map<String, Archive> pluginArchives = (Map<String, Archive>) context.get(PipelineContextKey.PLUGIN_ARCHIVES_MAP);
        // One count per archive; with an empty map the count is zero and await returns
        // immediately.
        final CountDownLatch latch = new CountDownLatch(pluginArchives.size());
        for (final Map.Entry<String, Archive> entry : pluginArchives.entrySet()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The map key is passed as the module name. For example, the entry "hsf"
                        // deploys its archive under the name "hsf".
                        Module module = deployService.deployModule(entry.getValue(), entry.getKey());
                        if (log.isDebugEnabled()) {
                            log.debug("Stage-DeployPluginModule", "deploy module:" + module.getName());
                        }
                    } catch (PandoraException e) {
                        // Thrown on the worker thread, so it ends only that thread; stepIn itself
                        // does not receive it.
                        throw new PandoraRuntimeException(e);
                    } finally {
                        // Counting down in finally keeps await from blocking forever when a
                        // deployment throws.
                        latch.countDown();
                    }
                }
            }, "DeployPluginModule-" + entry.getKey()).start();
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            // Interruption while waiting is wrapped as the stage's checked exception; worker
            // threads that are still running are not stopped.
            throw new PandoraException(e);
        }
    }

    @Override
    public void stepOut(PipelineContext context) throws PandoraException {
    }

    public void setDeployService(DeployService deployService) {
        this.deployService = deployService;
    }

}
