/*
 * Gives a pandolet its name, a Context, and string config values looked up by key.
 */
package com.taobao.pandora.api.service.pandolet;

import com.taobao.pandora.api.service.Context;

/**
 * pandolet-配置信息接口
 * 
 */
public interface PandoletConfig {

    public String getPandoletName();

    public Context getContext();
    
    public String getConfig(String config);

}
