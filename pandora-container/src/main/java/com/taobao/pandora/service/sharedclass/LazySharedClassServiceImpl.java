/*
 * Implements the shared class service on top of a single LazyClassCacheMap. Registrations and
 * lookups pass straight through to that map, and the map itself is handed out as the shared class
 * map.
 */
package com.taobao.pandora.service.sharedclass;

import com.taobao.pandora.api.service.sharedclass.SharedClassService;
import com.taobao.pandora.domain.PluginModule;

import java.util.List;
import java.util.Map;

public class LazySharedClassServiceImpl implements SharedClassService {

    private LazyClassCacheMap lazyClassCacheMap = new LazyClassCacheMap();

    @Override
    public Map<String, Class<?>> getSharedClassMap() {
        // Returns the live map rather than a copy, so callers see later registrations; calls that
        // would change it throw.
        return lazyClassCacheMap;
    }

    public int getSharedClassCount() {
        return lazyClassCacheMap.size();
    }

    @Override
    public Class<?> getClass(String fullClassName) {
        Class<?> result = null;
        if (fullClassName != null) {
            result = lazyClassCacheMap.get(fullClassName);
        }

        return result;
    }

    public PluginModule putIfAbsent(String className, PluginModule module) {
        // Null names or modules are dropped silently and reported as "nothing previous" by
        // returning null.
        if (className == null || module == null) {
            return null;
        }

        return lazyClassCacheMap.putIfAbsent(className, module);
    }

    @Override
    public Class<?> putIfAbsent(String module, Class<?> clazz) {
        // The module argument is not used; the class is keyed by its own getName().
        return lazyClassCacheMap.putIfAbsent(clazz);
    }

    public List<Class<?>> getSharedClassList(String moduleName) {
        throw new UnsupportedOperationException();
    }


}
