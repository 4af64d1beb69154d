package com.taobao.pandora.qos.service;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.qos.domain.CommandInvoker;

import java.util.List;

/**
 * 按group持有各模块的CommandProvider及其命令
 */
public interface CommandManager {

    int registerCommandProvider(String group, Class<?> clazz);

    CommandInvoker findCommandInvoker(String group, String name, int argsLength);

    CommandProvider findCommandProvider(String group);

    List<CommandInvoker> findCommandInvokerList(String group);
}
