package com.taobao.pandora.pandolet.builder;

import com.taobao.pandora.pandolet.domain.PandoletRequest;

/**
 * 用于内部调用的Request的Builder
 */
public interface RequestBuilder extends ParametersBuilder<RequestBuilder, PandoletRequest> {

    /**
     * 方法调用名
     * 
     * @param callee 方法名
     * @return 当前builder对象
     */
    RequestBuilder call(String callee);
}
