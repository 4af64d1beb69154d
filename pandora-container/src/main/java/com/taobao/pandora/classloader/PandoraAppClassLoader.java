/*
 * Per-application class loader that departs from parent-first delegation. A few framework package
 * prefixes go to the business loaders first, then classes exported into the shared
 * PandoraClassLoader cache are reused, then normal URLClassLoader lookup runs, and the business
 * loaders are the last fallback. Resource lookups use only the own-then-business part of that
 * order. The business loaders are supplied after construction through setBizClassLoaders, and
 * subclasses read them too.
 */
package com.taobao.pandora.classloader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Stack;

public class PandoraAppClassLoader extends URLClassLoader {

    /**
     * Business loaders used for fallback, where null or empty means no fallback. A for-each over a
     * Stack walks in Vector index order, from the first pushed element to the last, not LIFO.
     */
    protected Stack<ClassLoader> bizClassLoaders = null;
    
    protected String appName;
    
    public PandoraAppClassLoader(final String appName, final URL[] urls, final ClassLoader parent) {
        super(urls, parent);
        this.appName = appName;

    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // 双亲委派模型的破坏：这些类优先从业务类加载器加载。
        if ((name.startsWith("javax.servlet") || name.startsWith("org.springframework") || name
            .startsWith("com.alibaba.common.lang"))) {
            // Only a ClassNotFoundException moves on to the next business loader; any other
            // failure stops the search and is wrapped. If no loader finds the class, loading
            // continues with the cached exports below.
            if (bizClassLoaders != null && bizClassLoaders.size() > 0) {
                for (ClassLoader clzloader : bizClassLoaders) {
                    try {
                        return clzloader.loadClass(name);
                    } catch (ClassNotFoundException e) {
                        // nothing
                    } catch (Throwable e) {
                        throw new ClassNotFoundException("[Pandora] Load Class:"
                                                         + name
                                                         + " first step error",
                            e);
                    }
                }
            }

        }

        // 尝试从PandoraClassLoader中加载，也就是导出类
        Class<?> clz = PandoraClassLoader.getCachedClasses().get(name);
        // A hit in the static export cache wins over this loader's own URLs and its parent.
        if (clz != null) {
            return clz;
        }

        // load from self
        try {
            // The catches belong to one try statement, so the ClassNotFoundException thrown inside
            // the first catch is not caught by the Throwable catch and leaves with its own
            // message. Any other error from super.loadClass is wrapped as the third step.
            clz = super.loadClass(name);
        } catch (ClassNotFoundException e) {
            if (name.startsWith("groovy.runtime.metaclass")) {
                // 防止groovy的类指向container.
                throw new ClassNotFoundException("[Pandora] Cant find groovy class:"
                                                 + name
                                                 + " until fourth step. Avoid loading groovy class in container classloader.");
            }
            // 尝试按list的顺序加载类
            if (bizClassLoaders != null && bizClassLoaders.size() > 0) {
                for (ClassLoader clzloader : bizClassLoaders) {
                    try {
                        return clzloader.loadClass(name);
                    } catch (ClassNotFoundException e1) {
                        // nothing
                    } catch (Throwable e1) {
                        throw new ClassNotFoundException("[Pandora] Load Class:" + name
                                                         + " fourth step error", e1);
                    }
                }
            }
            throw new ClassNotFoundException("[Pandora] Cant find class:" + name + " final");
        } catch (Throwable e) {
            throw new ClassNotFoundException("[Pandora] Load Class:" + name
                                             + " third step error ", e);
        }
        return clz;
    }

    public Stack<ClassLoader> getBizClassLoaders() {
        return bizClassLoaders;
    }

    public void setBizClassLoaders(Stack<ClassLoader> bizClassLoaders) {
        this.bizClassLoaders = bizClassLoaders;
    }

    public URL getResource(String name) {
        URL url = super.getResource(name);
        // This loader's own URLs and its parent come first, and the business loaders are asked
        // only when that yields null; the first non-null URL is returned.
        if (url == null) {
            if (bizClassLoaders != null && bizClassLoaders.size() > 0) {
                for (ClassLoader clzLoader : bizClassLoaders) {
                    url = clzLoader.getResource(name);
                    if (url != null) {
                        return url;
                    }
                }
            }
            return null;
        }
        return url;
    }

    public Enumeration<URL> getResources(String name) throws IOException {
        Enumeration<URL> urls = super.getResources(name);
        if (urls != null && urls.hasMoreElements()) {
            return urls;
        }
        if (bizClassLoaders != null && bizClassLoaders.size() > 0) {
            for (ClassLoader clzLoader : bizClassLoaders) {
                urls = clzLoader.getResources(name);
                if (urls != null && urls.hasMoreElements()) {
                    return urls;
                }
            }
        }
        // Reached when every source came back empty; the result is the last enumeration obtained,
        // which is empty, or null if a business loader returned null.
        return urls;
    }

	@Override
	public String toString() {
		return this.getClass().getName()+",appname=" + this.appName;
	}

}
