package com.taobao.pandora.api.service.hostinfo;

/**
 * 当前容器类型
 */
public enum HostType {
    /**
     * JBoss容器
     */
    JBOSS,

    /**
     * Jetty容器
     */
    JETTY,

    /**
     * Tomcat容器
     */
    TOMCAT,

    /**
     * Main容器,本地环境下的main方法运行
     */
    MAIN,

    /**
     * PandoraBoot容器
     */
    PANDORABOOT
}
