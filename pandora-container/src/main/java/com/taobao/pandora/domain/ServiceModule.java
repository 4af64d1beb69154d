package com.taobao.pandora.domain;

import com.taobao.pandora.framework.core.PandoraService;

/**
 * 描述：本类作为Service模块的领域模型,继承自{@link Module}, 包含属性有{@link #pandoraService}
 *
 */
public class ServiceModule extends Module {

    /**
     * pandora service
     */
    private PandoraService pandoraService;

    /**
     * getter method
     * 
     * @see ServiceModule#pandoraService
     * @return the pandoraService
     */
    public PandoraService getPandoraService() {
        // Null until setPandoraService is called; this is the service whose init, start and stop
        // the framework drives.
        return pandoraService;
    }

    /**
     * setter method
     * 
     * @see ServiceModule#pandoraService
     * @param pandoraService the pandoraService to set
     */
    public void setPandoraService(PandoraService pandoraService) {
        this.pandoraService = pandoraService;
    }

}
