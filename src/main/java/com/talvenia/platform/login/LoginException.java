/*
 * Carries a LoginResponse outcome alongside the usual Throwable message and cause; getMessage,
 * getLocalizedMessage and toString report only that outcome.
 */
package com.talvenia.platform.login;

import com.talvenia.platform.login.LoginManager.LoginResponse;

/**
 * An {@link Exception} containing a {@link LoginResponse response} relating to the cause.
 * 
 */
public class LoginException extends Exception {
	
	private final LoginResponse cause;

	public final LoginResponse getResponse() {
		return this.cause;
	}
	
	public LoginException(LoginResponse cause) {
		super();
		this.cause = cause;
	}

	public LoginException(LoginResponse cause, String detailMessage) {
		super(detailMessage);
		this.cause = cause;
	}

	public LoginException(LoginResponse cause, Throwable throwable) {
		super(throwable);
		this.cause = cause;
	}

	public LoginException(LoginResponse cause, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.cause = cause;
	}

	public LoginException(Exception e) {
		super(e);
		// An exception wrapped without an explicit outcome is reported as UNKNOWN_ERROR.
		this.cause = LoginResponse.UNKNOWN_ERROR;
	}
	
	@Override
	public String getMessage() {
		// Ignores any detail message passed to the constructor; a null outcome makes this throw
		// NullPointerException.
		return cause.toString();
	}
	
	@Override
	public String getLocalizedMessage() {
		return cause.toString();
	}

	@Override
	public String toString() {
		return "LoginException [cause=" + cause + "]";
	}	
	
}
