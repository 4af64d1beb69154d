/*
 * Holds the registered PandoraService modules, both by name and in registration order, along with
 * an inner FrameworkContext that installs, tracks and uninstalls bundles and keeps a registry of
 * service references. Installing turns a bundle directory into a BundleModule, passes it to
 * BundleDeployer and records the result by name. Uninstalling runs the activators' stop hooks,
 * drops the services whose class came from the bundle's loader, removes its deploy and config
 * info, queues STOPPING and STOPPED events and closes its class loader. The event dispatcher must
 * be set before unInstallBundle or addBundleListener is called, because both use it directly.
 */
package com.taobao.pandora.framework.core;

import com.taobao.pandora.framework.api.Bundle;
import com.taobao.pandora.framework.api.BundleActivator;
import com.taobao.pandora.framework.api.BundleEvent;
import com.taobao.pandora.framework.api.BundleEventType;
import com.taobao.pandora.framework.api.BundleListener;
import com.taobao.pandora.framework.api.BundleState;
import com.taobao.pandora.framework.api.FrameworkContext;
import com.taobao.pandora.framework.api.FrameworkException;
import com.taobao.pandora.framework.api.ServiceMetadata;
import com.taobao.pandora.framework.api.ServiceReference;
import com.taobao.pandora.framework.api.launch.FrameworkConfig;
import com.taobao.pandora.framework.core.domain.BundleModule;
import com.taobao.pandora.framework.core.service.ConfigInfoService;
import com.taobao.pandora.framework.core.service.DeployInfoService;
import com.taobao.pandora.framework.core.util.LoggerInit;
import com.taobao.pandora.framework.core.util.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：{@link PandoraService}上下文,管理已注册的PandoraService, 并且持有{@link PandoraFrameworkContext},根据{@link BundleDeployer}
 * 加载业务模块.
 *
 */
public class ServiceContext {

    /**
     * name, {@link PandoraService} map
     */
    private Map<String, PandoraService>       services        = new HashMap<String, PandoraService>();

    /**
     * 按注册顺序排列的service列表
     */
    private List<PandoraService>              orderServices   = new ArrayList<PandoraService>();

    /**
     * {@link FrameworkContext} variable
     */
    private FrameworkContext                  frameworkContext = new PandoraFrameworkContext();

    /**
     * Null until setEventDispatcher is called; unInstallBundle and addBundleListener dereference
     * it.
     */
    private EventDispatcher                   eventDispatcher = null;

    /**
     * @return the eventDispatcher
     */
    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    /**
     * @param eventDispatcher the eventDispatcher to set
     */
    public void setEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * The config the framework was made with; its application class loader is the parent of each
     * bundle's class loader. May be null.
     */
    private FrameworkConfig                   frameworkConfig = null;

    public FrameworkConfig getFrameworkConfig() {
        return frameworkConfig;
    }

    public void setFrameworkConfig(FrameworkConfig frameworkConfig) {
        this.frameworkConfig = frameworkConfig;
    }

    /**
     *
     * 描述：Framework上下文控制器. 目前{@link FrameworkContext#getBundles()}获取的
     * {@link Bundle}列表为{@link #deployedBundles}
     *
     */
    public class PandoraFrameworkContext implements FrameworkContext {

        /**
         * <deployed bundle name,deployed bundle>
         */
        private Map<String, BundleModule>             deployedBundles = new ConcurrentHashMap<String, BundleModule>();

        /**
         * Maps a service key to its ServiceReference objects in registration order. The lists are
         * plain ArrayLists, and writes to them are guarded by locking this map.
         */
        private ConcurrentHashMap<String, List<Object>> spiInstanceMap = new ConcurrentHashMap<String, List<Object>>();

        /**
         * A null or empty key registers nothing and returns null. Otherwise each call appends a
         * new reference under the key, so one key can hold many references, including repeats of
         * the same service.
         */
        public <T> ServiceReference<T> registerService(String key, T service, ServiceMetadata metadata) {
            if (null == key || key.isEmpty()) {
                return null;
            }
            ServiceReference<T> ref = new ServiceReference<T>();
            ref.setMetadata(metadata);
            ref.setService(service);

            this.__registerService(key, ref);

            return ref;
        }

