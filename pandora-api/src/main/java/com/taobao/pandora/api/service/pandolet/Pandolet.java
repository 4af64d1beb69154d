/*
 * Declares a pandolet's lifecycle: init with a config, execute a request into a response, destroy,
 * plus its name and service-method names.
 */
package com.taobao.pandora.api.service.pandolet;

import com.taobao.pandora.common.exception.PandoraException;

public interface Pandolet {

    public void init(PandoletConfig pandoletConfig) throws PandoraException;

    public PandoletResponse execute(PandoletRequest parameters) throws PandoraException;

    public void destroy();

    public String getName();

    public String[] getServiceMethods();
    
}
