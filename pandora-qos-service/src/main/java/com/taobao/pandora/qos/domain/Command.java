/*
 * A plain mutable holder for one command call, filled through setters and handed to a
 * CommandExecutor; nothing checks the values it holds.
 */
package com.taobao.pandora.qos.domain;

import java.util.Arrays;

/**
 * 一次命令调用：命令所属的group(模块名)、命令名、参数以及发起命令的客户端
 */
public class Command {

    private String group;

    private String name;

    /**
     * Starts as an empty array, so a command built without setArgs has zero arguments rather than
     * null.
     */
    private Object[] args = new Object[0];

    private Object client;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public Object getClient() {
        return client;
    }

    public void setClient(Object client) {
        this.client = client;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each argument value, and prints "null" if setArgs was given null.
        return "Command [group=" + group + ", name=" + name + ", args=" + Arrays.toString(args) + ", client="
                + client + "]";
    }
}
