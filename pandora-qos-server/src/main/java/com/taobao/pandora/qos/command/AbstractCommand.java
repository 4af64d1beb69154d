/*
 * Holds one command decoded by the server: module, optional invoker, command name, positional
 * arguments with their types, and named arguments. Subclasses run it in execute. Every field
 * except client is fixed in the constructor, and client is attached later through setClient.
 */
package com.taobao.pandora.qos.command;

import java.util.List;
import java.util.Map;

/**
 * A command of a module, [invoker/]command with its arguments, as the server decoded it.
 */
public abstract class AbstractCommand implements Command {

    protected final String moduleName;

    protected final String invokerName;

    protected final String commandName;

    protected final List<Class<?>> commandArgTypes;

    protected final List<Object> commandArgs;

    protected final Map<String, Object> commandKV;

    /**
     * Not final and not a constructor argument, so it stays null until setClient is called.
     * toString prints "client=null" before that.
     */
    protected Object client;

    public AbstractCommand(String moduleName, String invokerName, String commandName,
                           List<Class<?>> commandArgTypes, List<Object> commandArgs, Map<String, Object> commandKV) {
        this.moduleName = moduleName;
        this.invokerName = invokerName;
        this.commandName = commandName;
        this.commandArgTypes = commandArgTypes;
        this.commandArgs = commandArgs;
        this.commandKV = commandKV;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setClient(Object client) {
        this.client = client;
    }

    @Override
    public String toString() {
        // Prints the arguments and the named map but not commandArgTypes.
        return getClass().getSimpleName() + " [module=" + moduleName + ", invoker=" + invokerName + ", command="
                + commandName + ", args=" + commandArgs + ", kv=" + commandKV + ", client=" + client + "]";
    }
}
