/*
 * Read-only result of a call: entities by key or as one map, plus a status code and status
 * message.
 */
package com.taobao.pandora.api.service.pandolet;

import java.util.Map;

/**
 * PandoletResponse是pandolet输出结果的对象。每次执行PandoletService都会生成一个新的输出结果对象。
 * 
 */
public interface PandoletResponse {

    public Object getResponseEntity(String key);

    public Map<String, Object> getResponseEntities();

    public int getStatusCode();

    public String getStatusMessage();

}
