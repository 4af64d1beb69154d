/*
 * Exception for business processing errors; every constructor passes its message and cause
 * straight to PandoraException.
 */
package com.taobao.pandora.common.exception;

/**
 * 业务处理异常
 */
public class PandoraBizException extends PandoraException {

	/** serialVersionUID */
	private static final long	serialVersionUID	= 715120524671862743L;

	public PandoraBizException() {
		super();
	}

	public PandoraBizException(String message) {
		super(message);
	}

	public PandoraBizException(Throwable cause) {
		super(cause);
	}

	public PandoraBizException(String message, Throwable cause) {
		super(message, cause);
	}

}
