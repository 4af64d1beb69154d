/*
 * Holds string keys and integer status codes as public compile-time constants, so callers share
 * one value for each response field and status.
 */
package com.taobao.pandora.pandolet.service;

public class PandoletConstants {

    public static final String RESPONSE = "response";

    public static final String RESPONSE_SUCCESS = "success";

    public static final String RESPONSE_EXCEPTION = "exception";

    /**
     * The three codes reuse the HTTP status numbers 200, 400 and 404.
     */
    public static final int    RESPONSE_SUCCESS_CODE          = 200;

    public static final int    RESPONSE_EXEC_ERROR_CODE       = 400;

    public static final int    RESPONSE_NOT_FOUND_ERROR_CODE  = 404;
}
