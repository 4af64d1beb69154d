/*
 * Decides whether a plugin module may start. It looks the module up in the deploy service,
 * requires it to be in DEPLOYING state, applies the system-property switches, and finally asks the
 * module's own Initializer, loaded through the module's class loader. The deploy service and
 * context come in through setters, and the deploy service must be set before checkModule is
 * called. checkModuleDisabledByConfig holds only the property checks and can be called on its own.
 */
package com.taobao.pandora.service.initializer;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.Initializer;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.common.ContextLoaderUtils;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.PluginModule;

import org.apache.commons.lang.StringUtils;

public class InitializerChecker {

    /**
     * Holds a comma-separated list of module names, each trimmed and compared exactly; for example
     * "-Dpandora.plugin.disabled=a, b" disables module "b".
     */
    static final String PANDORA_PLUGIN_DISABLED_KEY   = "pandora.plugin.disabled";
    /**
     * Combined as prefix + module name + ".enabled", as in pandora.plugin.foo.enabled; only the
     * value "false", in any letter case, disables the module.
     */
    static final String PANDORA_PLUGIN_Enabled_PREFIX = "pandora.plugin.";

    private static final Logger log = LoggerInit.getLogger();
    private DeployService deployService;
    private Context context;

    /**
     * Returns false for a missing, non-DEPLOYING or config-disabled module and true when the
     * module names no initializer; otherwise it returns the initializer's own answer. Any failure
     * while loading or running the initializer is logged and rethrown wrapped in PandoraException.
     */
    public boolean checkModule(String moduleName) throws PandoraException {
        PluginModule module = (PluginModule) deployService.findModule(moduleName);
        if (module == null) {
            log.error("InitializerChecker", ErrorCode.MODULE_NOT_FOUND_ERROR.getCode(),
                "cannot find module with name {}", new Object[]{moduleName});
            return false;
        }
        ModuleState state = module.getModuleState();
        if (state != ModuleState.DEPLOYING) {
            log.error("InitializerChecker", ErrorCode.MODULE_ILLEGAL_STATE_ERROR.getCode(),
                "the state of module {} is {}, expect {}",
                new Object[]{moduleName, state, ModuleState.DEPLOYING});
            return false;
        }
        if (checkModuleDisabledByConfig(moduleName)) {
            log.info("InitializerChecker","module {} NOT permit to start by the System Property config.",new Object[]{moduleName});
            return false;
        }
        String initializerName = module.getInitializerName();
        if (StringUtils.isEmpty(initializerName)) {
            log.info("InitializerChecker", "doesn't find Initializer from module {}, ignore", new Object[]{moduleName});
            return true;
        }
        ClassLoader classLoader = module.getClassLoader();
        // The module's loader becomes the thread context loader while the initializer runs, so
        // lookups through the context loader resolve against the module; the finally block
        // restores the previous loader on every path.
        ClassLoader oldClassLoader = ContextLoaderUtils.pushContextClassLoader(classLoader);
        try {
            Class<?> initializerClass = classLoader.loadClass(initializerName);
            // Needs an accessible no-arg constructor, and a class that is not an Initializer fails
            // the cast; both failures land in the catch below.
            Initializer initializer = (Initializer) initializerClass.newInstance();
            return initializer.permitStartup(context);
        } catch (Throwable ex) {
            log.error("InitializerChecker", ErrorCode.CHECK_MODULE_INITIALIZER_ERROR.getCode(),
                "check module " + moduleName + "'s initializer got exception.", ex);
            throw new PandoraException(ex);
        } finally {
            ContextLoaderUtils.popContextClassLoader(oldClassLoader);
        }
    }

    public boolean checkModuleDisabledByConfig(String moduleName){
        String disabledPlugins = System.getProperty(PANDORA_PLUGIN_DISABLED_KEY);
        if (disabledPlugins != null) {
            String[] plugins = disabledPlugins.split(",");
            for (String plugin : plugins) {
                if (moduleName.equals(plugin.trim())) {
                    return true;
                }
            }
        }
        String pluginEnabledStr = System.getProperty(PANDORA_PLUGIN_Enabled_PREFIX + moduleName + ".enabled");
        if (pluginEnabledStr!=null && "FALSE".equalsIgnoreCase(pluginEnabledStr)){
            return true;
        }
        return false;
    }

    public void setDeployService(DeployService deployService) {
        this.deployService = deployService;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
