package com.taobao.pandora.api.service.pandolet;

/**
 * pandolet服务{@link PandoletService} 返回状态码==200表示成功，其他表示执行中出现错误
 * 
 */
public class PandoletConstants {

    /**
     * 结果对象的key
     */
    public static final String RESPONSE = "response";

    /**
     * 成功时的状态信息
     */
    public static final String RESPONSE_SUCCESS = "success";

    /**
     * 错误信息
     */
    public static final String RESPONSE_EXCEPTION = "exception";

    /**
     * 正常返回时，status code
     */
    public static final int RESPONSE_SUCCESS_CODE = 200;

    /**
     * 异常返回时，status code
     */
    public static final int RESPONSE_EXEC_ERROR_CODE = 400;

}
