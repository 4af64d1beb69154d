package com.taobao.pandora.qos.command.impl;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.qos.command.AbstractCommand;
import com.taobao.pandora.qos.command.CommandProviderFacade;
import com.taobao.pandora.qos.common.QOSConstants;
import com.taobao.pandora.qos.domain.Command;
import com.taobao.pandora.qos.exception.NoSuchCommandException;
import com.taobao.pandora.qos.service.CommandExecutor;
import com.taobao.pandora.qos.service.CommandManager;
import com.taobao.pandora.qos.service.ServiceFactory;
import com.taobao.pandora.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Runs a decoded command. With an invoker it goes to the module's AbstractCommandProvider.invoke;
 * else the CommandExecutor runs it in the module's group, or, when that group has no such
 * command, in the QOS module's group (so cd and quit work from any module).
 */
public class CommonCommand extends AbstractCommand {

    public CommonCommand(String moduleName, String invokerName, String commandName,
                         List<Class<?>> commandArgTypes, List<Object> commandArgs, Map<String, Object> commandKV) {
        super(moduleName, invokerName, commandName, commandArgTypes, commandArgs, commandKV);
    }

    @Override
    public Object execute() throws PandoraException {
        if (!StringUtils.isBlank(invokerName)) {
            CommandProviderFacade facade = new CommandProviderFacade();
            facade.setCommandProviderInstance(ServiceFactory.getService(CommandManager.class)
                    .findCommandProvider(moduleName));
            return facade.execute(invokerName, commandName, commandArgTypes, commandArgs, commandKV);
        }
        // the processor names commands after their methods ("_ls"); the CommandManager without '_'
        String name = commandName.startsWith("_") ? commandName.substring(1) : commandName;
        try {
            return execute(moduleName, name);
        } catch (NoSuchCommandException e) {
            if (QOSConstants.QOS_MODULE_NAME.equals(moduleName)) {
                throw e;
            }
            return execute(QOSConstants.QOS_MODULE_NAME, name);
        }
    }

    private String execute(String group, String name) {
        Command command = new Command();
        command.setGroup(group);
        command.setName(name);
        command.setArgs(commandArgs.toArray());
        command.setClient(client);
        return ServiceFactory.getService(CommandExecutor.class).execute(command);
    }
}
