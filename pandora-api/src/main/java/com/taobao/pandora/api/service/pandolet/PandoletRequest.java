/*
 * Read-only view of a call: parameter values by name, an iterator over those names, and the callee
 * name.
 */
package com.taobao.pandora.api.service.pandolet;

import java.util.Iterator;

/**
 * PandoletRequest是PandoletService对象向pandolet发送服务调用时的请求对象。<br>
 * PandoletService会设置所有参数<br>
 * 
 */
public interface PandoletRequest {

    public Object getRequestParameter(String name);

    public Iterator<String> getRequestParameterNames();

    public String getCallee();

}
