/*
 * Stands in for a command provider that is known only by class name, loading and instantiating it
 * on the first call to execute or getDeclaredMethods. The class name, class loader and service
 * context must be set before that first call, since loading uses all three. execute then looks up
 * a public method named after the command with the given parameter types and invokes it
 * reflectively on the loaded instance. A missing method, an exception thrown by the command and
 * any other failure are mapped to three different exception types.
 */
package com.taobao.pandora.console;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.classloader.PandoraAppClassLoader;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.exception.NoSuchCommandException;
import com.taobao.pandora.exception.PandoraBizException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * CommandProvider的代理，在第一次使用时才加载真正的CommandProvider
 */
public class LazyLoadCommandProvider extends CommandProviderSupport {

    /**
     * Fully qualified name of the real provider class; loading fails with PandoraException if it
     * is null or empty.
     */
    private String                  commandProviderClassName;

    private CommandProvider         commandProviderInstance;

    private PandoraAppClassLoader classLoader;

    /**
     * Set only after an instance was created, so a failed load is attempted again on the next
     * call.
     */
    private AtomicBoolean           isLoad = new AtomicBoolean(false);

    @Override
    public Object execute(String commandName, Class<?>[] commandArgTypes, Object[] commandArgs)
                                                                                            throws PandoraException {
        // 没有加载的话，则先加载
        if (!isLoad.get()) {
            // The check outside the lock skips locking once loaded; loadCommandProvider checks
            // again under the lock, so two concurrent first callers create only one instance.
            loadCommandProvider();
        }

        // 构建反射方式
        Class<? extends CommandProvider> commandProviderClass = commandProviderInstance.getClass();
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // exactly match commandArgTypes: command "list" with types {String.class} needs a
            // public list(String).
            Method method = commandProviderClass.getMethod(commandName, commandArgTypes);
            // invoke wraps an exception thrown by the command itself in InvocationTargetException,
            // which becomes PandoraBizException; access and argument errors fall through to the
            // generic PandoraException branch.
            return method.invoke(commandProviderInstance, commandArgs);
        } catch (NoSuchMethodException e) {
            throw new NoSuchCommandException("[Pandora]No such command[" + commandName + " "
                                             + commandArgs + "] in module: "
                                             + commandProviderClassName);
        } catch (InvocationTargetException e) {
            // 业务方出现BizException
            throw new PandoraBizException("[Pandora]BizException when execute command: "
                                          + commandName + ", commandArgs: " + commandArgs, e);
        } catch (Throwable t) {
            // 框架出现异常
            throw new PandoraException("[Pandora]Error when execute command: " + commandName
                                       + ", commandArgs: " + commandArgs, t);
        }
    }

    /**
     * 用于获取commandProvider中的method
     * @throws PandoraException 
     */
    public Method[] getDeclaredMethods() throws PandoraException {
        // Declared methods include non-public ones but exclude inherited ones, so this list is not
        // the same set that execute can reach through getMethod.
        if (!isLoad.get()) {
            loadCommandProvider();
        }

        return commandProviderInstance.getClass().getDeclaredMethods();
    }

    /**
     * Any failure, including a class that does not implement CommandProvider, is wrapped in a
     * PandoraException naming the class.
     */
    private synchronized void loadCommandProvider() throws PandoraException {
        if (isLoad.get()) {
            return;
        }
        if (getCommandProviderClassName() != null && getCommandProviderClassName().length() > 0) {
            try {
                // 加载反射类
                Class<?> clazz = Class.forName(getCommandProviderClassName(), true, classLoader);

                // Checked before newInstance, so an unrelated class is rejected without being
                // constructed; the Exception thrown here is caught and wrapped below.
                if (false == (CommandProvider.class).isAssignableFrom(clazz)) {
                    throw new Exception("[Pandora] class:[" + getCommandProviderClassName()
                                        + "] is not subtype of "
                                        + CommandProvider.class.getName());
                }
                // newInstance needs an accessible no-argument constructor and runs it.
                commandProviderInstance = (CommandProvider) clazz.newInstance();
                // Only providers extending CommandProviderSupport receive the service context.
                if (commandProviderInstance instanceof CommandProviderSupport){
                    ((CommandProviderSupport)commandProviderInstance).setServiceContext(serviceContext);
                }
                // Set last: the write to the AtomicBoolean makes the instance assignment above
                // visible to any thread that later reads true.
                isLoad.set(true);
            } catch (Throwable e) {
                throw new PandoraException("[Pandora] Error when load commandprovider: "
                                           + getCommandProviderClassName() + ", Error: "
                                           + e.getMessage(), e);
            }
        } else {
            // Reached when no class name was set or it is empty.
            throw new PandoraException("-pandora: No any command provider registed.");
        }
    }

    public PandoraAppClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(PandoraAppClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public String getCommandProviderClassName() {
        return commandProviderClassName;
    }

    public void setCommandProviderClassName(String commandProviderClassName) {
        this.commandProviderClassName = commandProviderClassName;
    }

    public String getHelp() {
        return null;
    }

    @Override
    public String toString() {
        return "[LazyLoadCommandProvider]Proxy for class: " + commandProviderClassName
               + ", classLoader: " + classLoader;
    }

}
