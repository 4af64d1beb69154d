package com.taobao.pandora.api.service;

import com.taobao.pandora.api.domain.Module;

import java.util.List;

/**
 * 模块上下文信息
 */
public interface Context {

    /**
     * 根据moduleName查询Module
     *
     * @param moduleName 模块名称
     * @return 模块详细信息
     */
    Module getModule(String moduleName);

    /**
     * 查询所有已挂载模块信息
     *
     * @return 模块集合
     */
    List<Module> getModules();

    /**
     * 获取指定类型的服务实例
     *
     * @param serviceName service类型
     * @param <T>         类型
     * @return service实例
     */
    <T> T getService(Class<T> serviceName);
}
