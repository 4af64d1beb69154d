package com.taobao.pandora.api.service.registry;

/**
 * 服务注册列表信息
 */
public interface RegistryService {
    /**
     * 按照服务名称注册服务
     *
     * @param serviceName 服务名称
     * @param service     具体service实例类
     * @param <T>         类型
     * @return 服务原型
     */
    <T> ServiceReference<T> registerServiceReference(String serviceName, T service);

    /**
     * 按照服务对象注册服务
     *
     * @param serviceClass 服务对象
     * @param service      具体的实例类
     * @param <T>          类型
     * @return 服务原型
     */
    <T> ServiceReference<T> registerServiceReference(Class<T> serviceClass, T service);

    /**
     * 按照服务名称查询服务
     *
     * @param serviceName 服务名称
     * @param <T>         类型
     * @return 服务原型
     */
    <T> ServiceReference<T> findServiceReference(String serviceName);

    /**
     * 按照服务对象查询服务
     *
     * @param serviceClass 服务对象
     * @param <T>          类型
     * @return 服务原型
     */
    <T> ServiceReference<T> findServiceReference(Class<T> serviceClass);
}