        /**
         * The cast below is unchecked: it cannot fail at runtime, and a wrong element type only
         * surfaces where the caller uses the service.
         */
        @SuppressWarnings("unchecked")
        public <T> List<ServiceReference<T>> getService(String key) {
            List<Object> objs = this.__getService(key);
            if (objs == null) {
                // An unknown key counts as having no registrations, so the caller gets an empty
                // list rather than null.
                objs = Collections.emptyList();
            }
            // The result is a new list, so changing it does not alter the registry list, although
            // the references themselves are shared.
            List<ServiceReference<T>> refs = new ArrayList<ServiceReference<T>>();
            for (Object obj : objs) {
                try {
                    ServiceReference<T> ref = (ServiceReference<T>) obj;
                    refs.add(ref);
                } catch (Exception e) {
                    // class cast
                    LoggerInit.getLogger().error("[Pandora-Framework]" + "Error when getService from context, key: " + key, e);
                }
            }
            return refs;
        }

        /**
         * install bundle by framework
         */
        public Bundle installBundle(String location) throws FrameworkException {
            // Recorded under the directory name, replacing any bundle of that name; the stored
            // object is the deployer's result.
            BundleModule bundle = (BundleModule) installBundle(preInstallBundle(location));
            this.deployedBundles.put(bundle.getName(), bundle);
            return bundle;
        }

        /**
         * File(URI) accepts only hierarchical file URIs and throws IllegalArgumentException
         * otherwise; a valid one is turned into a path and sent through the String overload.
         */
        public Bundle installBundle(URI location) throws FrameworkException {
            File file = new File(location);
            return installBundle(file.getPath());
        }

        /**
         * 批量安装暂不支持,返回null
         */
        public Bundle[] installBundles(String[] locations) throws FrameworkException {
            return null;
        }

        /**
         * 根据Bundle位置 创建Bundle模块
         * <p>
         * 将该文件夹转化为一个Bundle模块,并解析其优先级和版本
         *
         * @throws FrameworkException 当bundle目录文件不存在或非法,则抛出异常
         */
        private Bundle preInstallBundle(String location) throws FrameworkException {
            // Example: location /x/foo.bundle gives name "foo.bundle" and version from
            // /x/foo.bundle/version.properties.
            File bundleFile = new File(location);
            // Failures in this block, including errors reading version.properties, are rethrown as
            // a FrameworkException that names the bundle path.
            try {
                // pre-check if the bundleFile or bundleDir is legal
                if (!bundleFile.isDirectory() || !bundleFile.exists()) {
                    throw new FrameworkException("[Pandora-Framework]" + "Bundle location [" + location + "] not exist.");
                }

                BundleModule bundle = new BundleModule();
                // Uses only the last path element, e.g. "/x/foo.bundle" gives "foo.bundle", which
                // also becomes the bundle id.
                bundle.setName(bundleFile.getName());
                bundle.setDir(bundleFile.getPath());
                // Null when there is no version.properties or it has no version key.
                bundle.setVersion(parseVersion(new File(bundleFile, "version.properties")));
                // Stored so that BundleModule.start can pass this context to the bundle's
                // activators.
                bundle.setContext(PandoraFrameworkContext.this);
                return bundle;
            } catch (Exception e) {
                throw new FrameworkException("[Pandora-Framework]" + " Install bundle: " + bundleFile.getPath() + " error!", e);
            }
        }

        /**
         * The "version" of a bundle's version.properties; null when the file is missing.
         */
        private String parseVersion(File file) throws IOException {
            Properties props = new Properties();
            // isFile is false for a missing path or a directory; props then stays empty and the
            // method returns null.
            if (file.isFile()) {
                InputStream in = new FileInputStream(file);
                try {
                    props.load(in);
                } finally {
                    // Closed in finally so a malformed file does not leave the stream open.
                    // Properties.load reads the stream as ISO-8859-1.
                    in.close();
                }
            }
            return props.getProperty("version");
        }

