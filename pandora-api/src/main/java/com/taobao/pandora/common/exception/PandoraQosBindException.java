/*
 * Exception type whose four constructors pass an optional message and cause unchanged to the
 * superclass.
 */
package com.taobao.pandora.common.exception;

/**
 * Extends Exception directly rather than PandoraException, so it is a checked exception that
 * callers must catch or declare.
 */
public class PandoraQosBindException extends Exception{
	private static final long serialVersionUID = 715120524671862743L;
	public PandoraQosBindException(){}
	public PandoraQosBindException(String message){ super(message);}
	public PandoraQosBindException(Throwable cause){ super(cause);}
	public PandoraQosBindException(String message, Throwable cause){ super(message, cause);}
}
