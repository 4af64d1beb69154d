/*
 * Runs an end-to-end test of the Executor command line against a second JVM. Target registers
 * Health, marks it started, prints its pid and blocks in await. The test then runs Executor in
 * separate JVMs with that pid to preload and shut down the target, and expects the target to exit.
 * Child JVMs reuse this JVM's java binary and class path, with stderr merged into stdout.
 */
package com.taobao.pandora.boot.loader.jmx;

import com.taobao.pandora.boot.loader.jmx.mbean.Health;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ExecutorTest {

    /** The JVM the commands go to: Health started, waiting for shutdown. */
    public static class Target {
        public static void main(String[] args) throws Exception {
            Health.registMBean();
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(Health.OBJECT_NAME);
            server.invoke(name, "startup", null, null);
            // The pid is the part of the runtime name before "@"; this first output line is what
            // the test reads to know which JVM to attach to.
            System.out.println(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
            // Blocks until a shutdown command counts down the latch.
            server.invoke(name, "await", null, null);
            System.exit(0); // as ReLaunchMainLauncher ends once the main returns
        }
    }

    private static ProcessBuilder java(String... args) {
        String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, command, 3, args.length);
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    /**
     * Reads until the child closes its output, so the text returned holds every line Executor
     * printed.
     */
    private static String run(String... args) throws Exception {
        Process process = java(args).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null;) {
            out.append(line).append('\n');
        }
        process.waitFor();
        return out.toString();
    }

    @Test
    public void preloadAndShutdownARunningJvm() throws Exception {
        Process target = java(Target.class.getName()).start();
        try {
            // Reading this line also waits until startup has run, since the pid is printed only
            // after it, so preload meets "success".
            String pid = new BufferedReader(new InputStreamReader(target.getInputStream())).readLine();
            String preload = run("-Dpid=" + pid, "-Dproject.name=demo", Executor.class.getName(), "preload");
            assertTrue(preload, preload.contains("check preload for app demo success"));
            String shutdown = run("-Dpid=" + pid, "-Dproject.name=demo", Executor.class.getName(), "shutdown");
            assertTrue(shutdown, shutdown.contains("shutdown for app demo success"));
            // Bounded wait: after shutdown, await returns and Target calls System.exit.
            assertTrue("target still runs", target.waitFor(10, TimeUnit.SECONDS));
        } finally {
            // Stops the target if an assertion failed before it exited.
            target.destroy();
        }
    }
}