        /**
         * process bundle by framework
         */
        private Bundle installBundle(Bundle bundle) throws FrameworkException {
            if (!(bundle instanceof BundleModule)) {
                throw new FrameworkException("[Pandora-Framework]" + "Can't install bundle due to " + bundle.toString() + " not a BundleModule type");
            }
            BundleModule bundleModule = (BundleModule) bundle;
            // Any deploy failure is wrapped with its message, so the success log below only runs
            // when deploying worked.
            try {
                // The deployer returns another object; that one is returned to the caller.
                bundleModule = new BundleDeployer(ServiceContext.this).deploy(bundleModule);
            } catch (Exception e) {
                throw new FrameworkException("[Pandora-Framework]" + "Error when install bundle due to " + e.getMessage(), e);
            }
            LoggerInit.getLogger().info("[Pandora-Framework]" + "Finish install bundle: " + bundleModule.getName());

            return bundleModule;
        }

        /**
         * 通过Framework直接进行BundleModule的删除
         */
        public void unInstallBundle(Bundle bundle) throws FrameworkException {
            // Steps run in order: stop hooks, services, bundle entries, stopped hooks, then loader.
            // A wrong bundle or loader type throws before anything is removed.
            LoggerInit.getLogger().info("[Pandora-Framework]" + "Start to unInstall bundle: " + bundle);
            if (bundle instanceof BundleModule) {
                BundleModule bundleModule = (BundleModule) bundle;
                ClassLoader classLoader = bundle.getClassLoader();
                // A null loader fails this instanceof check too and leads to the illegal
                // classLoader exception, before any state change.
                if (classLoader instanceof URLClassLoader) {
                    bundleModule.setState(BundleState.STOPPING);
                    // Events are only queued; listeners get them later on the dispatcher thread,
                    // possibly after this method has returned.
                    eventDispatcher.putBundleEvent(new BundleEvent(BundleEventType.STOPPING, bundle));
                    // Unlike BundleModule.start, this requires a non-null activator list. If a
                    // hook throws, the state stays STOPPING and nothing is removed.
                    for (BundleActivator ba : bundleModule.getBundleActivators()) {
                        ba.beforeStopping(this);
                    }
                    //1. unregister service object
                    __unRegisterService(classLoader);
                    //3. remove instance BundleModule instance
                    deployedBundles.remove(bundleModule.getName());
                    // The id of a BundleModule is its name, so this info is removed under the
                    // bundle directory's name.
                    ServiceFactory.getService(DeployInfoService.class).removeDeployInfo(bundle.getId());
                    ServiceFactory.getService(ConfigInfoService.class).removeConfigInfo(bundle.getId());
                    for (BundleActivator ba : bundleModule.getBundleActivators()) {
                        ba.afterStopped(this);
                    }
                    bundleModule.setState(BundleState.STOPPED);
                    eventDispatcher.putBundleEvent(new BundleEvent(BundleEventType.STOPPED, bundle));
                    //2. destroy bundle classloader
                    __unRegisterLoader((URLClassLoader) classLoader);
                    // Clears only the local parameter; the caller's reference and the removed map
                    // entry are unaffected.
                    bundle = null;
                } else {
                    throw new FrameworkException("[Pandora-Framework]"
                                                 + " Can't unInstall the bundle due to illegal classLoader type.");
                }
            } else {
                throw new FrameworkException("[Pandora-Framework]" + " Can't unInstall the bundle due to illegal bundle type.");
            }
        }

        @Override
        public Bundle[] getBundles() {
            // A snapshot taken at call time, in unspecified order; later installs or uninstalls do
            // not change the array.
            return deployedBundles.values().toArray(new Bundle[deployedBundles.size()]);
        }

        /**
         * register one object to the framework
         *
         */
        private void __registerService(String name, Object object) {
            // the same lock as __unRegisterService, so no registration is lost
            synchronized (spiInstanceMap) {
                // Read, append and store back under one lock. For an existing key the put just
                // stores the same list again.
                List<Object> objects = spiInstanceMap.get(name);
                if (null == objects) {
                    objects = new ArrayList<Object>();
                }
                objects.add(object);
                spiInstanceMap.put(name, objects);
            }

            // Logged outside the lock so that logging does not hold up other registrations.
            LoggerInit.getLogger().info("[Pandora-Framework]" + "Success register object: " + object);
        }

