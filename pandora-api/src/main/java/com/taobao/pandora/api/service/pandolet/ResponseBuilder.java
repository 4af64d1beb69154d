/*
 * Builds a PandoletResponse fluently, with overloads that set a numeric status code or a status
 * message.
 */
package com.taobao.pandora.api.service.pandolet;

public interface ResponseBuilder extends ParametersBuilder<ResponseBuilder, PandoletResponse> {

    public ResponseBuilder status(int statusCode);

    public ResponseBuilder status(String statusMsg);

}
