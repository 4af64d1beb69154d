package com.taobao.pandora.qos.domain;

/**
 * 命令拦截器，在命令执行前、执行后及执行异常时回调
 */
public interface CommandInterceptor {

    void beforeExecute(Command command);

    void afterExecute(Command command, Object result);

    void onExceptionHappen(Command command, Exception ex);
}
