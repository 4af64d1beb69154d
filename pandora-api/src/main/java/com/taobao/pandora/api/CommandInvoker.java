package com.taobao.pandora.api;

/**
 * 命令调用者
 * 
 */
public interface CommandInvoker {

    /**
     * 获取命令调用者名称
     * 
     * @return
     */
    String getName();
}
