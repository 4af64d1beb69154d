/*
 * Pipeline stage that registers a lifecycle listener for every module the deploy service lists,
 * whatever the module's state. It needs the concrete LifecycleServiceImpl, because
 * registerModuleListener is called on that class. It does nothing on step-out.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.api.service.lifecycle.LifecycleService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.lifecycle.LifecycleServiceImpl;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;

import java.util.List;

public class RegisterLifecycleListener implements Stage {

    private static final Logger log = LoggerInit.getLogger();

    private DeployService deployService;
    private LifecycleService lifecycleService;

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        List<Module> moduleList = deployService.listModules();
        // The injected service must be a LifecycleServiceImpl, or this cast throws
        // ClassCastException. The cast happens even when the module list is null.
        LifecycleServiceImpl impl = (LifecycleServiceImpl) lifecycleService;
        if (moduleList != null) {
            for (Module module : moduleList) {
                // Registration is by module name only, so the service has to resolve each module
                // from its name.
                impl.registerModuleListener(module.getName());

                if (log.isDebugEnabled()) {
                    log.debug("[Stage-RegisterLifecycleListener] register " + module.getName() + "'s LifecycleListener.");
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

    public void setLifecycleService(LifecycleService lifecycleService) {
        this.lifecycleService = lifecycleService;
    }

}
