/*
 * Collects named response entities through the inherited name/value chain plus a status code and
 * message, then packs them into a PandoletResponseImpl.
 */
package com.taobao.pandora.service.pandolet;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.service.pandolet.PandoletResponse;
import com.taobao.pandora.api.service.pandolet.ResponseBuilder;
import com.taobao.pandora.common.LoggerInit;

public class PandoletResponseBuilder extends ParametersBuilder<ResponseBuilder, PandoletResponse>
                                                                                                implements
                                                                                                ResponseBuilder {

    private static final Logger log          = LoggerInit.getLogger();

    /**
     * Stays 0 unless status(int) is called; repeated calls keep only the last value.
     */
    private int                 errorCode    = 0;

    /**
     * Stays null unless status(String) is called; it is set independently of the code.
     */
    private String              errorMessage = null;

    @Override
    public PandoletResponse build() {
        // Shares the builder's Parameters object with the response rather than copying it.
        PandoletResponse pandoletResponse = new PandoletResponseImpl(parameters, errorCode,
            errorMessage);
        if (log.isDebugEnabled()) {
            log.debug("Pandora-Pandolet", "create response object: {}", pandoletResponse);
        }
        return pandoletResponse;
    }

    @Override
    public ResponseBuilder status(int statusCode) {
        this.errorCode = statusCode;
        return this;
    }

    @Override
    public ResponseBuilder status(String statusMessage) {
        this.errorMessage = statusMessage;
        return this;
    }
}
