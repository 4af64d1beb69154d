/*
 * Turns a command method into a CommandInvoker that holds its group, command name, method and
 * parameter count. The two-argument form derives the name; the three-argument form takes it as
 * given.
 */
package com.taobao.pandora.qos.common;

import com.taobao.pandora.qos.domain.CommandInvoker;

import java.lang.reflect.Method;

/**
 * 由命令方法创建CommandInvoker。命令名是去掉开头'_'的方法名，getHelp的命令名是help
 */
public class CommandInvokerFactory {

    public static CommandInvoker newInstance(String group, Method method) {
        String name = method.getName();
        // For example, "getHelp" gives "help", "_ls" gives "ls", and "status" stays "status".
        if ("getHelp".equals(name)) {
            name = "help";
        } else if (name.startsWith("_")) {
            name = name.substring(1);
        }
        return newInstance(name, group, method);
    }

    public static CommandInvoker newInstance(String name, String group, Method method) {
        CommandInvoker invoker = new CommandInvoker();
        invoker.setGroup(group);
        invoker.setName(name);
        // The declared parameter count is stored.
        invoker.setArgsLength(method.getParameterTypes().length);
        invoker.setMethod(method);
        return invoker;
    }
}
