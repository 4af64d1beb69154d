/*
 * Registers pandolets by name with Properties configuration, finds them by name and optionally a
 * called service, and creates builders for requests and responses.
 */
package com.taobao.pandora.api.service.pandolet;

import com.taobao.pandora.common.exception.PandoraException;

import java.util.Properties;

public interface PandoletService {

    public void registerPandolet(String pandoletName, Properties pandoletConfig) throws PandoraException;

    public Pandolet findPandolet(String pandoletName, String callService);

    public Pandolet[] findPandolets(String pandoletName);

    public RequestBuilder createRequestBuilder();

    public ResponseBuilder createResponseBuilder();

}
