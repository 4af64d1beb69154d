package com.taobao.pandora.framework.core.service;

import com.taobao.pandora.framework.core.domain.ConfigInfo;

/**
 * The ConfigInfo of each installed bundle, by bundle id.
 */
public interface ConfigInfoService {

    ConfigInfo findConfigInfo(String id);

    void addConfigInfo(String id, ConfigInfo configInfo);

    void removeConfigInfo(String id);
}
