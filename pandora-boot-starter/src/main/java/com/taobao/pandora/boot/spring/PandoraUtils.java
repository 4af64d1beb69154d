/*
 * Collects Pandora runtime details into one map: versions, package time, loaded modules and the
 * project name. Most values are pulled reflectively from a host-info service and a context object
 * loaded through the loader of Command. The four accessors share one lazy load guarded by
 * tryLoaded. The first call runs loadPandoraInfo and sets the flag, and later calls return the
 * cached statics, which stay null if the load failed.
 */
package com.taobao.pandora.boot.spring;

import com.taobao.pandora.boot.common.utils.VersionUtils;
import com.taobao.pandora.qos.domain.Command;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.ReflectionUtils;

/**
 * The Pandora information.
 */
public class PandoraUtils {
    private static String sarVersion;
    private static String pandoraVersion;
    private static Date packageTime;
    private static List<ModuleInfo> moduleInfos;
    /**
     * Set after the first load attempt, whether it succeeded or not, so a failed load is not
     * retried.
     */
    private static boolean tryLoaded = false;

    /**
     * Get pandora information.
     *
     * @return The pandora information.
     */
    public static Map<String, Object> pandoraInfo() {
        Map<String, Object> result = new HashMap<String, Object>();
        // Taken from the Implementation-Version manifest entry of this class's package; null when
        // the manifest has none.
        result.put("pandoraBootVersion", PandoraUtils.class.getPackage().getImplementationVersion());
        result.put("pandoraBootStarterVersion", VersionUtils.pandoraBootStarterVersion());
        result.put("sarVersion", sarVersion());
        result.put("pandoraVersion", pandoraVersion());
        result.put("packageTime", packageTime());
        result.put("modules", modules());
        // Null unless the JVM was started with the project.name system property.
        result.put("projectName", System.getProperty("project.name"));
        return result;
    }

    /**
     * Get sar version.
     *
     * @return The sar version.
     */
    public static String sarVersion() {
        // The same lazy-load guard appears in all four accessors; whichever is called first
        // triggers the single load.
        if (!tryLoaded) {
            loadPandoraInfo();
            tryLoaded = true;
        }
        return sarVersion;
    }

    /**
     * Get pandora version.
     *
     * @return The pandora version.
     */
    public static String pandoraVersion() {
        if (!tryLoaded) {
            loadPandoraInfo();
            tryLoaded = true;
        }
        return pandoraVersion;
    }

    /**
     * Get package time.
     *
     * @return The package time.
     */
    public static Date packageTime() {
        if (!tryLoaded) {
            loadPandoraInfo();
            tryLoaded = true;
        }
        return packageTime;
    }

    /**
     * Get module information list.
     *
     * @return The module information list.
     */
    public static List<ModuleInfo> modules() {
        if (!tryLoaded) {
            loadPandoraInfo();
            tryLoaded = true;
        }
        return moduleInfos;
    }

    /**
     * Load pandora info.
     */
    private static void loadPandoraInfo() {
        try {
            // Both classes are resolved through the loader that supplied Command, not the caller's
            // loader.
            Class<?> contextHolderClass = Command.class.getClassLoader().loadClass(
                    "com.taobao.pandora.qos.plugin.common.ContextHolder");
            Class<?> hostInfoServiceClass = Command.class.getClassLoader().loadClass(
                    "com.taobao.pandora.api.service.hostinfo.HostInfoService");

            // Reads a static field, hence the null target. If it is null, the next call throws,
            // and the catch below swallows that.
            Object context = contextHolderClass.getField("context").get(null);
            Method getServiceMethod = ReflectionUtils.findMethod(context.getClass(), "getService", new Class[]{java.lang.Class.class});
            // Fetches the host-info implementation by passing its interface class to the context's
            // getService(Class).
            Object hostInfoServiceImpl = getServiceMethod.invoke(context, new Object[]{hostInfoServiceClass});

            sarVersion = (String) ReflectionUtils.invokeMethod(hostInfoServiceImpl.getClass().getMethod("getSarVersion"), hostInfoServiceImpl);
            pandoraVersion = (String) ReflectionUtils.invokeMethod(hostInfoServiceImpl.getClass().getMethod("getPandoraVersion"), hostInfoServiceImpl);
            packageTime = (Date) ReflectionUtils.invokeMethod(hostInfoServiceImpl.getClass().getMethod("getPackageTime"), hostInfoServiceImpl);

            Method getModulesMethod = ReflectionUtils.findMethod(context.getClass(), "getModules");
            List<Object> modules = (List<Object>) ReflectionUtils.invokeMethod(getModulesMethod, context);
            List<ModuleInfo> infos = new ArrayList<ModuleInfo>();
            for (Object module : modules) {
                ModuleInfo moduleInfo = new ModuleInfo();
                moduleInfo.setName((String) ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(module.getClass(), "getName"), module));
                moduleInfo.setVersion((String) ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(module.getClass(), "getVersion"), module));
                // Priority and state are turned into strings with + "", so a null return becomes
                // the text "null".
                moduleInfo.setPriority(ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(module.getClass(), "getPriority"), module) + "");
                moduleInfo.setModuleState(ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(module.getClass(), "getModuleState"), module) + "");
                moduleInfo.setDeployTime((Date) ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(module.getClass(), "getDeployTime"), module));
                infos.add(moduleInfo);
            }
            // Assigned only after every module is converted, so a failure midway leaves
            // moduleInfos null while versions set above stay set.
            moduleInfos = infos;
        } catch (Throwable e) {
            // ignore
        }
    }
}
