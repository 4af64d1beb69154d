package com.taobao.pandora.pandolet.domain;

import java.util.Map;

/**
 * Pandolet执行结果响应接口
 */
public interface PandoletResponse {

    /**
     * 获得指定的响应实体
     * 
     * @param name 响应实体名称
     * @return 响应实体内容. 当指定名称的响应实体不存在时，返回null.
     */
    Object getResponseEntity(String name);

    /**
     * 返回所有的响应实体
     * 
     * @return 响应实体的集合
     */
    Map<String, Object> getResponseEntities();

    /**
     * 返回Pandolet要求的Response状态值。通常需要实现该接口的类向外提供。
     * 
     * @return 业务自定义的Pandolet状态值.
     */
    int getStatusCode();

    /**
     * 返回Pandolet要求的业务提示信息。通常需要实现该接口的类向外提供。
     * 
     * 
     * @return 业务自定义的提示信息.
     */
    String getStatusMessage();
}
