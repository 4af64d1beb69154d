package com.taobao.pandora.api.service.loader;

import com.taobao.pandora.common.exception.PandoraException;

/**
 * 应用类加载器服务
 */
public interface ClassLoaderService {
    /**
     * 获取加载pandora-biz下的类加载器
     *
     * @return 加载器
     */
    ClassLoader getBizClassLoader();

    /**
     * 创建模块加载器
     *
     * @param param 参数
     * @return 对应加载器
     * @throws PandoraException 异常
     */
    ClassLoader createModuleClassLoader(CreateLoaderParam param)
            throws PandoraException;

    /**
     * 查询指定模块的类加载器
     *
     * @param moduleName 模块名称
     * @return 对应的加载器
     */
    ClassLoader findModuleClassLoader(String moduleName);

    /**
     * 查询指定应用的类加载器
     *
     * @param appName 应用名称
     * @return 对应的加载器
     */
    ClassLoader findAppClassLoader(String appName);

    /**
     * 查询指定类加载器所在应用名称
     *
     * @param moduleClassLoader 类加载器
     * @return 对应的应用名称
     */
    String findAppName(ClassLoader moduleClassLoader);

    /**
     * 查询指定类所在的moduleName路径
     *
     * @param targetClass 指定类
     * @return 所属模块名
     */
    String locateModule(Object targetClass);
}
