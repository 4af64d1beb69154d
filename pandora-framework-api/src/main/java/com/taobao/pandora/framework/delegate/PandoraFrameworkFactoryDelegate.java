/*
 * This FrameworkFactory implementation cannot produce a Framework: both its constructor and
 * newFramework throw a RuntimeException. The message names this class and the ClassLoader that
 * loaded it, the same way as FrameworkConfig, so a failure shows which loader picked up the class.
 */
package com.taobao.pandora.framework.delegate;

import com.taobao.pandora.framework.api.FrameworkException;
import com.taobao.pandora.framework.api.launch.Framework;
import com.taobao.pandora.framework.api.launch.FrameworkConfig;
import com.taobao.pandora.framework.api.launch.FrameworkFactory;

public class PandoraFrameworkFactoryDelegate implements FrameworkFactory {

    /**
     * Although FrameworkException is declared, the body throws an unchecked RuntimeException, so
     * callers that catch only FrameworkException will not intercept this failure.
     */
    public PandoraFrameworkFactoryDelegate() throws FrameworkException {
        throw new RuntimeException(
                new StringBuilder()
                        .append(PandoraFrameworkFactoryDelegate.class.getName())
                        .append(" was loaded by ")
                        .append(PandoraFrameworkFactoryDelegate.class.getClassLoader())
                        .append(", it should be loaded by Pandora Container. ")
                        .append("Can not load this fake sdk class. please refer to ")
                        .append("http://gitlab.example/middleware-container/pandora-boot/wikis/faq")
                        .append(" for the solution.").toString());
    }

    @Override
    public Framework newFramework(FrameworkConfig config) {
        // The config argument is never read and no Framework is returned; every call ends in this
        // exception.
        throw new RuntimeException(
                new StringBuilder()
                        .append(PandoraFrameworkFactoryDelegate.class.getName())
                        .append(" was loaded by ")
                        .append(PandoraFrameworkFactoryDelegate.class.getClassLoader())
                        .append(", it should be loaded by Pandora Container. ")
                        .append("Can not load this fake sdk class. please refer to ")
                        .append("http://gitlab.example/middleware-container/pandora-boot/wikis/faq")
                        .append(" for the solution.").toString());
    }
}
