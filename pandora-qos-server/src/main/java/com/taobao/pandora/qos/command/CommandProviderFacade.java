/*
 * Wraps one CommandProvider and runs a named command on it by reflection, choosing between the
 * provider's generic invoke overloads and a public method named after the command. The instance
 * must be set through the setter before execute, or execute fails. During the call the thread
 * context class loader is switched to the provider's loader and restored afterwards, and
 * reflection errors are mapped to Pandora exceptions by kind.
 */
package com.taobao.pandora.qos.command;

import com.taobao.pandora.api.AbstractCommandProvider;
import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.common.exception.PandoraBizException;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.qos.exception.NoSuchCommandException;
import com.taobao.pandora.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * CommandProvider 门面类。
 * </p>
 * <p>
 * 和 CommandProvider 强绑定，用来屏蔽 CommandProvider 类不同 invoke 方法的差别。
 */
@SuppressWarnings("unchecked")
public class CommandProviderFacade {

    /** CommandProvider 实例 */
    private CommandProvider commandProviderInstance;

    /**
     * 调用 CommandProvider 的方法, 主要是兼容 invoke 方法
     *
     * @return 调用方法的返回值
     * @throws PandoraException
     */
    public Object execute(String invokerName //
            , String commandName, List<Class<?>> commandArgTypes //
            , List<Object> commandArgs //
            , Map<String, Object> commandKV) throws PandoraException {
        // commandKV is dereferenced below without a null check, so callers must pass a non-null
        // map, empty when there are no key-value arguments.
        if (commandProviderInstance == null) {
            throw new PandoraException("Illegal input.");
        }

        ClassLoader currentTCCL = Thread.currentThread().getContextClassLoader();
        try {
            // Provider code that loads classes or resources through the context loader then sees
            // its own module; the finally block restores the caller's loader.
            Thread.currentThread().setContextClassLoader(commandProviderInstance.getClass().getClassLoader());

            // 如果指定了invokerName, 则调用invoke方法.
            if (!StringUtils.isBlank(invokerName) && commandProviderInstance instanceof AbstractCommandProvider) {
                // 如果有kv的形式, 调用invoke(String, String, Map)方法
                if (commandKV.size() != 0) {
                    // getMethod searches the runtime class, so a public invoke overload inherited
                    // from AbstractCommandProvider is found.
                    Method method = commandProviderInstance.getClass() //
                            .getMethod("invoke", String.class, String.class, Map.class);
                    return method.invoke(commandProviderInstance, invokerName, commandName, commandKV);
                } else {
                    // 如果没有kv的形式, 调用invoke(String, String, List)方法
                    Method method = commandProviderInstance.getClass() //
                            .getMethod("invoke", String.class, String.class, List.class);
                    return method.invoke(commandProviderInstance, invokerName, commandName, commandArgs);
                }
            }

            // 直接调用用户CommandProvider类中的方法.
            if (StringUtils.isBlank(invokerName) && commandKV.size() != 0) {
                // The signature comes from commandArgTypes but the values come from commandKV in
                // the map's iteration order, so they must line up one to one, e.g. types [String,
                // int] need a map yielding a String value then an Integer.
                Class<?>[] cs = new Class[commandKV.size()];
                Method method = commandProviderInstance.getClass().getMethod(commandName, commandArgTypes.toArray(cs));
                return method.invoke(commandProviderInstance, commandKV.values().toArray());
            } else if (StringUtils.isBlank(invokerName) && commandKV.size() == 0) {
                // Signature from commandArgTypes, values from commandArgs by position; with both
                // empty this finds a public no-argument method named commandName.
                Class<?>[] cs = new Class[commandArgs.size()];
                Method method = commandProviderInstance.getClass().getMethod(commandName, commandArgTypes.toArray(cs));
                return method.invoke(commandProviderInstance, commandArgs.toArray());
            } else {
                // Reached when invokerName is given but the provider is not an
                // AbstractCommandProvider; the Throwable handler below rewraps this exception.
                throw new PandoraException("Illegal input.");
            }
        } catch (NoSuchMethodException e) {
            // An unknown command name or a mismatched signature, including a missing invoke
            // overload, becomes NoSuchCommandException naming the provider class.
            throw new NoSuchCommandException("No such command[" + commandName + " " + commandArgs + "] in module: " //
                    + commandProviderInstance.getClass().getName());
        } catch (InvocationTargetException e) {
            // An exception thrown inside the command itself arrives wrapped in
            // InvocationTargetException and is reported as a business exception.
            throw new PandoraBizException("BizException when execute command: " + commandName + ", commandArgs: " //
                    + commandArgs, e);
        } catch (Throwable t) {
            throw new PandoraException("Error when execute command: " + commandName + ", commandArgs: " + commandArgs,
                    t);
        } finally {
            Thread.currentThread().setContextClassLoader(currentTCCL);
        }
    }

    /***************************
     * 
     * setter 方法
     * 
     **************************/
    public void setCommandProviderInstance(CommandProvider commandProviderInstance) {
        this.commandProviderInstance = commandProviderInstance;
    }
}
