/*
 * A pipeline stage that calls initPandolets on the PandoletServiceImpl for each module the
 * DeployService lists, passing the module's name and logging each one at debug level. Both
 * services are injected by setters and must be set before stepIn, and stepOut does nothing.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.api.service.pandolet.PandoletService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.pandolet.PandoletServiceImpl;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;

import java.util.List;

/**
 * 初始化模块的pandolet
 * 
 */
public class InitPluginPandolet implements Stage {
    private static final Logger log = LoggerInit.getLogger();

    private DeployService deployService;

    private PandoletService pandoletService;

    public void stepIn(PipelineContext context) throws PandoraException {
        List<Module> moduleList = deployService.listModules();
        // A null list skips the stage without error, and an empty list just runs the loop zero
        // times.
        if (moduleList != null) {
            // The cast is done once, outside the loop, and throws ClassCastException if the
            // injected service is another PandoletService implementation.
            PandoletServiceImpl pandoletServiceImpl = (PandoletServiceImpl) pandoletService;
            for (Module module : moduleList) {
                // Modules are passed by name only, in the order listModules returns them, and an
                // exception from one module propagates and stops the rest.
                pandoletServiceImpl.initPandolets(module.getName());
                if (log.isDebugEnabled()) {
                    log.debug("Stage-InitPluginPandolet", "module {} init pandolet(s).",
                            module.getName());
                }
            }
        }
    }

    public void stepOut(PipelineContext context) throws PandoraException {

    }

    public void setDeployService(DeployService deployService) {
        this.deployService = deployService;
    }

    public void setPandoletService(PandoletService pandoletService) {
        this.pandoletService = pandoletService;
    }

}
