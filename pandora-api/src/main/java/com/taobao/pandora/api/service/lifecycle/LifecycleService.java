package com.taobao.pandora.api.service.lifecycle;

import java.util.List;

/**
 * 生命周期服务
 */
public interface LifecycleService {
    /**
     * 发布事件
     *
     * @param event 某个事件
     * @return 执行个数
     */
    int publishEvent(Event event);

    /**
     * 查询监听器
     *
     * @param eventName 事件名
     * @return 监听器集合
     */
    List<LifecycleListener> findListeners(String eventName);
}
