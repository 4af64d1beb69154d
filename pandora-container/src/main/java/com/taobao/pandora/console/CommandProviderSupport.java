/*
 * Base for command providers: it holds a ServiceContext injected through setServiceContext and
 * supplies getHelp and _status defaults that return null, leaving execute to subclasses.
 */
package com.taobao.pandora.console;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.common.domain.ModuleStatus;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.framework.core.ServiceContext;

public abstract class CommandProviderSupport implements CommandProvider {

    /**
     * Null until setServiceContext is called; LazyLoadCommandProvider passes its own context to
     * the real provider when that provider extends this class.
     */
    protected ServiceContext serviceContext = null;

    public ServiceContext getServiceContext() {
        return serviceContext;
    }

    public void setServiceContext(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    public String getHelp(String appname) {
        return null;
    }

    abstract public Object execute(String commandName, Class<?>[] commandArgTypes, Object[] commandArgs)
                                                                                              throws PandoraException;
    
	public ModuleStatus _status() {
		return null;
	}

}
