package com.taobao.pandora.facade;

import com.taobao.pandora.qos.service.CommandManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lets an application add a CommandProvider to the QOS console under a group of its own; its
 * commands then answer as group/command (e.g. http://host:12201/group/command). QosService.start
 * hands in the CommandManager. The plugin exports this class.
 */
public class RegisterCommandProvider {

    private static volatile CommandManager commandManager;

    private static final List<String>      customGroups = new CopyOnWriteArrayList<String>();

    public static void setCommandManager(CommandManager commandManager) {
        RegisterCommandProvider.commandManager = commandManager;
    }

    /**
     * The groups registered here, in order.
     */
    public static List<String> getCustomGroups() {
        return customGroups;
    }

    /**
     * @return the number of commands registered; 0 when the group is taken or the class is no
     *         CommandProvider
     */
    public int registerCommandProvider(String group, Class<?> commandProviderClass) {
        int count = commandManager.registerCommandProvider(group, commandProviderClass);
        if (count > 0) {
            customGroups.add(group);
        }
        return count;
    }
}
