package com.taobao.pandora.qos.domain;

import java.lang.reflect.Method;

/**
 * 一个命令名对应的java方法：group下的命令名、参数个数及被调用的method
 */
public class CommandInvoker {

    private String group;

    private String name;

    private int argsLength;

    private Method method;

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

    public int getArgsLength() {
        return argsLength;
    }

    public void setArgsLength(int argsLength) {
        this.argsLength = argsLength;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    @Override
    public String toString() {
        return "CommandInvoker [group=" + group + ", name=" + name + ", argsLength=" + argsLength + ", method="
                + method + "]";
    }
}
