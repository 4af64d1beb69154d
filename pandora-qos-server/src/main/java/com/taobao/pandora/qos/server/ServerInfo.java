/*
 * Reads host and build facts for the QOS server once, when the class loads, and exposes them
 * through static getters. The static block fetches the host-info service from the shared context,
 * so that context must already be set before any getter runs.
 */
package com.taobao.pandora.qos.server;

import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.qos.common.ContextHolder;
import com.taobao.pandora.qos.common.IPUtils;
import com.taobao.pandora.qos.common.QOSConstants;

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
        HostInfoService hostInfoService = (HostInfoService) ContextHolder.context
            .getService(HostInfoService.class);
        pandoraVersion = hostInfoService.getPandoraVersion();
        sarVersion = hostInfoService.getSarVersion();
        packageTime=hostInfoService.getPackageTime();
        projectName = hostInfoService.getProjectName();
        // Integer.getInteger returns DEFAULT_PORT when the system property named by PROPERTY_PORT
        // is unset or not a valid integer.
        qosPort = Integer.getInteger(QOSConstants.PROPERTY_PORT, QOSConstants.DEFAULT_PORT);
        // Only the constant name of the host type is kept, not the value itself.
        hostType=hostInfoService.getHostType().name();
        // A null address and any exception during lookup both yield the placeholder "unknow_ip",
        // so getLocalHost never returns null.
        try{
            String localhost=IPUtils.getLocalIP();
            if (localhost == null) {
                localHost = "unknow_ip";
            } else {
                localHost = localhost;
            }
        }catch(Exception ex){
            localHost="unknow_ip";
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
    
    public static Date getPackageTime(){
        return packageTime;
    }
    
    public static String getHostType(){
        return hostType;
    }
}
