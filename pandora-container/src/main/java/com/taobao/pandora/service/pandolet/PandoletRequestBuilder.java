/*
 * Collects named request parameters through the inherited name/value chain plus an optional
 * callee, then packs both into a PandoletRequestImpl.
 */
package com.taobao.pandora.service.pandolet;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.service.pandolet.PandoletRequest;
import com.taobao.pandora.api.service.pandolet.RequestBuilder;
import com.taobao.pandora.common.LoggerInit;

public class PandoletRequestBuilder extends ParametersBuilder<RequestBuilder, PandoletRequest>
                                                                                              implements
                                                                                              RequestBuilder {

    private static final Logger log    = LoggerInit.getLogger();

    /**
     * Stays null unless call() is used; build() passes it through unchanged.
     */
    private String              callee = null;

    @Override
    public PandoletRequest build() {
        // The builder's own Parameters object is handed over, so values added after build() also
        // appear in the request already returned.
        PandoletRequest pandoletRequest = new PandoletRequestImpl(parameters, callee);
        if (log.isDebugEnabled()) {
            log.debug("Pandora-Pandolet", "create request object: {}", pandoletRequest);
        }
        return pandoletRequest;
    }

    @Override
    public RequestBuilder call(String callee) {
        this.callee = callee;
        return this;
    }
}
