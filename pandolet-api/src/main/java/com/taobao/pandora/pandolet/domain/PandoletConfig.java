package com.taobao.pandora.pandolet.domain;

/**
 * 外部配置类，用于对Pandolet实现进行配置，完成外部信息的输入。
 */
public interface PandoletConfig {

    /**
     * 获得Pandolet名字.
     * 
     * @return Pandolet名字.
     */
    String getPandoletName();

    /**
     * 获得指定的外部配置。
     * 
     * @param name 配置名称
     * @return 外部配置信息
     */
    String getConfig(String name);
}
