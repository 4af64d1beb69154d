/*
 * Class loader for a bundle in which declared imports override the inherited order. A name matched
 * by the import-class or import-package maps is looked up first in the business loaders and then
 * in the shared export cache. Unmatched or unresolved names fall to
 * PandoraAppClassLoader.loadClass, and if that fails the business loaders are tried once more.
 * Equality and hashing use only the bundle name.
 */
package com.taobao.pandora.classloader;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PandoraBundleClassLoader extends PandoraAppClassLoader {
    
    //IMPORT-CLASS
    private Map<String, String> importClasses = new HashMap<String, String>();
    //IMPORT-PACKAGE
    private Map<String, String> importPackages = new HashMap<String, String>();
 
    /**
     * The given maps replace the default empty ones, so a null argument turns off that kind of
     * import rather than acting as an empty map.
     */
    public PandoraBundleClassLoader(final String bundleName, final URL[] urls, final ClassLoader parent, Map<String, String> importClasses, Map<String, String> importPackages) {
        super(bundleName, urls, parent);
        this.importClasses = importClasses;
        this.importPackages = importPackages;
    }

    public Class<?> loadClass(String name) throws ClassNotFoundException {
        //优先考虑IMPORT-CLASS or IMPORT-PACKAGE
        Class<?> clz = __importClass(name);
        if(null != clz){
        	return clz;
        }
        
        // load from self
        try {
            clz = super.loadClass(name);
            return clz;
        } catch (ClassNotFoundException e) {
            // 尝试按list的顺序加载类
            if (getBizClassLoaders() != null && getBizClassLoaders().size() > 0) {
                for (ClassLoader clzloader : getBizClassLoaders()) {
                    try {
                        return clzloader.loadClass(name);
                    } catch (ClassNotFoundException e1) {
                        // nothing
                    } catch (Throwable e1) {
                        throw new ClassNotFoundException("[Pandora-Framework] Bundle load class:" + name
                                                         + " from bizclassclassloader error", e1);
                    }
                }
            }
            throw new ClassNotFoundException("[Pandora-Framework] Cant find class:" + name + " final");
        } catch (Throwable e) {
            throw new ClassNotFoundException("[Pandora-Framework] Bundle load class:" + name
                                           + " from own classpath error", e);
        }
    }
    
    private Class<?> __importClass(String name) throws ClassNotFoundException{
    	Class<?> clz = null;
    	//支持通配符的IMPORT
        if(null != importClasses && (null != importClasses.get(name) || null != importClasses.get("*"))){
        	clz = __loadFromShared(name);
        	if(null != clz){
        		return clz;
        	}
        }

        if(null != importPackages ){
        	Iterator<String>  itPackages = importPackages.keySet().iterator();
        	while(itPackages.hasNext()){
        		String _packageName = itPackages.next();
        		// Package keys match by plain string prefix, so key "com.a" matches "com.a.B", and
        		// a "*" key, compared case-insensitively, matches every name. When a match's
        		// shared lookup returns null, the loop keeps going.
        		if(name.startsWith(_packageName) || "*".equalsIgnoreCase(_packageName)){
        			clz = __loadFromShared(name);
                	if(null != clz){
                		return clz;
                	}
        		}
        	}
        }
        // Null here means no import matched or none resolved, which tells loadClass to use the
        // normal order.
        return clz;
    }
    
    //加载优先级
    //从BizClassLoader
    //从PandoraExportClassLoader
    private Class<?> __loadFromShared(String name) throws ClassNotFoundException{
    	//尝试从BizClassLoader
    	if (this.getBizClassLoaders() != null && this.getBizClassLoaders().size() > 0) {
            // Business loaders take priority over the export cache. A ClassNotFoundException skips
            // to the next loader, any other failure aborts with a wrapped error, and null is
            // returned rather than thrown when neither source has the class.
            for (ClassLoader clzloader : this.getBizClassLoaders()) {
                try {
                    return clzloader.loadClass(name);
                } catch (ClassNotFoundException e) {
                    // nothing
                } catch (Throwable e) {
                    throw new ClassNotFoundException("[Pandora-Framework] Bundle load class:" + name
                                                     + " at first step error", e);
                }
            }
        }
    	//尝试从PandoraExportClassLoader
        Class<?> clz = PandoraClassLoader.getCachedClasses().get(name);
        if (clz != null) {
            return clz;
        }
        return null;
    }
    
    public String toString() {
    	return "[BundleClassLoader: name: " + appName + ", bizClassLoaders: "+ this.bizClassLoaders + "]";
    }

	@Override
	public int hashCode() {
		// Two loaders with the same bundle name hash and compare equal whatever their URLs, parent
		// or imports, so a hash-based collection keeps one per name.
		return appName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PandoraBundleClassLoader other = (PandoraBundleClassLoader) obj;
		if (appName == null) {
			if (other.appName != null)
				return false;
		} else if (!appName.equals(other.appName))
			return false;
		return true;
	}
    
}
