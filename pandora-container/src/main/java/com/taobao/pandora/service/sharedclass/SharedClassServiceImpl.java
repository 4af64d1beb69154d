package com.taobao.pandora.service.sharedclass;

import com.taobao.pandora.api.service.sharedclass.SharedClassService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The classes that modules export, by class name, loaded when they are exported.
 */
public class SharedClassServiceImpl implements SharedClassService {

    private ConcurrentMap<String, Class<?>>       sharedClassMap = new ConcurrentHashMap<String, Class<?>>();

    /**
     * The classes each module exported, by module name.
     */
    private ConcurrentMap<String, List<Class<?>>> moduleClasses  = new ConcurrentHashMap<String, List<Class<?>>>();

    @Override
    public Map<String, Class<?>> getSharedClassMap() {
        return sharedClassMap;
    }

    @Override
    public List<Class<?>> getSharedClassList(String moduleName) {
        List<Class<?>> classes = moduleName == null ? null : moduleClasses.get(moduleName);
        return classes == null ? Collections.<Class<?>> emptyList() : classes;
    }

    @Override
    public int getSharedClassCount() {
        return sharedClassMap.size();
    }

    @Override
    public Class<?> getClass(String sharedClassName) {
        return sharedClassName == null ? null : sharedClassMap.get(sharedClassName);
    }

    /**
     * The first class exported under a name keeps it; that earlier class is returned, or null
     * when this one was added.
     */
    @Override
    public Class<?> putIfAbsent(String moduleName, Class<?> sharedClass) {
        Class<?> existing = sharedClassMap.putIfAbsent(sharedClass.getName(), sharedClass);
        if (existing == null) {
            List<Class<?>> classes = moduleClasses.get(moduleName);
            if (classes == null) {
                moduleClasses.putIfAbsent(moduleName, Collections.synchronizedList(new ArrayList<Class<?>>()));
                classes = moduleClasses.get(moduleName);
            }
            classes.add(sharedClass);
        }
        return existing;
    }
}
