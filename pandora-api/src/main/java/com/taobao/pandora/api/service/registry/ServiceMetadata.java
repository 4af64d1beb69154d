/*
 * Describes a registered service: the module that provided it, when it was registered, and its
 * key. It is a plain mutable bean, and each field stays null until it is set.
 */
package com.taobao.pandora.api.service.registry;

import java.util.Date;

/**
 * service服务特征
 */
public final class ServiceMetadata {

    private String provideModuleName;

    private Date   registerTime;

    private String key;

    public String getProvideModuleName() {
        return provideModuleName;
    }

    public void setProvideModuleName(String provideModuleName) {
        this.provideModuleName = provideModuleName;
    }

    public Date getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Date registerTime) {
        this.registerTime = registerTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
