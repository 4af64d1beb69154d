package com.taobao.pandora.api.service;

import com.taobao.pandora.common.exception.PandoraException;

/**
 * 模块服务接口
 */
public interface PandoraService {
    /**
     * 初始化
     * <p>
     * 此阶段还未进行模块启动
     */
    void init(Context context) throws PandoraException;

    /**
     * 模块立即发布
     * <p>
     * 此阶段模块正式启动
     */
    void start(Context context) throws PandoraException;

    /**
     * 停止
     * <p>
     * 此阶段模块开始停止
     */
    void stop(Context context) throws PandoraException;

    /**
     * 获取服务名
     *
     * @return 服务名
     */
    String getName();
}
