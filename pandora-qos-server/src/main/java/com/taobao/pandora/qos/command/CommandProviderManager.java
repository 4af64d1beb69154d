/*
 * Keeps a static registry of command providers per module. init reads each module's service
 * descriptor once and records only a class name; the provider object is created lazily on first
 * lookup through the module's class loader and then cached. findCommandProvider falls back to the
 * QOS module's own provider when a module has none. init must run, and ContextHolder.context must
 * be set, before lookups can create anything.
 */
package com.taobao.pandora.qos.command;

import com.taobao.pandora.api.CommandProvider;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.qos.common.ClassLoaderUtils;
import com.taobao.pandora.qos.common.ContextHolder;
import com.taobao.pandora.qos.common.LoggerInit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Module中的{@link CommandProvider}实例管理。
 */
public class CommandProviderManager {

    /**
     * Lets only the first call with a non-null list scan modules; later calls return without
     * rescanning, even with a different list.
     */
    private static final AtomicBoolean INIT = new AtomicBoolean(false);

    /**
     * Created instances keyed by module name; a concurrent map because getCommandProvider reads it
     * without a lock.
     */
    private static final Map<String, CommandProvider> COMMAND_PROVIDERS = new ConcurrentHashMap<String, CommandProvider>();

    /**
     * Module name to provider class name, written only during init.
     */
    private static final Map<String, String> COMMAND_PROVIDER_NAMES = new HashMap<String, String>();

    /**
     * 解析模组中的{@link CommandProvider}实例。
     * 通过META-INF/services/com.taobao.pandora.api.CommandProvider加载CommandProvider的类名。
     * 不真实实例化，在真正执行到命令行时，根据module name去实例化对应的CommandProvider
     * {@link CommandProviderManager#getCommandProvider(String)}
     *
     * @param moduleList 模组列表
     */
    public static final void init(List<Module> moduleList) {
        // Returning before the flag is set means a later call with a real list still performs the
        // scan.
        if (moduleList == null) {
            return;
        }

        if (INIT.compareAndSet(false, true)) {
            for (Module module : moduleList) {
                // A read failure for one module is dropped so the remaining modules are still
                // scanned.
                try {
                    URL url =
                            ClassLoaderUtils
                                    .findResource("META-INF/services/com.taobao.pandora.api.CommandProvider", module
                                            .getClassLoader());
                    if (url != null) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
                        try {
                            // Only the first line is read, so a descriptor listing several
                            // providers, or starting with a comment line, registers just that
                            // first line as the class name.
                            String line = br.readLine();
                            if (line != null) {
                                LoggerInit.getLogger().info("Find {} CommandProvider : {}",
                                        new Object[]{module.getName(), line});
                                COMMAND_PROVIDER_NAMES.put(module.getName(), line.trim());
                            }
                        } finally {
                            br.close();
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }


    /**
     * 获取Module名和对应的CommandProvider的类名。
     *
     * @return
     */
    public static final Map<String, String> getCommandProviderMap() {
        // Read-only view backed by the live map, not a copy.
        return Collections.unmodifiableMap(COMMAND_PROVIDER_NAMES);
    }

    public static final CommandProvider getCommandProvider(String moduleName) {
        // Unlocked fast path; on a miss the synchronized initializer rechecks the cache, so racing
        // callers create at most one instance, and a module whose creation failed is retried on
        // every call.
        if (COMMAND_PROVIDERS.get(moduleName) == null) {
            initialCommandProvider(moduleName);
        }
        return COMMAND_PROVIDERS.get(moduleName);
    }

    /**
     * 查找指定Module的{@link CommandProvider}实例，如果找不到，则默认使用QOS模组的{@link CommandProvider}实例。
     *
     * @param moduleName
     * @return
     */
    public static final CommandProvider findCommandProvider(String moduleName) {
        CommandProvider result = getCommandProvider(moduleName);
        if (result == null) {
            // Falls back by this fixed module name; the result is still null if that module has no
            // provider either.
            result = getCommandProvider("pandora-qos-service");
        }
        return result;
    }

    private static final synchronized void initialCommandProvider(String moduleName) {
        // Skips modules init did not register, and modules another thread filled while this one
        // waited for the lock.
        if (moduleName == null || !COMMAND_PROVIDER_NAMES.containsKey(moduleName)
                || COMMAND_PROVIDERS.containsKey(moduleName)) {
            return;
        }

        Module module = ContextHolder.context.getModule(moduleName);
        if (module != null) {
            try {
                Class<?> commandProviderKlass = module.getClassLoader().loadClass(COMMAND_PROVIDER_NAMES.get(moduleName));
                // The class must be defined by the module's own loader; one resolved from a parent
                // or delegated loader is skipped, leaving the module without a provider.
                if (commandProviderKlass.getClassLoader() != module.getClassLoader()) {
                    return;
                }
                ClassLoader currentTccl = Thread.currentThread().getContextClassLoader();
                try {
                    Thread.currentThread().setContextClassLoader(module.getClassLoader());
                    // Needs an accessible no-argument constructor; it runs with the module's
                    // loader as the thread context class loader.
                    Object target = commandProviderKlass.newInstance();
                    // A class not implementing CommandProvider is not cached, so lookups keep
                    // returning null and retrying.
                    if (target instanceof CommandProvider) {
                        LoggerInit.getLogger()
                                .info("Initial {} CommandProvider : {}", new Object[]{moduleName, commandProviderKlass});
                        COMMAND_PROVIDERS.put(moduleName, (CommandProvider) target);
                    }
                } finally {
                    Thread.currentThread().setContextClassLoader(currentTccl);
                }
            } catch (Exception ex) {
                // Load or construction failures are logged and swallowed; getCommandProvider then
                // returns null.
                LoggerInit.getLogger().error(null, "create module " + moduleName + " CommandProvider instance failed",
                        ex);
            }
        }
    }
}
