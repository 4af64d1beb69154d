/*
 * Base Pandora service whose getName reports this base class's name, shared by subclasses not
 * overriding it.
 */
package com.taobao.pandora.qos;

import com.taobao.pandora.api.service.PandoraService;

/**
 * QOS服务接口。
 */
public abstract class QOSService implements PandoraService {

    @Override
    public String getName() {
        return QOSService.class.getName();
    }
}
