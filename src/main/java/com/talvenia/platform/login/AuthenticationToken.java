package com.talvenia.platform.login;

import com.talvenia.platform.user.User;

/**
 * What a successful login hands back: the user, the session id the server gave it and the
 * identifier of the client that logged in.
 */
public final class AuthenticationToken {
	private final User user;
	private final String sessionId;
	private final String clientIdentifier;

	public AuthenticationToken(User user, String sessionId, String clientIdentifier) {
		this.user = user;
		this.sessionId = sessionId;
		this.clientIdentifier = clientIdentifier;
	}

	public final User getUser() {
		return user;
	}

	public final String getSessionId() {
		return sessionId;
	}

	@Override
	public String toString() {
		return "AuthenticationToken [user=" + user + ", sessionId=" + sessionId + ", clientIdentifier=" + clientIdentifier + "]";
	}
}
