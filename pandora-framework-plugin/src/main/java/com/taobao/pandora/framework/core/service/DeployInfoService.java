package com.taobao.pandora.framework.core.service;

import com.taobao.pandora.framework.core.domain.DeployInfo;

import java.util.List;

/**
 * The DeployInfo of each installed bundle, by bundle id.
 */
public interface DeployInfoService {

    List<String> listDeployInfoId();

    DeployInfo findDeployInfo(String id);

    void addDeployInfo(DeployInfo deployInfo);

    void removeDeployInfo(String id);
}
