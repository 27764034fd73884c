package com.talvenia.platform.responses;

/**
 * The answer to a Ping, carrying its index back.
 */
public final class Pong extends AbstractResponse {
	private final int index;

	public Pong(int index) {
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return "Pong [index=" + index + ", requestId=" + super.getRequestId() + "]";
	}

	@Override
	public Type getResponseType() {
		return Type.PONG;
	}
}
