/*
 * Unchecked exception for system errors, thrown by AbstractCommandProvider.invoke for an unknown
 * invoker or command; constructors only delegate to RuntimeException.
 */
package com.taobao.pandora.common.exception;

/**
 * 系统运行异常
 * 
 *
 */
public class PandoraRuntimeException extends RuntimeException {

	private static final long	serialVersionUID	= 715120524671862743L;

	public PandoraRuntimeException() {
		super();
	}
	
	public PandoraRuntimeException(String message) {
		super(message);
	}

    /**
     * RuntimeException uses the cause's toString as the message here.
     */
    public PandoraRuntimeException(Throwable cause) {
        super(cause);
    }

	public PandoraRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
