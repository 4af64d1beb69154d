package com.taobao.pandora.api.service.sharedclass;

import java.util.List;
import java.util.Map;

/**
 * 共享类共享给其他应用
 */
public interface SharedClassService {
    /**
     * 共享类映射
     *
     * @return key:共享类名 value:共享类
     */
    Map<String, Class<?>> getSharedClassMap();

    /**
     * 指定应用共享类集合
     *
     * @param consumerAppName 应用名称
     * @return 共享类列表
     */
    List<Class<?>> getSharedClassList(String consumerAppName);

    int getSharedClassCount();

    /**
     * Takes a shared class name, the same kind of key used in getSharedClassMap.
     */
    Class<?> getClass(String sharedClassName);

    Class<?> putIfAbsent(final String name, final Class<?> sharedClass);
}
