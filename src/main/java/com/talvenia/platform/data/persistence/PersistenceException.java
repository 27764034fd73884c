package com.talvenia.platform.data.persistence;

/**
 * Data could not be stored or read back.
 */
public class PersistenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}
}
