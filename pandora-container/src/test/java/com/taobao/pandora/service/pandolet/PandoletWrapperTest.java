/*
 * Checks that PandoletWrapper.destroy leaves the calling thread's context class loader as it was,
 * after init failed because the pandolet class name cannot be loaded through the module's loader.
 */
package com.taobao.pandora.service.pandolet;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.domain.PluginModule;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.junit.Test;

public class PandoletWrapperTest {

    @Test
    public void destroyAfterAFailedInitLeavesTheContextClassLoader() throws Exception {
        PluginModule module = new PluginModule();
        module.setName("probe");
        // An empty loader whose parent is the test's loader, where "no.such.Pandolet" is not
        // found.
        module.setClassLoader(new URLClassLoader(new URL[0], getClass().getClassLoader()));
        PandoletWrapper wrapper = new PandoletWrapper(module, "no.such.Pandolet", null, new Properties());
        try {
            wrapper.init(PandoletConfigImpl.NULL);
            fail("a missing class fails init");
        } catch (PandoraException expected) {
        }
        // Taken after the failed init, so the assertion measures only what destroy does.
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        wrapper.destroy();
        assertSame(before, Thread.currentThread().getContextClassLoader());
    }
}
