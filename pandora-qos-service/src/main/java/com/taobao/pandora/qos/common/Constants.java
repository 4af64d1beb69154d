package com.taobao.pandora.qos.common;

/**
 * Qos模块中涉及到的所有常量
 *
 */
public interface Constants {

    /**
     * 默认模块名称
     */
    public static final String DEFAULT_MODULE_NAME = "pandora-qos-service";

    /**
     * 默认模块名称对外展示名称
     */
    public static final String DEFAULT_MODULE_NAME_DISPLAY = "pandora";

    /**
     * 默认端口
     */
    public static final int DEFAULT_PORT = 12201;

    /**
     * 端口系统属性default key
     */
    public static final String PROPERTY_PORT = "pandora.qos.port";

    /**
     * 换行字符
     */
    public static final String BR_STR = "\r\n";

    /**
     * 代理协议前缀
     */
    public static final String FORWARD = "forward://";

    /**
     * 关闭连接
     */
    public static final String CLOSE = "close!";

    /**
     * pandora-web地址, 研发日常
     */
    public static final String PANDORA_WEB_DOMAIN_OPS = "http://web.example:9999/pandora-web/";

    /**
     * pandora-web地址对应系统属性key
     */
    public static final String PANDORA_WEB_DOMAIN = "pandora.web.domain";

    /**
     * 接受外部IP访问，true或false
     */
    public static final String ACCEPT_FOREIGN_IP = "pandora.accept.foreign.ip";

    /**
     * Qos模块日志级别对应系统属性key
     */
    public static final String PANODRA_QOS_LOG_LEVEL = "pandora.qos.log.level";

}
