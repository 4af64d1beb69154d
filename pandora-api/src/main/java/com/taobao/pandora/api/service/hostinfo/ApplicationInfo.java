package com.taobao.pandora.api.service.hostinfo;

import java.util.Set;

/**
 * 宿主中承载的应用信息
 */
public interface ApplicationInfo {
    /**
     * 应用名称
     *
     * @return 应用名称
     */
    String appName();

    /**
     * 是否是root应用
     *
     * @return true:root应用 false:ext应用
     */
    boolean isMain();

    /**
     * 查询所有已配置的键
     *
     * @return 键集合
     */
    Set<String> configKeys();

    /**
     * 查询指定key的config值
     *
     * @param key 配置的key
     * @return value
     */
    String getConfig(String key);

    /**
     * 添加配置
     *
     * @param key   配置key
     * @param value 配置value
     * @return 是否存在的value值
     */
    String putConfig(String key, String value);

    /**
     * 获取对应应用的类加载器
     *
     * @return 应用ClassLoader
     */
    ClassLoader getClassLoader();
}
