package com.taobao.pandora.api.service;

/**
 * 是否准备就绪资格服务
 */
public interface Initializer {
    /**
     * 是否准备就绪
     *
     * @return true:准备就绪 false:未就绪
     */
    boolean permitStartup(Context context);
}
