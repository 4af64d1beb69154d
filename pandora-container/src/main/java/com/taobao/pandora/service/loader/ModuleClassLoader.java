package com.taobao.pandora.service.loader;

import com.taobao.pandora.api.service.sharedclass.SharedClassService;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

/**
 * The class loader of one plugin module. A class is looked up in this order: classes it already
 * loaded, the JDK (ext) loader, the container's loader for the API packages (so that Context and
 * the services are one type on both sides), the application's (biz) loader for the imported
 * packages, the classes other modules export, the module's own lib/, then the biz loader when
 * the module asks for it and the system loader when that is enabled.
 */
public class ModuleClassLoader extends URLClassLoader {

    /**
     * The packages of the container API (pandora-api) that every module shares.
     */
    private static final List<String> API_PACKAGES = Arrays.asList("com.taobao.pandora.api.",
            "com.taobao.pandora.common.exception.", "com.taobao.pandora.common.domain.",
            "com.taobao.pandora.util.");

    private final String             moduleName;
    private ClassLoader           extClassLoader;
    private ClassLoader           pandoraClassLoader;
    private ClassLoader           bizClassLoader;
    private boolean               useBizClassLoader;
    private ClassLoader           systemClassLoader;
    private List<String>          importPackages;
    private List<String>          importResources;
    private SharedClassService    sharedClassService;

    public ModuleClassLoader(String moduleName, URL[] urls) {
        super(urls, null);
        this.moduleName = moduleName;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> clazz = findLoadedClass(name);
            if (clazz == null) {
                clazz = loadClass(extClassLoader, name);
            }
            if (clazz == null && startsWithAny(name, API_PACKAGES)) {
                clazz = loadClass(pandoraClassLoader, name);
            }
            if (clazz == null && startsWithAny(name, importPackages)) {
                clazz = loadClass(bizClassLoader, name);
            }
            if (clazz == null && sharedClassService != null) {
                clazz = sharedClassService.getClass(name);
            }
            if (clazz == null) {
                try {
                    clazz = findClass(name);
                } catch (ClassNotFoundException e) {
                    // not in the module's lib/
                }
            }
            if (clazz == null && useBizClassLoader) {
                clazz = loadClass(bizClassLoader, name);
            }
            if (clazz == null) {
                clazz = loadClass(systemClassLoader, name);
            }
            if (clazz == null) {
                throw new ClassNotFoundException("[Pandora] module " + moduleName + " can not find class: " + name);
            }
            if (resolve) {
                resolveClass(clazz);
            }
            return clazz;
        }
    }

    /**
     * A class this module already loaded, or else one from its own lib/; the shared classes and
     * the other loaders are not asked.
     */
    public Class<?> tryResolveLoadedAndResolveClassPath(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> clazz = findLoadedClass(name);
            return clazz != null ? clazz : findClass(name);
        }
    }

    /**
     * An imported resource comes from the biz loader first.
     */
    @Override
    public URL getResource(String name) {
        if (importResources != null && importResources.contains(name) && bizClassLoader != null) {
            URL url = bizClassLoader.getResource(name);
            if (url != null) {
                return url;
            }
        }
        return super.getResource(name);
    }

    private static Class<?> loadClass(ClassLoader loader, String name) {
        if (loader == null) {
            return null;
        }
        try {
            return loader.loadClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Blank prefixes match nothing.
     */
    private static boolean startsWithAny(String name, List<String> prefixes) {
        if (prefixes == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix.trim().length() > 0 && name.startsWith(prefix.trim())) {
                return true;
            }
        }
        return false;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setExtClassLoader(ClassLoader extClassLoader) {
        this.extClassLoader = extClassLoader;
    }

    public void setPandoraClassLoader(ClassLoader pandoraClassLoader) {
        this.pandoraClassLoader = pandoraClassLoader;
    }

    /**
     * @param useBizClassLoader whether classes the module can not find elsewhere come from the
     *            biz loader; imported packages always do
     */
    public void setBizClassLoader(ClassLoader bizClassLoader, boolean useBizClassLoader) {
        this.bizClassLoader = bizClassLoader;
        this.useBizClassLoader = useBizClassLoader;
    }

    public void setSystemClassLoader(ClassLoader systemClassLoader) {
        this.systemClassLoader = systemClassLoader;
    }

    public void setImportPackages(List<String> importPackages) {
        this.importPackages = importPackages;
    }

    public void setImportResources(List<String> importResources) {
        this.importResources = importResources;
    }

    public void setSharedClassService(SharedClassService sharedClassService) {
        this.sharedClassService = sharedClassService;
    }

    @Override
    public String toString() {
        return "ModuleClassLoader[" + moduleName + "]";
    }
}
