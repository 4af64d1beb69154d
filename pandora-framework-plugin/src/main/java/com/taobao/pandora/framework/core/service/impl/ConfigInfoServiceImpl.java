/*
 * Keeps ConfigInfo by bundle id in a ConcurrentHashMap, so calls from several threads need no
 * extra locking.
 */
package com.taobao.pandora.framework.core.service.impl;

import com.taobao.pandora.framework.core.domain.ConfigInfo;
import com.taobao.pandora.framework.core.service.ConfigInfoService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigInfoServiceImpl implements ConfigInfoService {

    private final Map<String, ConfigInfo> configInfos = new ConcurrentHashMap<String, ConfigInfo>();

    public ConfigInfo findConfigInfo(String id) {
        // ConcurrentHashMap.get(null) throws, so a null id returns null instead.
        return id == null ? null : configInfos.get(id);
    }

    public void addConfigInfo(String id, ConfigInfo configInfo) {
        // Same id replaces the old entry; a null id or value throws NullPointerException.
        configInfos.put(id, configInfo);
    }

    public void removeConfigInfo(String id) {
        configInfos.remove(id);
    }
}
