/*
 * Creates and indexes per-module class loaders and hands out the business and application loaders
 * kept in ClassLoaderHolder. init resolves three loaders once after construction: the system
 * loader, the topmost non-bootstrap loader and this service's own loader. createModuleClassLoader
 * wires those, plus the shared class service, into each new ModuleClassLoader and records it by
 * name, so findModuleClassLoader can return it later. As a lifecycle listener it drops an
 * application's loader from ClassLoaderHolder when that application stops. The modules map is a
 * plain HashMap with no synchronization.
 */
package com.taobao.pandora.service.loader;

import com.taobao.pandora.api.service.lifecycle.Event;
import com.taobao.pandora.api.service.lifecycle.LifecycleListener;
import com.taobao.pandora.api.service.lifecycle.event.AfterApplicationStopEvent;
import com.taobao.pandora.api.service.loader.ClassLoaderService;
import com.taobao.pandora.api.service.loader.CreateLoaderParam;
import com.taobao.pandora.api.service.sharedclass.SharedClassService;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.util.URLUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;

public class ClassLoaderServiceImpl implements ClassLoaderService, LifecycleListener {

    /**
     * Keyed by trimmed module name; creating a second loader under the same name replaces the
     * earlier entry.
     */
    private Map<String, ModuleClassLoader> modules = new HashMap<String, ModuleClassLoader>();
    private ClassLoader systemClassLoader;
    private ClassLoader extClassLoader;
    private ClassLoader pandoraClassLoader;

    private SharedClassService sharedClassService;

    @PostConstruct
    public void init() {
        this.systemClassLoader = ClassLoader.getSystemClassLoader();
        // String's loader is normally the bootstrap loader, reported as null. In that case the
        // walk climbs from the system loader to the last loader whose parent is null, which is the
        // topmost loader above bootstrap. If String has a non-null loader, that loader is used as
        // is.
        ClassLoader loader = String.class.getClassLoader();
        if (loader == null) {
            loader = this.systemClassLoader;
            while (loader.getParent() != null) {
                loader = loader.getParent();
            }
        }
        this.extClassLoader = loader;
        this.pandoraClassLoader = getClass().getClassLoader();

    }

    @Override
    public ClassLoader getBizClassLoader() {
        return ClassLoaderHolder.getBizLoader();
    }

    @Override
    public ClassLoader createModuleClassLoader(CreateLoaderParam param)
        throws PandoraException {
        // The name must be non-empty and the repository non-null, but an empty URL array is
        // accepted.
        if (param == null) {
            throw new PandoraException("param is null");
        }
        if (StringUtils.isEmpty(param.getModuleName())) {
            throw new PandoraException("module name is blank");
        }
        if (param.getRepository() == null) {
            throw new PandoraException("repository is null");
        }
        URL[] urls = param.getRepository();
        // on a malformed URL the original repository URLs are kept
        try {
            urls = URLUtils.convertJarURLtoFileURL(param.getRepository());
        } catch (MalformedURLException e) {
        }
        // The name is trimmed here, so "  foo " is stored under "foo". findModuleClassLoader does
        // not trim, so callers must look it up by the trimmed form.
        ModuleClassLoader moduleClassLoader = new ModuleClassLoader(param.getModuleName().trim(), urls);
        moduleClassLoader.setExtClassLoader(this.extClassLoader);
        moduleClassLoader.setImportPackages(param.getImportPackageList());
        moduleClassLoader.setImportResources(param.getImportResources());
        moduleClassLoader.setPandoraClassLoader(pandoraClassLoader);
        moduleClassLoader.setSharedClassService(this.sharedClassService);
        // The business loader is always handed over together with the flag, whereas the system
        // loader is set only when the parameter asks for it.
        moduleClassLoader.setBizClassLoader(getBizClassLoader(), param.isUseBizClassLoader());
        if (param.isUseSystemClassLoader()) {
            moduleClassLoader.setSystemClassLoader(this.systemClassLoader);
        }
        this.modules.put(moduleClassLoader.getModuleName(), moduleClassLoader);
        return moduleClassLoader;
    }

    /**
     * Returns null for a null or empty name and for any name never registered.
     */
    public ClassLoader findModuleClassLoader(String moduleName) {
        if (StringUtils.isEmpty(moduleName)) {
            return null;
        }
        return modules.get(moduleName);
    }

    @Override
    public ClassLoader findAppClassLoader(String appName) {
        return ClassLoaderHolder.getAppLoader(appName);
    }

    public String findAppName(ClassLoader appClassLoader) {
        return ClassLoaderHolder.getAppName(appClassLoader);
    }

    @Override
    public void eventPerformed(Event event) {
        // Events of any other type are ignored.
        if (event instanceof AfterApplicationStopEvent) {
            AfterApplicationStopEvent afterApplicationEvent = (AfterApplicationStopEvent) event;
            ClassLoaderHolder.removeAppLoader(afterApplicationEvent.getAppName());
        }
    }

    /**
     * Returns the module name of the class loader that loaded the instance's class,
     * or null if it was not loaded by a module class loader.
     */
    @Override
    public String locateModule(Object instance) {
        String moduleName = null;
        if (instance == null) {
            return moduleName;
        }
        // Only the class's defining loader is checked, so a class that a module loader delegated
        // to a parent loader yields null.
        if (instance.getClass().getClassLoader() instanceof ModuleClassLoader) {
            ModuleClassLoader loader = (ModuleClassLoader) instance.getClass().getClassLoader();
            moduleName = loader.getModuleName();
        }
        return moduleName;
    }

    public void setSharedClassService(SharedClassService sharedClassService) {
        this.sharedClassService = sharedClassService;
    }

}
