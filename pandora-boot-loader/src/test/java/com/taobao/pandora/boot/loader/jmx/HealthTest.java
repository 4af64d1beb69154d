/*
 * Exercises the Health MBean through the platform MBean server. Registering it twice is harmless,
 * and preload answers "starting" and then "success" after startup. await blocks a thread until
 * shutdown releases it.
 */
package com.taobao.pandora.boot.loader.jmx;

import com.taobao.pandora.boot.loader.jmx.mbean.Health;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HealthTest {

    @Test
    public void preloadSucceedsAfterStartupAndAwaitEndsOnShutdown() throws Exception {
        Health.registMBean();
        // The second call finds the name already registered and keeps the first MBean instead of
        // throwing.
        Health.registMBean();
        final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        final ObjectName name = new ObjectName(Health.OBJECT_NAME);
        assertEquals("starting", server.invoke(name, "preload", null, null));
        server.invoke(name, "startup", null, null);
        assertEquals("success", server.invoke(name, "preload", null, null));

        Thread waiter = new Thread(new Runnable() {
            public void run() {
                try {
                    server.invoke(name, "await", null, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        waiter.start();
        // The 300 ms give await time to block; the thread still being alive shows it waits on the
        // latch.
        waiter.join(300);
        assertTrue("await returned before shutdown", waiter.isAlive());
        assertEquals(Boolean.TRUE, server.invoke(name, "shutdown", null, null));
        // Up to 5 s, which covers the half-second pause await takes after the latch opens.
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
