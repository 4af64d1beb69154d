/*
 * Builds a PandoletRequest fluently; call names the service to invoke.
 */
package com.taobao.pandora.api.service.pandolet;

public interface RequestBuilder extends ParametersBuilder<RequestBuilder, PandoletRequest> {

    public RequestBuilder call(String callService);

}
