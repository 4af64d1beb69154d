/*
 * Maps exported class names to the plugin module that owns them, and loads each class only when it
 * is first looked up, so deploying a module does not load every exported class up front. Modules
 * register names through putIfAbsent(String, PluginModule). Resolved classes go into a second
 * cache through get or putIfAbsent(Class). get checks that cache first and only then asks the
 * owning module's class loader. Writes through the Map interface throw
 * UnsupportedOperationException, so the two putIfAbsent methods are the only way to add entries.
 */
package com.taobao.pandora.service.sharedclass;

import com.taobao.pandora.domain.ExportInfo;
import com.taobao.pandora.domain.PluginModule;
import com.taobao.pandora.service.loader.ModuleClassLoader;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 懒加载Class，避免在loadModule阶段就加载所有的Class
 *
 */
public class LazyClassCacheMap implements Map<String, Class<?>> {
    /**
     * Class name to the module whose class loader can resolve it; this map decides size, isEmpty
     * and keySet.
     */
    private ConcurrentMap<String, PluginModule> classToModuleMap = new ConcurrentHashMap<String, PluginModule>(9216);
    /**
     * Classes already resolved, keyed by Class.getName(). Entries added through putIfAbsent(Class)
     * can exist here without a matching module entry.
     */
    private ConcurrentMap<String, Class<?>> cachedClasses = new ConcurrentHashMap<String, Class<?>>(9216);

    @Override
    public int size() {
        // Counts registered names only, so a class added only through putIfAbsent(Class) is not
        // counted, although containsKey reports it.
        return classToModuleMap.size();
    }

    @Override
    public boolean isEmpty() {
        return classToModuleMap.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        // A name is present if it is registered or already resolved, so this can be true for a key
        // that keySet does not list.
        return classToModuleMap.containsKey(key) || cachedClasses.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Class<?> get(Object key) {
        // Cache hit returns at once; the module's class loader is only used on the first lookup of
        // each name.
        Class<?> cachedClass = cachedClasses.get(key);
        if (cachedClass != null) {
            return cachedClass;
        }

        PluginModule pluginModule = classToModuleMap.get(key);
        if (pluginModule == null) {
            return null;
        }

        try {
            Class<?> result = null;
            ModuleClassLoader moduleClassLoader = (ModuleClassLoader) pluginModule.getClassLoader();
            if (moduleClassLoader != null) {
                // A non-null result is cached so later calls skip the loader. A null result is not
                // cached, so the next get tries the loader again. A module without a class loader
                // also yields null.
                result = moduleClassLoader.tryResolveLoadedAndResolveClassPath((String) key);
                if (result != null) {
                    cachedClasses.put((String) key, result);
                }
            }
            return result;
        } catch (ClassNotFoundException e) {
            // Failure to resolve is tolerated only when the owning module's export info marks the
            // class or its package as optional. Otherwise the failure is rethrown unchecked, which
            // get must do because Map.get declares no checked exception.
            ExportInfo exportInfo = pluginModule.getExportInfo();
            if (ClassExporter.isOptional((String) key, exportInfo.getOptionalClassesList(), exportInfo.getOptionalPackagesList())) {
                return null;
            } else {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public Class<?> put(String key, Class<?> value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Class<?> remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(Map<? extends String, ? extends Class<?>> m) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<String> keySet() {
        return classToModuleMap.keySet();
    }

    @Override
    public Collection<Class<?>> values() {
        // Resolves every registered name through get, so calling values() forces all lazy loads.
        // Names that resolve to null are skipped, so the result can hold fewer classes than
        // size().
        Set<Class<?>> classSet = new HashSet<Class<?>>(size());
        for (String clazzName : classToModuleMap.keySet()) {
            Class<?> clazz = get(clazzName);
            if (clazz != null) {
                classSet.add(get(clazzName));
            }
        }
        return Collections.unmodifiableCollection(classSet);
    }

    @Override
    public Set<Map.Entry<String, Class<?>>> entrySet() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the module already registered for the name, or null if this call registered it; the
     * first registration wins.
     */
    public PluginModule putIfAbsent(String className, PluginModule pluginModule) {
        return classToModuleMap.putIfAbsent(className, pluginModule);
    }

    /**
     * Keyed by the class's own name; returns the class that was already cached, if any, so an
     * earlier cached class is never replaced.
     */
    public Class putIfAbsent(Class clazz) {
        return cachedClasses.putIfAbsent(clazz.getName(), clazz);
    }

}
