/*
 * Runs one command from lookup to result. It first calls every interceptor's beforeExecute, then
 * asks the CommandManager for the invoker matching the group, the name and the argument count, and
 * then for that group's provider instance. It invokes the provider's method by reflection and
 * finally calls either afterExecute or onExceptionHappen on the interceptors. Around the provider
 * call and around each interceptor call, the thread context class loader is set to that object's
 * own loader and is put back in a finally block. Interceptors run in the order they were added.
 */
package com.taobao.pandora.qos.service.impl;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.qos.domain.Command;
import com.taobao.pandora.qos.domain.CommandInterceptor;
import com.taobao.pandora.qos.domain.CommandInvoker;
import com.taobao.pandora.qos.exception.NoSuchCommandException;
import com.taobao.pandora.qos.service.CommandExecutor;
import com.taobao.pandora.qos.service.CommandManager;
import com.taobao.pandora.qos.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令的具体执行器，包括命令拦截
 */
public class CommandExecutorImpl implements CommandExecutor {

    /**
     * Resolved once, when this executor is constructed, so every later call uses that same manager
     * instance.
     */
    private CommandManager commandManager = ServiceFactory.getService(CommandManager.class);

    /**
     * Kept in registration order. Each of the three hooks walks the whole list.
     */
    private List<CommandInterceptor> interceptors = new ArrayList<CommandInterceptor>();

    @Override
    public String execute(Command command) {
        // A null command skips the interceptors and the lookup and returns null.
        String result = null;
        if (command != null) {
            //调用前拦截
            invokePreCommand(command);
            //根据group，name和args寻找具体的java method。
            CommandInvoker commandInvoker = commandManager.findCommandInvoker(command.getGroup(),
                    command.getName(), command.getArgs().length);

            // A missing invoker, e.g. group "basic", name "_ls" with 2 args when only a 0-arg
            // "_ls" exists, is thrown outside the try block below. So it reaches the caller
            // unwrapped, and onExceptionHappen is not called for it.
            if (commandInvoker == null) {
                throw new NoSuchCommandException("not found command invoker [group:" + command.getGroup()
                        + ",name:" + command.getName() + ",argLength:"+ command.getArgs().length+"]");
            }
            try {
                CommandProvider commandProvider = commandManager.findCommandProvider(command.getGroup());
                ClassLoader currentTCCL = Thread.currentThread().getContextClassLoader();
                try {
                    // The provider runs with its own class loader as context loader, so anything
                    // it loads through the context loader resolves against the provider's classes
                    // rather than the caller's.
                    Thread.currentThread().setContextClassLoader(commandProvider.getClass().getClassLoader());
                    //通过java反射来调用java method，命令执行。
                    Object obj = commandInvoker.getMethod().invoke(commandProvider, command.getArgs());
                    // A non-null return value is turned into text with toString(). A void or null
                    // return gives a null result.
                    result = obj == null ? null : obj.toString();
                } finally {
                    // Restoring in finally keeps the caller's loader even when invoke throws, e.g.
                    // with an InvocationTargetException that wraps the provider's own exception.
                    Thread.currentThread().setContextClassLoader(currentTCCL);
                }
                //调用后拦截
                invokeAfterCommand(command, result);
            } catch (Exception ex) {
                //调用异常的时候回调
                invokeOnException(command, ex);
                // Any failure in provider lookup or the reflective call is wrapped after the
                // interceptors have seen the original exception. Failures inside afterExecute
                // never get here, because invokeAfterCommand swallows them.
                throw new RuntimeException(ex);
            }
        }
        return result;
    }

    @Override
    public void addCommandInterceptor(CommandInterceptor commandInterceptor) {
        // A null interceptor is ignored. Duplicates are not checked, so adding the same
        // interceptor twice makes it run twice per command.
        if (commandInterceptor != null) {
            interceptors.add(commandInterceptor);
        }
    }

    /**
     * Invoke interceptor before execute the command.
     *
     * @param command
     */
    private void invokePreCommand(Command command) {
        if (!interceptors.isEmpty()) {
            for (CommandInterceptor ci : interceptors) {
                try {
                    ClassLoader currentTCCL = Thread.currentThread().getContextClassLoader();
                    try {
                        // The interceptor runs under its own class loader. Any exception it throws
                        // is dropped, so it cannot stop the command or keep the other interceptors
                        // from running.
                        Thread.currentThread().setContextClassLoader(ci.getClass().getClassLoader());

                        ci.beforeExecute(command);
                    } finally {
                        Thread.currentThread().setContextClassLoader(currentTCCL);
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Invoke the interceptor after executed the command.
     *
     * @param command
     * @param result
     */
    private void invokeAfterCommand(Command command, Object result) {
        if (!interceptors.isEmpty()) {
            for (CommandInterceptor ci : interceptors) {
                try {
                    ClassLoader currentTCCL = Thread.currentThread().getContextClassLoader();
                    try {
                        Thread.currentThread().setContextClassLoader(ci.getClass().getClassLoader());

                        // The result passed here is the string form built in execute, or null.
                        ci.afterExecute(command, result);
                    } finally {
                        Thread.currentThread().setContextClassLoader(currentTCCL);
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Invoke the interceptor after exception is happened.
     *
     * @param command
     * @param e
     */
    private void invokeOnException(Command command, Exception e) {
        if (!interceptors.isEmpty()) {
            for (CommandInterceptor ci : interceptors) {
                try {
                    ClassLoader currentTCCL = Thread.currentThread().getContextClassLoader();
                    try {
                        Thread.currentThread().setContextClassLoader(ci.getClass().getClassLoader());

                        // The exception passed here is the one caught in execute, not the
                        // RuntimeException that wraps it afterwards.
                        ci.onExceptionHappen(command, e);
                    } finally {
                        Thread.currentThread().setContextClassLoader(currentTCCL);
                    }
                } catch (Exception e1) {
                    //ignore
                }
            }
        }
    }

}
