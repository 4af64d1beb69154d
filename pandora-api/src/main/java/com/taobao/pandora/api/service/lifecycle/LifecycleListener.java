package com.taobao.pandora.api.service.lifecycle;

import java.util.EventListener;

/**
 * 生命周期服务监听器
 */
public interface LifecycleListener extends EventListener {
    /**
     * 事件执行
     *
     * @param event 某个事件
     */
    void eventPerformed(Event event);
}
