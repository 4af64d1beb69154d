/*
 * Exception type under PandoraException; each of its four constructors passes its optional message
 * and cause unchanged to PandoraException.
 */
package com.taobao.pandora.common.exception;

public class PandoraSecurityException extends PandoraException {
	private static final long serialVersionUID = 1184165752333788243L;
	public PandoraSecurityException() { super();}
	public PandoraSecurityException(String message) { super(message);}
	public PandoraSecurityException(Throwable cause) { super(cause);}
	public PandoraSecurityException(String message, Throwable cause) { super(message, cause);}
}
