package com.taobao.pandora.pandolet.builder;

import com.taobao.pandora.pandolet.domain.PandoletResponse;

/**
 * 构建PandoletResponse用的Builder
 */
public interface ResponseBuilder extends ParametersBuilder<ResponseBuilder, PandoletResponse> {

    /**
     * Response返回状态码
     * 
     * @param statusCode 状态码
     * @return 当前对象
     */
    ResponseBuilder status(int statusCode);

    /**
     * Response返回状态信息.
     * 
     * for example: response.status(200).status("success")
     * 
     * @param statusMessage 返回状态信息
     * @return 当前对象
     */
    ResponseBuilder status(String statusMessage);
}
