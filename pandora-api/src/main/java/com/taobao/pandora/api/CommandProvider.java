package com.taobao.pandora.api;

import com.taobao.pandora.common.domain.ModuleStatus;

/**
 * 命令提供者，提供模块的帮助信息及状态
 * 
 */
public interface CommandProvider {

    /**
     * 返回模块的状态
     */
    ModuleStatus _status();

    /**
     * 获取模块的帮助信息
     *
     * @return
     */
    String getHelp();

    /**
     * 获取模块的帮助信息，比getHelp多了一个appname的参数
     *
     * @param appname
     * @return
     */
    @Deprecated
    String getHelp(String appname);
    
}
