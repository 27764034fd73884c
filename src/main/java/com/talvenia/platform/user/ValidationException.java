package com.talvenia.platform.user;

/**
 * A value given to a user or track is not valid.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
