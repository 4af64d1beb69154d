/*
 * Pipeline stage that finishes deployment by moving every listed module still in DEPLOYING to
 * DEPLOYED. It leaves modules in any other state, such as those a check stage set to UNDEPLOYED,
 * as they are, and it does nothing on step-out.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.PluginModule;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;

import java.util.List;

public class ChangeStateDeployed implements Stage {
    private static final Logger log = LoggerInit.getLogger();
    /**
     * Injected through the setter; it must be set before stepIn runs.
     */
    private DeployService deployService;

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        List<Module> moduleList = deployService.listModules();
        if (moduleList != null) {
            for (Module module : moduleList) {
                // Assumes every module the deploy service lists is a PluginModule; any other type
                // would throw ClassCastException.
                PluginModule pluginModule = (PluginModule) module;
                if (pluginModule.getModuleState() == ModuleState.DEPLOYING) {
                    pluginModule.setModuleState(ModuleState.DEPLOYED);
                    if (log.isDebugEnabled()) {
                        log.debug("Stage-ChangeStateDeployed", "change module {} [DEPLOYED]", module.getName());
                    }
                }
            }
        }
    }

    @Override
    public void stepOut(PipelineContext context) throws PandoraException {
    }

    public void setDeployService(DeployService deployService) {
        this.deployService = deployService;
    }

}
