/*
 * Dispatches lifecycle events to two groups of listeners and counts how many handled each event
 * without throwing. One group is plugin listeners, created per module from its listener metadata
 * while the module is deploying. The other is container listeners, taken from the IoC container.
 * publishEvent looks up the application's class loader for an ApplicationEvent and makes it the
 * thread context loader. Under that loader it notifies module listeners first, then container
 * listeners. Any other event, or an application without a loader, reaches no listener.
 */
package com.taobao.pandora.service.lifecycle;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.api.service.lifecycle.Event;
import com.taobao.pandora.api.service.lifecycle.LifecycleListener;
import com.taobao.pandora.api.service.lifecycle.LifecycleService;
import com.taobao.pandora.api.service.lifecycle.event.ApplicationEvent;
import com.taobao.pandora.api.service.loader.ClassLoaderService;
import com.taobao.pandora.common.ContextLoaderUtils;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.LifecycleListenerInfo;
import com.taobao.pandora.domain.PluginModule;
import com.taobao.pandora.service.IocContainerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

public class LifecycleServiceImpl implements LifecycleService {
    private static final Logger           log              = LoggerInit.getLogger();
    /**
     * Maps module name to its listener instances. Only registerModuleListener writes to it, and
     * findListeners hands out copies.
     */
    private Map<String, List<LifecycleListener>> pluginListeners  = new HashMap<String, List<LifecycleListener>>();
    private List<LifecycleListener>       containerListeners;
    private DeployService                 deployService;
    private ClassLoaderService            classLoaderService;

    @PostConstruct
    public void init() {
        // Runs after injection, so it replaces any list passed earlier through
        // setContainerListeners.
        containerListeners = IocContainerHolder.getContainer().getComponents(LifecycleListener.class);
    }

    public void registerModuleListener(String moduleName) throws PandoraException {
        PluginModule pluginModule = (PluginModule) deployService.findModule(moduleName);
        // Only a module found in DEPLOYING state gets listeners, and any other case returns
        // silently. The found module must be a PluginModule, or the cast throws. Calling this
        // twice while deploying appends a second instance of each listener.
        if (null == pluginModule || pluginModule.getModuleState() != ModuleState.DEPLOYING) {
            return;
        }
        for (LifecycleListenerInfo listenerInfo : pluginModule.getListeners()) {
            // The list is created lazily inside the loop, so a module with no listener entries
            // gets no map entry; findListeners still returns an empty list for it.
            List<LifecycleListener> list = pluginListeners.get(moduleName);
            if (null == list) {
                list = new ArrayList<LifecycleListener>();
                pluginListeners.put(moduleName, list);
            }
            // The module's class loader is the context loader while the listener class loads and
            // its constructor runs. It is popped in finally on both success and failure.
            ClassLoader old = ContextLoaderUtils.pushContextClassLoader(pluginModule.getClassLoader());
            try {
                Class<?> clazz = pluginModule.getClassLoader().loadClass(listenerInfo.getClassName());
                // The class needs an accessible no-argument constructor and must implement
                // LifecycleListener; otherwise the caught exception aborts the loop. Listeners
                // already added stay registered.
                list.add((LifecycleListener) clazz.newInstance());
                log.info("LifecycleService", "register module {}'s listener: {}", moduleName,
                    listenerInfo.getClassName());
            } catch (Exception ex) {
                String msg = "create module " + moduleName + " listener:" + listenerInfo + " got exception.";
                log.error("LifecycleService", ErrorCode.CREATE_LIFECYCLE_LISTENER_ERROR.getCode(), msg, ex);
                throw new PandoraException("create module listener got exception.", ex);
            } finally {
                ContextLoaderUtils.popContextClassLoader(old);
            }
        }
    }

    @Override
    public int publishEvent(Event event) {
        ClassLoader tccl = null;
        // If the event is null or not an ApplicationEvent, tccl stays null, and sendEvent then
        // returns 0 without notifying anyone.
        if (null != event && event instanceof ApplicationEvent) {
            ApplicationEvent appEvent = (ApplicationEvent) event;
            tccl = classLoaderService.findAppClassLoader(appEvent.getAppName());
        }
        return sendEvent(event, tccl);
    }

    public List<LifecycleListener> findListeners(String moduleName) {
        if (null == moduleName) {
            return Collections.emptyList();
        }
        if (null == pluginListeners.get(moduleName)) {
            return Collections.emptyList();
        }
        // Returns a copy, so a registration made during notification does not change the list
        // being iterated.
        return new ArrayList<LifecycleListener>(pluginListeners.get(moduleName));
    }

    private int sendEvent(Event event, ClassLoader tccl) {
        int receiverNum = 0;
        if (event == null) {
            return receiverNum;
        }
        if (tccl == null) {
            return receiverNum;
        }
        ClassLoader old = ContextLoaderUtils.pushContextClassLoader(tccl);
        try {
            // For example, with two module listeners, one of which throws, plus one container
            // listener, the result is 2.
            receiverNum += notifyModuleListeners(event);
            receiverNum += notifyContainerListener(event);
        } finally {
            ContextLoaderUtils.popContextClassLoader(old);
        }
        return receiverNum;
    }

    private int notifyContainerListener(Event event) {
        int receiverNum = 0;
        if (null != containerListeners) {
            for (LifecycleListener listener : containerListeners) {
                try {
                    // Each listener's Exception is logged and not counted, and the remaining
                    // listeners are still notified. Errors propagate instead, and the finally in
                    // sendEvent restores the context loader.
                    listener.eventPerformed(event);
                    receiverNum++;
                    log.info("LifecycleService", "notify event {} to container's {}", event,
                        listener.getClass().getName());
                } catch (Exception ex) {
                    String msg = "notify event " + event + " to container";
                    log.error("LifecycleService", ErrorCode.NOTIFY_LIFECYCLE_LISTENER_ERROR.getCode(), msg, ex);
                }
            }
        }
        return receiverNum;
    }

    private int notifyModuleListeners(Event event) {
        int receiverNum = 0;
        // Modules are visited in the order listModules returns them. A null result would throw
        // here.
        List<Module> modules = deployService.listModules();
        for (Module module : modules) {
            for (LifecycleListener listener : findListeners(module.getName())) {
                try {
                    listener.eventPerformed(event);
                    receiverNum++;
                    log.info("LifecycleService", "notify event {} to module {}'s {}", event, module.getName(),
                        listener.getClass().getName());
                } catch (Exception ex) {
                    String msg = "notify event " + event + " to module " + module.getName();
                    log.error("LifecycleService", ErrorCode.NOTIFY_LIFECYCLE_LISTENER_ERROR.getCode(), msg, ex);
                }
            }
        }
        return receiverNum;
    }

    public void setDeployService(DeployService deployService) {
        this.deployService = deployService;
    }

    public void setClassLoaderService(ClassLoaderService classLoaderService) {
        this.classLoaderService = classLoaderService;
    }

    public void setContainerListeners(List<LifecycleListener> containerListeners) {
        this.containerListeners = containerListeners;
    }
}
