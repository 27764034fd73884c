package com.talvenia.platform.responses;

/**
 * Base Response holding the request id it answers.
 */
public abstract class AbstractResponse implements Response {
	/**
	 * Stays 0 until setRequestId is called.
	 */
	private int requestId;

	@Override
	public int getRequestId() {
		return requestId;
	}

	@Override
	public void setRequestId(final int requestId) {
		this.requestId = requestId;
	}
}