        /**
         * un register all services loaded by the given classloader
         *
         */
        @SuppressWarnings("rawtypes")
        private void __unRegisterService(ClassLoader classLoader) {
            // ConcurrentHashMap key iteration tolerates the removals made inside this loop; the
            // lock excludes __registerService.
            synchronized (spiInstanceMap) {
                for (String key : spiInstanceMap.keySet()) {
                    List<Object> objects = spiInstanceMap.get(key);
                    if (null == objects || objects.isEmpty()) {//do nothing
                    }
                    //emit all services from bundle
                    else {
                        Iterator<Object> iter = objects.iterator();
                        while (iter.hasNext()) {
                            ServiceReference ref = (ServiceReference) iter.next();
                            // Compares class loaders by identity, so only services whose class was
                            // defined by exactly this loader are removed. Classes that the loader
                            // delegated to its parent stay registered.
                            if (ref.getService().getClass().getClassLoader() == classLoader) {
                                LoggerInit.getLogger().info("[Pandora-Framework]" + " UnRegisterService "
                                                         + ref.getService().getClass().getName());

                                iter.remove();
                            }
                        }
                    }

                    //if this spi-key is empty, remove it
                    if (null == objects || objects.isEmpty()) {
                        // Empty keys are dropped, so that __getService then returns null and
                        // getService returns an empty list.
                        spiInstanceMap.remove(key);
                        objects = null;
                    }
                }
            }
        }

        /**
         * 直接销毁相关的类加载器
         *
         */
        private void __unRegisterLoader(URLClassLoader classLoader) {
            LoggerInit.getLogger().warn(
                "[Pandora-Framework]" + "Destroy the classloader " + classLoader
                        + ", and all classes manager by the classloader will occur unknow error.");
            // Closes the loader's jars; nulling the parameter does not touch callers' references.
            try {
                // After close the loader cannot load new classes or resources; a failure to close
                // is only logged, and the uninstall still completes.
                classLoader.close();
            } catch (IOException e) {
                LoggerInit.getLogger().warn("[Pandora-Framework]" + "Close the classloader error", e);
            }
            classLoader = null;
        }

        /**
         * get service implements by a specific service name
         */
        private List<Object> __getService(String name) {
            // Returns null for an unknown key. It reads without the lock and returns the live
            // registry list.
            return spiInstanceMap.get(name);
        }

        public void addBundleListener(BundleListener listener) {

            // Each call uses a new BundleModule with empty name and version. All of these are
            // equal by name and version (hash 0 + 0 = 0), so every listener added here shares one
            // list in the dispatcher.
            ServiceContext.this.eventDispatcher.addListener(new BundleModule("", ""), listener);

        }
    }

    /**
     * get framework context
     *
     * @return the frameworkContext
     */
    public FrameworkContext getFrameworkContext() {
        return frameworkContext;
    }

    /**
     * register a new service
     *
     * @param service {@link PandoraService}
     */
    public void registerService(PandoraService service) {
        // A second service with the same name replaces the map entry, but both stay in the ordered
        // list. A null service throws NullPointerException before anything is stored.
        services.put(service.getName(), service);
        orderServices.add(service);
    }

    public PandoraService getServiceByname(String name) {
        return services.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T extends PandoraService> T getService(Class<T> clz) {
        // Looks the service up by the class's fully qualified name, so it only finds services
        // whose getName() equals clz.getName(). The cast is unchecked, so a service of another
        // type fails only at the caller.
        return (T) services.get(clz.getName());
    }

    /**
     * get all service
     *
     * @return {@link #services}
     */
    public Map<String, PandoraService> getServices() {
        // Returns the live map, so changes made by callers change the registry itself.
        return services;
    }

    /**
     * get ordered services
     *
     * @return {@link #orderServices}
     */
    public List<PandoraService> getOrderedServices() {
        // Returns the live list in registration order; duplicates by name remain in it.
        return orderServices;
    }
}
