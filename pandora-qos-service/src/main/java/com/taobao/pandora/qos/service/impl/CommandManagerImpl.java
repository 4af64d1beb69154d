/*
 * Registry that maps a group name to a CommandProvider class, to a lazily created instance of that
 * class, and to a list of CommandInvokers built from the class's public methods.
 * registerCommandProvider fills the class and invoker maps. The lookups serve CommandExecutorImpl,
 * and findCommandProvider creates at most one instance per group, under a lock held on this class,
 * then caches it. removeCommandProvider clears all three maps for a group, which lets the same
 * group name be registered again. The class and invoker maps are plain HashMaps, while instances
 * live in a ConcurrentHashMap.
 */
package com.taobao.pandora.qos.service.impl;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.qos.annotation.CommandAlias;
import com.taobao.pandora.qos.common.CommandInvokerFactory;
import com.taobao.pandora.qos.domain.CommandInvoker;
import com.taobao.pandora.qos.service.CommandManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 命令持有器
 */
public class CommandManagerImpl implements CommandManager {

    //key是group(实际上同一个CommandProvider几个的interface的名字，例如:BasicCommandGroup)
    private Map<String, Class<?>> group2ProviderClass = new HashMap<String, Class<?>>();

    //key是group,内部持有CommandProvider的一个实例
    private Map<String, CommandProvider> group2Provider = new ConcurrentHashMap<String, CommandProvider>();

    //一个group里面可能有多个command,这里是持有的反射的方法映射，key是group名字,value是里面包含的一些叫做CommandInvoker的对象。
    private Map<String, List<CommandInvoker>> group2InvokerList
            = new HashMap<String, List<CommandInvoker>>();

    /**
     * 向内部注册CommandProvider的类
     *
     * @param group
     * @param clazz
     * @return
     */
    public int registerCommandProvider(String group, Class<?> clazz) {
        // Counts every invoker added, aliases included. For example, a class with getHelp() and
        // _ls carrying aliases {"list", " "} yields 3. A second registration of an already known
        // group returns 0 and keeps the first class.
        int result = 0;
        //要求group不为空，clazz实现了CommandProvider，并且该group尚未注册
        if (group != null && clazz != null && CommandProvider.class.isAssignableFrom(clazz)
            && group2ProviderClass.get(group) == null) {
            //注册
            group2ProviderClass.put(group, clazz);
            List<CommandInvoker> invokers = new ArrayList<CommandInvoker>();
            group2InvokerList.put(group, invokers);

            // getMethods() also returns inherited public methods, so a public "_" method on a
            // superclass or interface is registered too.
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                //默认以_开头，命令行，才是可以被执行的
                //特殊的，当作help，那么对外没有具体命令名字
                if (method.getName().equals("getHelp") && method.getParameterTypes().length == 0) {
                    invokers.add(CommandInvokerFactory.newInstance(group, method));
                    result++;
                } else if (method.getName().startsWith("_")) {
                    invokers.add(CommandInvokerFactory.newInstance(group, method));
                    result++;

                    //处理可能的命令别名
                    CommandAlias commandAlias = method.getAnnotation(CommandAlias.class);
                    if (commandAlias != null) {
                        String[] value = commandAlias.value();
                        if (value != null && value.length > 0) {
                            for (String alia : value) {
                                // Blank aliases are skipped and not counted.
                                if (StringUtils.isNotBlank(alia)) {
                                    // Each alias gets its own invoker for the same method, built
                                    // through the factory's alias-taking overload.
                                    invokers.add(CommandInvokerFactory.newInstance(alia, group, method));
                                    result++;
                                }
                            }
                        }
                    }
                }
            }
        }

        //返回方法总个数
        return result;
    }

    /**
     * 给定属性，获取ComandInvoker，里面维护了对应的具体类的method
     *
     * @param group
     * @param name
     * @param argsLength
     * @return
     */
    @Override
    public CommandInvoker findCommandInvoker(String group, String name, int argsLength) {
        CommandInvoker result = null;
        // A null group or name, or a group that was never registered, yields null.
        if (group != null && name != null) {
            //获取这个Group下面内部所有的CommandInvoker
            List<CommandInvoker> invokers = group2InvokerList.get(group);
            if (invokers != null && !invokers.isEmpty()) {
                //再在这个Group下面的所有的Invoker中找到与名字和参数个数一致的CommandInvoker返回
                for (CommandInvoker ci : invokers) {
                    // The first entry matching both name and argument count wins. If a class has
                    // two "_" overloads with the same name and count but different parameter
                    // types, the match depends on getMethods() order, which Java leaves
                    // unspecified.
                    if (name.equals(ci.getName()) && ci.getArgsLength() == argsLength) {
                        result = ci;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 给定Group下面获取到CommandProvider
     *
     * @param group
     * @return
     */
    @Override
    public CommandProvider findCommandProvider(String group) {
        // Null is returned for a null group or for a group with no registered class.
        CommandProvider cp = null;
        if (group != null) {
            //先从缓存中获取
            cp = group2Provider.get(group);
            //如果缓存中没有，从全部的group下面的CommandProvider中获取
            if (cp == null && group2ProviderClass.get(group) != null) {
                //要类加载了，线程同步下
                synchronized (CommandManagerImpl.class) {
                    // Checked again inside the lock, because another thread may have created and
                    // cached the instance between the unlocked read and entering the lock.
                    cp = group2Provider.get(group);
                    if (cp == null) {
                        Class<?> clazz = group2ProviderClass.get(group);
                        //切换线程上下文类加载器为该类的加载器，然后实例化一个CommandProvider
                        ClassLoader currentTCCL = Thread.currentThread().getContextClassLoader();
                        try {
                            Thread.currentThread().setContextClassLoader(clazz.getClassLoader());
                            // This needs an accessible no-argument constructor. On failure nothing
                            // is cached, so the next call tries again.
                            cp = (CommandProvider) clazz.newInstance();
                            group2Provider.put(group, cp);
                        } catch (Exception ex) {
                            // The message carries the group name, and the cause is kept.
                            throw new RuntimeException("initial provider " + group + " failed", ex);
                        } finally {
                            //加载完，复原
                            Thread.currentThread().setContextClassLoader(currentTCCL);
                        }
                    }
                }
            }
        }
        return cp;
    }

    /**
     * 获取Group下面的全部CommandInvoker
     *
     * @param group
     * @return
     */
    public List<CommandInvoker> findCommandInvokerList(String group) {
        List<CommandInvoker> invokers = group2InvokerList.get(group);
        if (invokers != null) {
            // Callers get a read-only view of the live list, not a copy.
            return Collections.unmodifiableList(invokers);
        } else {
            // An unknown or null group gives an empty list rather than null.
            return Collections.emptyList();
        }
    }

    /**
     * 清除给定的group
     *
     * @param group
     */
    public void removeCommandProvider(String group) {
        // A null or blank group is ignored. Removing a group also drops its cached provider
        // instance, so a later registration under that group creates a fresh one.
        if (StringUtils.isNotBlank(group)) {
            group2InvokerList.remove(group);
            group2Provider.remove(group);
            group2ProviderClass.remove(group);
        }
    }

}
