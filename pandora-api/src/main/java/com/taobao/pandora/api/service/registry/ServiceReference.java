/*
 * Pairs a registered service instance with its metadata, as returned by the RegistryService
 * register and find calls.
 */
package com.taobao.pandora.api.service.registry;

/**
 * 服务对应的唯一实例
 */
public final class ServiceReference<T> {

    /**
     * Volatile, so a service swapped in by one thread is seen by readers on other threads.
     */
    private volatile T               service;

    private ServiceMetadata serviceMetadata;

    public T getService() {
        return service;
    }

    public void setService(T service) {
        this.service = service;
    }

    public ServiceMetadata getServiceMetadata() {
        return serviceMetadata;
    }

    public void setServiceMetadata(ServiceMetadata serviceMetadata) {
        this.serviceMetadata = serviceMetadata;
    }
}
