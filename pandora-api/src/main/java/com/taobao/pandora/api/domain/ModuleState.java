/*
 * Lists the four deployment states that Module.getModuleState reports: undeployed, deploying,
 * deployed or failed.
 */
package com.taobao.pandora.api.domain;

public enum ModuleState {

    /**
     * 卸载状态
     */
    UNDEPLOYED,
    /**
     * 部署中状态
     */
    DEPLOYING,
    /**
     * 已部署状态
     */
    DEPLOYED,
    /**
     * 部署失败状态
     */
    FAILED
}
