package com.taobao.pandora.api.domain;

import java.util.Date;

/**
 * 模块
 */
public interface Module {

    /**
     * 模块加载该模块的类加载器
     * 
     * @return 模块的ClassLoader
     */
    ClassLoader getClassLoader();

    /**
     * 获取模块名称
     * 
     * @return 模块名称
     */
    String getName();

    /**
     * 获取模块版本信息
     * 
     * @return 模块版本
     */
    String getVersion();

    /**
     * 获取模块启动优先级
     *
     * <p>1)模块实现接口{@link com.taobao.pandora.api.service.PandoraService}时可使用 2)挂载模块的优先级
     * 
     * @return 模块优先级
     */
    int getPriority();

    /**
     * 获取模块状态
     * 
     * @return 模块状态
     */
    ModuleState getModuleState();

    /**
     * 获取模块部署时间
     * 
     * @return 部署时间
     */
    Date getDeployTime();

}
