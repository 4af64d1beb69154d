package com.taobao.pandora.deployer;

import com.taobao.pandora.framework.core.PandoraService;

/**
 * 应用部署服务
 * 
 */
public interface DeployerService extends PandoraService {
}
