/*
 * Collects host and container facts once, when the class is first used, and serves them through
 * static getters as an unchanging snapshot. The static block pulls versions, package time, project
 * name and host type from the HostInfoService in ContextHolder.context, and the port from the QoS
 * Server, so both must be ready before any getter is first called.
 */
package com.taobao.pandora.qos.plugin.common;

import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.qos.common.IPUtils;
import com.taobao.pandora.qos.server.Server;

import java.util.Date;

public class ServerInfo {

    private static String pandoraVersion;
    private static String sarVersion;
    private static String projectName;
    private static int qosPort;
    private static String localHost;
    private static Date packageTime;
    private static String hostType;

    static {
        HostInfoService hostInfoService = ContextHolder.context.getService(HostInfoService.class);
        pandoraVersion = hostInfoService.getPandoraVersion();
        sarVersion = hostInfoService.getSarVersion();
        packageTime = hostInfoService.getPackageTime();
        projectName = hostInfoService.getProjectName();
        qosPort = Server.getInstance().getPort();
        hostType=hostInfoService.getHostType().name();

        // A null result or any failure from the IP lookup stores a placeholder text instead, so
        // the class still loads without a local address.
        try {
            String localhost = IPUtils.getLocalIP();
            if (localhost == null) {
                localHost = "unknow_ip";
            } else {
                localHost = localhost;
            }
        } catch (Exception e) {
            localHost = "unknow_ip";
        }

    }

    public static String getPandoraVersion() {
        return pandoraVersion;
    }

    public static String getSarVersion() {
        return sarVersion;
    }

    public static String getProjectName() {
        return projectName;
    }

    public static String getLocalHost() {
        return localHost;
    }

    public static int getQosPort() {
        return qosPort;
    }

    public static Date getPackageTime() {
        return packageTime;
    }
    public static String getHostType(){
        return hostType;
    }
}
