/*
 * Declares a registry contract for pandolets keyed by group and name: register a class with its
 * properties, look up one pandolet or all in a group, list groups, and create request and response
 * builders. Only signatures are fixed here; how lookups treat an unknown name is left to
 * implementations.
 */
package com.taobao.pandora.pandolet.service;

import com.taobao.pandora.pandolet.builder.RequestBuilder;
import com.taobao.pandora.pandolet.builder.ResponseBuilder;
import com.taobao.pandora.pandolet.domain.Pandolet;

import java.util.Properties;

public interface PandoletService {

    /**
     * 注册pandolet
     */
    void registerPandolet(String group, Class<?> classname, Properties properties);

    /**
     * 查找Pandolet实现
     * 
     * @param pandoletName pandolet名字
     */
    Pandolet findPandolet(final String group, final String pandoletName);

    /**
     * 查找group下全部的pandolet
     */
    Pandolet[] findPandolets(String group);

    /**
     * 创建request builder
     */
    RequestBuilder createRequestBuilder();

    /**
     * 创建response builder
     */
    ResponseBuilder createResponseBuilder();

    /**
     * 列出全部pandolet组
     */
    String[] listPandoletGroups();
}
