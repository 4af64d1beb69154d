/*
 * Registers the PandoraService of each module that the deploy service lists, running one
 * registration per module on its own thread and blocking until all of them finish. Both
 * collaborators arrive through setters and must be set before stepIn runs, since it calls them
 * without null checks. The latch ties the worker threads to the waiting caller, and stepOut does
 * nothing.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.common.exception.PandoraRuntimeException;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;
import com.taobao.pandora.service.ps.PandoraServiceManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 注册PandoraService
 *
 */
public class RegisterPandoraService implements Stage {
    private static final Logger log = LoggerInit.getLogger();
    private DeployService deployService;
    private PandoraServiceManager pandoraServiceManager;

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        // A null or empty list returns before any thread is started.
        List<Module> moduleList = deployService.listModules();
        if (moduleList == null || moduleList.isEmpty()) {
            return;
        }

        // One count per module. Each module registers on its own thread named after it.
        final CountDownLatch latch = new CountDownLatch(moduleList.size());
        for (final Module module : moduleList) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Registration is keyed only by the module's name, so modules are expected
                        // to have distinct names.
                        pandoraServiceManager.registerPandoraService(module.getName());
                        if (log.isDebugEnabled()) {
                            log.debug("Stage-RegisterPandoraService", "register {}'s PandoraService.", module.getName());
                        }
                    } catch (PandoraException e) {
                        // This is thrown on the worker thread, so it ends that thread and does not
                        // reach stepIn's caller, which still returns once the latch opens.
                        throw new PandoraRuntimeException(e);
                    } finally {
                        // Counting down in finally lets a failed registration still release the
                        // wait below.
                        latch.countDown();
                    }
                }
            }, "RegisterPandoraService-" + module.getName()).start();
        }

        try {
            // Blocks until every registration thread has finished.
            latch.await();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag before throwing lets code further up this thread still
            // see the interruption. Threads already started keep running.
            Thread.currentThread().interrupt();
            throw new PandoraException("interrupted while registering PandoraServices", e);
        }

    }

    @Override
    public void stepOut(PipelineContext context) throws PandoraException {

    }

    public void setDeployService(DeployService deployService) {
        this.deployService = deployService;
    }

    public void setPandoraServiceManager(PandoraServiceManager pandoraServiceManager) {
        this.pandoraServiceManager = pandoraServiceManager;
    }

}
