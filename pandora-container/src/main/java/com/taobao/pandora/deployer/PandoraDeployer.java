/*
 * Deployer contract: getSuffix returns a string, and deploy returns the deployed Module or throws
 * PandoraException.
 */
package com.taobao.pandora.deployer;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.Module;
import com.taobao.pandora.framework.core.ServiceContext;

public interface PandoraDeployer {
    
    public abstract String getSuffix();

    public abstract Module deploy(Module module, ServiceContext serviceContext) throws PandoraException;
}
