/*
 * Registers the pandolets that each deployed module declares. stepIn takes the modules from the
 * DeployService and treats each one as a PluginModule. It then passes each PandoletInfo's class
 * name and config properties, together with the module, to registerPandolet on the
 * PandoletServiceImpl. Both services come in through setters and must be set first, and stepOut
 * does nothing.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.api.service.pandolet.PandoletService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.PandoletInfo;
import com.taobao.pandora.domain.PluginModule;
import com.taobao.pandora.service.pandolet.PandoletServiceImpl;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;

import java.util.List;

/**
 * 注册模块的pandolet
 * 
 */
public class RegisterPluginPandolet implements Stage {
    private static final Logger log = LoggerInit.getLogger();

    private DeployService deployService;

    private PandoletService pandoletService;

    public void stepIn(PipelineContext context) throws PandoraException {
        List<Module> moduleList = deployService.listModules();
        // A null or empty module list skips the whole stage, including the service cast below.
        if (moduleList != null && !moduleList.isEmpty()) {
            PandoletServiceImpl pandoletServiceImpl = (PandoletServiceImpl) pandoletService;
            for (Module module : moduleList) {
                // Every listed module must be a PluginModule; any other Module type throws
                // ClassCastException and aborts registration for the modules after it.
                PluginModule pluginModule = (PluginModule) module;
                List<PandoletInfo> pandoletInfos = pluginModule.getPandolets();
                // A null pandolet list throws NullPointerException here, while an empty one
                // registers nothing and the debug line then reports 0.
                for (PandoletInfo pi : pandoletInfos) {
                    pandoletServiceImpl.registerPandolet(pluginModule, pi.getClassName(), pi.getConfigProps());
                }
                if (log.isDebugEnabled()) {
                    log.debug("Stage-RegisterPluginPandolet", "module {} init {} pandolet(s).",
                            module.getName(), pandoletInfos.size());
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
