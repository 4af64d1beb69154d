package com.taobao.pandora.qos.service;

import com.taobao.pandora.qos.domain.Command;
import com.taobao.pandora.qos.domain.CommandInterceptor;

/**
 * 执行命令，执行前后回调拦截器
 */
public interface CommandExecutor {

    String execute(Command command);

    void addCommandInterceptor(CommandInterceptor commandInterceptor);
}
