/*
 * Pipeline stage that asks the initializer checker whether each listed module may start. Modules
 * that are refused are marked UNDEPLOYED so that later stages skip them. Permitted modules keep
 * their current state. A null or empty module list ends the stage at once.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.PluginModule;
import com.taobao.pandora.service.initializer.InitializerChecker;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;

import java.util.List;

public class InitializerCheck implements Stage {

    private static final Logger log = LoggerInit.getLogger();

    private InitializerChecker initializerChecker;

    private DeployService deployService;

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        List<Module> modules = deployService.listModules();
        // Nothing to check when no modules have been deployed.
        if (modules == null || modules.isEmpty()) {
            return;
        }

        for (Module module : modules) {
            // Only a refusal changes state: the module is cast to PluginModule and set to
            // UNDEPLOYED, so ChangeStateDeployed will not promote it.
            if (initializerChecker.checkModule(module.getName())) {
                if (log.isDebugEnabled()) {
                    log.debug("Stage-InitializerCheck", "module {} permit to start.", module.getName());
                }
            } else {
                ((PluginModule) module).setModuleState(ModuleState.UNDEPLOYED);
                if (log.isDebugEnabled()) {
                    log.debug("Stage-InitializerCheck", "module {} NOT permit to start.", module.getName());
                }
            }
        }
    }

    @Override
    public void stepOut(PipelineContext context) throws PandoraException {
    }

    public void setInitializerChecker(InitializerChecker initializerChecker) {
        this.initializerChecker = initializerChecker;
    }

    public void setDeployService(DeployService deployService) {
        this.deployService = deployService;
    }

}
