/*
 * Keeps DeployInfo by id in a ConcurrentSkipListMap, so ids come back in ascending string order.
 */
package com.taobao.pandora.framework.core.service.impl;

import com.taobao.pandora.framework.core.domain.DeployInfo;
import com.taobao.pandora.framework.core.service.DeployInfoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class DeployInfoServiceImpl implements DeployInfoService {

    private final Map<String, DeployInfo> deployInfos = new ConcurrentSkipListMap<String, DeployInfo>();

    public List<String> listDeployInfoId() {
        // A new list holding the ids at the time of the call; changing it does not change the map.
        return new ArrayList<String>(deployInfos.keySet());
    }

    public DeployInfo findDeployInfo(String id) {
        // The skip-list map throws on a null key, so a null id returns null.
        return id == null ? null : deployInfos.get(id);
    }

    public void addDeployInfo(DeployInfo deployInfo) {
        // Keyed by the object's own id; the same id replaces the old entry, and a null id throws
        // NullPointerException.
        deployInfos.put(deployInfo.getId(), deployInfo);
    }

    public void removeDeployInfo(String id) {
        deployInfos.remove(id);
    }
}
