/*
 * Each constructor and method of this configuration type throws a RuntimeException instead of
 * storing or returning anything, so no bundle repository URI or application ClassLoader is ever
 * held. The exception message names this class and the ClassLoader that actually defined it, says
 * which container should have loaded it, and points to a FAQ page. Instantiation fails first, so
 * none of the accessors below can be reached through a normal `new` call.
 */
package com.taobao.pandora.framework.api.launch;

import java.net.URI;

public class FrameworkConfig {

    /**
     * Always throws, so any code that constructs a config directly fails at this point, before it
     * can call a setter.
     */
    public FrameworkConfig() {
        // The message appends the defining ClassLoader via StringBuilder.append(Object), which
        // writes its toString(), or "null" when the class came from the bootstrap loader.
        throw new RuntimeException(
                new StringBuilder().append(FrameworkConfig.class.getName())
                        .append(" was loaded by ").append(FrameworkConfig.class.getClassLoader())
                        .append(", it should be loaded by Pandora Container. ").append(
                                "Can not load this fake sdk class. please refer to ")
                        .append("http://gitlab.example/middleware-container/pandora-boot/wikis/faq")
                        .append(" for the solution.").toString());
    }

    /**
     * No field backs the repository, so this getter cannot return a URI and raises the same
     * exception as the constructor.
     */
    public URI getBundleRepository() {
        throw new RuntimeException(
                new StringBuilder().append(FrameworkConfig.class.getName())
                        .append(" was loaded by ").append(FrameworkConfig.class.getClassLoader())
                        .append(", it should be loaded by Pandora Container. ").append(
                                "Can not load this fake sdk class. please refer to ")
                        .append("http://gitlab.example/middleware-container/pandora-boot/wikis/faq")
                        .append(" for the solution.").toString());
    }

    /**
     * The repo argument is ignored; the call throws before anything could be recorded.
     */
    public void setBundleRepository(URI repo) {
        throw new RuntimeException(
                new StringBuilder().append(FrameworkConfig.class.getName())
                        .append(" was loaded by ").append(FrameworkConfig.class.getClassLoader())
                        .append(", it should be loaded by Pandora Container. ").append(
                                "Can not load this fake sdk class. please refer to ")
                        .append("http://gitlab.example/middleware-container/pandora-boot/wikis/faq")
                        .append(" for the solution.").toString());
    }

    /**
     * No ClassLoader is kept, so this method throws instead of returning one.
     */
    public ClassLoader getAppClassLoader() {
        throw new RuntimeException(
                new StringBuilder().append(FrameworkConfig.class.getName())
                        .append(" was loaded by ").append(FrameworkConfig.class.getClassLoader())
                        .append(", it should be loaded by Pandora Container. ").append(
                                "Can not load this fake sdk class. please refer to ")
                        .append("http://gitlab.example/middleware-container/pandora-boot/wikis/faq")
                        .append(" for the solution.").toString());
    }

    /**
     * The argument is discarded and the same exception as the other members is raised.
     */
    public void setAppClassLoader(ClassLoader appClassLoader) {
        throw new RuntimeException(new StringBuilder().append(FrameworkConfig.class.getName())
                .append(" was loaded by ").append(FrameworkConfig.class.getClassLoader())
                .append(", it should be loaded by Pandora Container. ").append(
                        "Can not load this fake sdk class. please refer to ").append(
                        "http://gitlab.example/middleware-container/pandora-boot/wikis/faq")
                .append(" for the solution.").toString());
    }
}
