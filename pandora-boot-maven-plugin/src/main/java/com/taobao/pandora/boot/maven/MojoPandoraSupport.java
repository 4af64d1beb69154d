/*
 * Builds a class loader from the given URLs by running them through auto-configuration and then
 * through a chain of phases that a PandoraClient runs on start(). The phases are added in a set
 * order and share one ChainContext. The method returns the loader that the chain stored there
 * under BIZ_CLASSLOADER.
 */
package com.taobao.pandora.boot.maven;

import com.taobao.pandora.boot.AutoConfigWrapper;
import com.taobao.pandora.boot.loader.jmx.mbean.Health;

import io.pandora.chain.ChainContext;
import io.pandora.chain.Keys;
import io.pandora.chain.phase.JPMSPackagePhase;
import io.pandora.chain.phase.PluginFromClassLoaderPhase;
import io.pandora.chain.phase.ReLaunchBizClassLoaderPhase;
import io.pandora.chain.phase.SarLocationPhase;
import io.pandora.chain.phase.StartPandoraPhase;
import io.pandora.client.PandoraClient;
import io.pandora.loader.util.SarLoaderUtils;

import java.net.URL;

class MojoPandoraSupport {

    public static ClassLoader createClassLoader(URL[] urls) throws Exception{
        urls = AutoConfigWrapper.autoConfig(urls);
        PandoraClient client = new PandoraClient();
        client.addPhase(new ReLaunchBizClassLoaderPhase().with(urls));
        client.addPhase(new SarLocationPhase());
        client.addPhase(new PluginFromClassLoaderPhase());
        client.addPhase(new JPMSPackagePhase());
        client.addPhase(new StartPandoraPhase());
        // Added after the start phase, this step marks the loader stored under BIZ_CLASSLOADER as
        // sar-loaded and registers the Health MBean.
        client.addPhase((ChainContext context) -> {
            ClassLoader classLoader = (ClassLoader) context.get(Keys.BIZ_CLASSLOADER);
            SarLoaderUtils.markSarLoaded(classLoader, true);
            //regist Health MBean
            Health.registMBean();
        });
        client.start();
        // The loader is read from the client context only after start() returns, because the chain
        // sets it while it runs.
        return (ClassLoader)client.getContext().get(Keys.BIZ_CLASSLOADER);
    }
}
