package com.taobao.pandora.api.service.deploy;

import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.common.exception.PandoraException;

import java.util.List;

/**
 * A is the type of the deployment descriptor that deployModule accepts, chosen by each
 * implementation.
 */
public interface DeployService<A> {
    /**
     * 部署模块
     *
     * @param application 模块的部署描述信息
     * @param modulePath  模块的文件路径
     * @return 已部署模块
     */
    Module deployModule(A application, String modulePath) throws PandoraException;

    /**
     * 获取已部署的模块信息
     *
     * @param moduleName 模块名称
     * @return 模块详细信息
     */
    Module findModule(String moduleName);

    /**
     * 列出所有已挂载的模块信息
     *
     * @return 模块集合
     */
    List<Module> listModules();
}
