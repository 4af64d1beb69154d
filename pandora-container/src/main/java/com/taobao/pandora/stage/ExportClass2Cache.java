/*
 * Pipeline stage that asks the class exporter to export the classes of every module the deploy
 * service lists, one module at a time, in list order. Within this class the returned count is used
 * only for debug logging.
 */
package com.taobao.pandora.stage;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.pipeline.PipelineContext;
import com.taobao.pandora.service.pipeline.Stage;
import com.taobao.pandora.service.sharedclass.ClassExporter;

import java.util.List;

public class ExportClass2Cache implements Stage {

    private static final Logger log = LoggerInit.getLogger();
    private DeployService deployService;
    /**
     * Injected through the setter, like deployService; both must be set before stepIn runs.
     */
    private ClassExporter classExporter;

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        List<Module> moduleList = deployService.listModules();
        if (moduleList != null) {
            for (Module module : moduleList) {
                // Looks modules up by name, so the exporter resolves each module again from that
                // name.
                int count = classExporter.exportClasses(module.getName());
                if (log.isDebugEnabled()) {
                    log.debug("Stage-ExportClass2Cache", "module {} export {} classes.", module.getName(), count);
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

    public void setClassExporter(ClassExporter classExporter) {
        this.classExporter = classExporter;
    }

}
