package com.taobao.pandora.exception;

import com.taobao.pandora.common.exception.PandoraException;

/**
 * 描述：此异常用于模块内部逻辑异常使用，区别于云容器整体的 {@link PandoraException}
 *
 *
 */
public class PandoraBizException extends PandoraException {
    
    /**
     * the Serial Version UID
     */
    private static final long serialVersionUID = 715120524671862743L;

    /**
     * constructor
     */
    public PandoraBizException() {
        // All four constructors pass their arguments unchanged to PandoraException, so message and
        // cause behave exactly as there.
        super();
    }

    /**
     * @param message
     */
    public PandoraBizException(String message) {
        super(message);
    }

    /**
     * @param throwable
     */
    public PandoraBizException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @param message
     * @param throwable
     */
    public PandoraBizException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
