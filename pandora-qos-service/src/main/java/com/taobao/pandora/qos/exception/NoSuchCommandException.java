package com.taobao.pandora.qos.exception;

import com.taobao.pandora.common.exception.PandoraRuntimeException;

/**
 * 找不到命令时抛出
 */
public class NoSuchCommandException extends PandoraRuntimeException {

    private static final long serialVersionUID = -2519364419738460245L;

    public NoSuchCommandException(String message) {
        super(message);
    }
}
