package com.taobao.pandora.framework.core;

import com.taobao.pandora.common.exception.PandoraException;

/**
 * 作为各个模块进入框架的标准模板,每个模块均需实现该接口,Framework通过该接口初始化并且管理各个模块的生命周期
 *
 *
 */
public interface PandoraService {
    /**
     * 初始化函数
     *
     * @throws PandoraException 该方法执行出现异常时,抛出
     */
    void init(ServiceContext context) throws PandoraException;

    /**
     * 启动函数
     *
     * @throws PandoraException 该方法执行出现异常时,抛出
     */
    void start(ServiceContext context) throws PandoraException;

    /**
     * 停止函数
     *
     * @throws PandoraException 该方法执行出现异常时,抛出
     */
    void stop(ServiceContext context) throws PandoraException;

    /**
     * 返回模块名称
     *
     * @return 模块名称
     */
    String getName();
}
