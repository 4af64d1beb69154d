/*
 * Declares static methods that set a CommandManager and list custom groups, and an instance method
 * that registers a class under a group, yet each member throws a RuntimeException naming the class
 * loader. The static calls fail without any instance being needed.
 */
package com.taobao.pandora.facade;

import com.taobao.pandora.qos.service.CommandManager;

import java.util.List;

// Placeholder class; the real implementation is supplied by the Pandora container.
public class RegisterCommandProvider {

    public RegisterCommandProvider() {
        throw new RuntimeException("com.taobao.pandora.facade.RegisterCommandProvider was loaded by " + RegisterCommandProvider.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public static void setCommandManager(CommandManager commandManager) {
        throw new RuntimeException("com.taobao.pandora.facade.RegisterCommandProvider was loaded by " + RegisterCommandProvider.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public static List<String> getCustomGroups() {
        throw new RuntimeException("com.taobao.pandora.facade.RegisterCommandProvider was loaded by " + RegisterCommandProvider.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    /**
     * The declared int result is never produced; control always leaves through the exception, so
     * callers get no return value for any group or class argument, null included.
     */
    public int registerCommandProvider(String group, Class<?> commandProviderClass) {
        throw new RuntimeException("com.taobao.pandora.facade.RegisterCommandProvider was loaded by " + RegisterCommandProvider.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }
}
