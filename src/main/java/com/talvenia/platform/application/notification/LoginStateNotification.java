/*
 * Signals that an entity logged in or out, with type USER_LOGIN. The two-argument constructor
 * stamps the current time, while the three-argument one keeps a supplied timestamp, which the
 * packer uses when rebuilding a decoded notification.
 */
package com.talvenia.platform.application.notification;

public final class LoginStateNotification extends Notification {

	private final boolean isLoggedIn;

	public LoginStateNotification(String entity, boolean isLoggedIn) {
		this(entity, System.currentTimeMillis(), isLoggedIn);
	}

	public LoginStateNotification(String entity, long ts, boolean isLoggedIn) {
		super(entity, ts);
		this.isLoggedIn = isLoggedIn;
	}

	public final boolean isLoggedIn() {
		return isLoggedIn;
	}

	@Override
	public Type getNotificationType() {
		return Type.USER_LOGIN;
	}

	@Override
	public String toString() {
		return "LoginStateNotification [isLoggedIn=" + isLoggedIn + ", entity=" + getEntityId() + ", timeStamp="
			+ getTimeStamp() + "]";
	}
}
