package com.taobao.pandora.pandolet.domain;

import java.util.Iterator;

/**
 * Pandolet执行请求接口
 */
public interface PandoletRequest {

    /**
     * 获得指定的请求参数值
     * 
     * @param name 请求参数名
     * @return 请求参数值. 当请求参数不存在时，返回null.
     */
    Object getRequestParameter(String name);

    /**
     * 获得所有的请求参数的名字
     * 
     * @return Request中的所有参数的名字
     */
    Iterator<String> getRequestParameterNames();

    /**
     * 获得要执行的Pandolet中的方法名字
     * 
     * @return Pandolet中要执行的方法名字
     */
    String getCallee();
}
