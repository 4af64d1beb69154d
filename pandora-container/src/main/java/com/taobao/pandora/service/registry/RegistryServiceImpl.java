/*
 * Keeps a map from service keys to references that hold a service instance plus metadata about
 * which module provided it and when. Registration finds the providing module from the instance
 * itself through the class loader service, so setClassLoaderService must be called first. The
 * class-based methods use the fully qualified class name as the key, so they share one key space
 * with the string methods.
 */
package com.taobao.pandora.service.registry;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.service.loader.ClassLoaderService;
import com.taobao.pandora.api.service.registry.RegistryService;
import com.taobao.pandora.api.service.registry.ServiceMetadata;
import com.taobao.pandora.api.service.registry.ServiceReference;
import com.taobao.pandora.common.AssertUtils;
import com.taobao.pandora.common.LoggerInit;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RegistryServiceImpl implements RegistryService {

    private static final Logger                                            log         = LoggerInit.getLogger();
    /**
     * Concurrent map so registration and lookup may happen from several threads; putIfAbsent keeps
     * one reference object per key.
     */
    private ConcurrentMap<String, ServiceReference<?>> serviceRefs = new ConcurrentHashMap<String, ServiceReference<?>>();
    //引入ClassLoaderService是为了根据注册的实例对象反查生成它的插件名称
    private ClassLoaderService                                             classLoaderService;

    public <T> ServiceReference<T> registerServiceReference(String key, T t) {
        AssertUtils.assertNotNull(key, "service key is null");
        AssertUtils.assertNotNull(t, "service instance is null");

        String moduleName = classLoaderService.locateModule(t);
        ServiceReference<T> serviceRef = new ServiceReference<T>();
        ServiceMetadata metadata = new ServiceMetadata();
        metadata.setKey(key);
        metadata.setProvideModuleName(moduleName);
        metadata.setRegisterTime(new Date());
        serviceRef.setService(t);
        serviceRef.setServiceMetadata(metadata);

        // Only the first registration for a key stores the new reference; later ones reuse the
        // stored one.
        @SuppressWarnings("unchecked")
        ServiceReference<T> oldRef = (ServiceReference<T>) serviceRefs.putIfAbsent(key, serviceRef);
        if (oldRef == null) {
            log.info("RegistryService", "module {} register Service {}", moduleName, t.getClass());
        } else {
            // Re-registering a key updates the existing reference in place and returns it, so
            // holders of the earlier reference see the new instance; for example, registering key
            // a with x and then with y returns the same reference, now holding y.
            serviceRef = oldRef;
            oldRef.setService(t);
            oldRef.setServiceMetadata(metadata);
            log.info("RegistryService", "module {} update Service {}", moduleName, t.getClass());
        }

        return serviceRef;
    }

    public <T> ServiceReference<T> registerServiceReference(Class<T> serviceInterfaceClass, T t) {
        AssertUtils.assertNotNull(serviceInterfaceClass, "service interface class is null");
        AssertUtils.assertNotNull(t, "service instance is null");

        return registerServiceReference(serviceInterfaceClass.getName(), t);
    }

    @SuppressWarnings("unchecked")
    public <T> ServiceReference<T> findServiceReference(String key) {
        AssertUtils.assertNotNull(key, "service key is null");

        // Returns null when nothing is registered under the key; the cast is unchecked, so a wrong
        // type shows up only when the caller uses the service.
        return (ServiceReference<T>) serviceRefs.get(key);
    }

    public <T> ServiceReference<T> findServiceReference(Class<T> serviceInterfaceClass) {
        AssertUtils.assertNotNull(serviceInterfaceClass, "service interface class is null");

        return findServiceReference(serviceInterfaceClass.getName());
    }

    public void setClassLoaderService(ClassLoaderService classLoaderService) {
        this.classLoaderService = classLoaderService;
    }
}
