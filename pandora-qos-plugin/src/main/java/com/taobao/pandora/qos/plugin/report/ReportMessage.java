/*
 * Holds the facts for one report: ReportVersionManager fills it from ServerInfo and the deployed
 * modules, and PandoraWebReporter reads each field into a query parameter. Setters store values as
 * given, with no checks.
 */
package com.taobao.pandora.qos.plugin.report;

import java.util.Map;

public class ReportMessage {

    private String localHost;
    private int qosPort;
    private String hostType;
    private String appName;
    private String sar;
    private String pandora;
    private Map<String,String> plugins;

    public String getHostType() {
        return hostType;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }


    public String getSar() {
        return sar;
    }

    public void setSar(String sar) {
        this.sar = sar;
    }

    public String getPandora() {
        return pandora;
    }

    public void setPandora(String pandora) {
        this.pandora = pandora;
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getQosPort() {
        return qosPort;
    }

    public void setQosPort(int qosPort) {
        this.qosPort = qosPort;
    }

    public Map<String, String> getPlugins() {
        return plugins;
    }

    /**
     * The map is kept by reference, not copied, so entries the caller adds after this call still
     * appear in the report.
     */
    public void setPlugins(Map<String, String> plugins) {
        this.plugins = plugins;
    }

    /**
     * Lists every field, with the plug-in map in its own toString form, for logging.
     */
    @Override
    public String toString() {
        return "ReportMessage [localHost=" + localHost + ", hostType=" + hostType + ", qosPort="
                + qosPort + ", appName=" + appName + ", sar=" + sar + ", pandora=" + pandora
                + ", plugins=" + plugins + "]";
    }
    
    
}
