/*
 * Holds one service object together with its metadata in two mutable fields, each filled
 * separately through its own setter.
 */
package com.taobao.pandora.framework.api;

/**
 * A registered service and its metadata.
 */
public class ServiceReference<T> {

    private ServiceMetadata metadata;

    /**
     * Stays null until setService is called; the type parameter fixes what type it holds.
     */
    private T               service;

    public ServiceReference() {
    }

    public ServiceMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ServiceMetadata metadata) {
        this.metadata = metadata;
    }

    public T getService() {
        return service;
    }

    public void setService(T service) {
        this.service = service;
    }
}
