package com.talvenia.platform.application;

/**
 * A plugin could not handle a client request.
 */
public class RequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public RequestException(String message) {
		super(message);
	}
}
