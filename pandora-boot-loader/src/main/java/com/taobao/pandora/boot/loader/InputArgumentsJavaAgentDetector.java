/*
 * Reads the JVM's input arguments once, at construction, and keeps the absolute path of each
 * -javaagent jar. isJavaAgentJar then says whether a file URL points at one of them.
 */
package com.taobao.pandora.boot.loader;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the agent jars of the JVM's "-javaagent:" input arguments.
 */
public class InputArgumentsJavaAgentDetector implements JavaAgentDetector {

    private static final String JAVA_AGENT_PREFIX = "-javaagent:";

    private final Set<String> javaAgentJars = new HashSet<String>();

    public InputArgumentsJavaAgentDetector() {
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (argument.startsWith(JAVA_AGENT_PREFIX)) {
                String path = argument.substring(JAVA_AGENT_PREFIX.length());
                // "-javaagent:agent.jar=options" names the jar before '='
                int index = path.indexOf('=');
                // For example, -javaagent:lib/agent.jar=debug stores lib/agent.jar resolved
                // against the working directory.
                this.javaAgentJars.add(new File(index >= 0 ? path.substring(0, index) : path).getAbsolutePath());
            }
        }
    }

    @Override
    public boolean isJavaAgentJar(URL url) {
        try {
            // Only file URLs can match, by exact absolute path. A URL that cannot be turned into a
            // file path gives false.
            return "file".equals(url.getProtocol()) && this.javaAgentJars.contains(new File(url.toURI()).getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
    }
}
