/*
 * Judges whether a management port is acceptable next to the server port, logging an error when a
 * port is rejected outright.
 */
package com.taobao.pandora.boot.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagementPortUtils {
    private static final Logger logger = LoggerFactory.getLogger(ManagementPortUtils.class);

    public static boolean isSafe(Integer serverPort, Integer managementPort) {
        // 如果是负数，一定是安全的
        if (managementPort != null && managementPort < 0) {
            return true;
        }
        // Ports 7001 and 8080 are refused whatever the server port is, including when it is null.
        if (managementPort != null && (managementPort == 7001 || managementPort == 8080)) {
            logger.error("management port: {}! is not a safe port!", managementPort);
            return false;
        }
        if (serverPort != null) {
            // server.port=0也是可以容忍的
            if (serverPort == 0) {
                return true;
            }
            if (serverPort < 0) {
                return true;
            }
            // With a positive server port, an unset management port counts as unsafe; for example
            // server 9000 with management 9000 is unsafe, while 9000 with 9001 is safe.
            if (managementPort == null) {
                return false;
            }
            if (serverPort.equals(managementPort)) {
                return false;
            }
            return true;
        } else {
            // Here the server port is null, so only the management port decides: null is unsafe,
            // and any value that passed the earlier checks is safe.
            if (serverPort == null) {
                if (managementPort == null) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
