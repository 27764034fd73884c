package com.talvenia.platform.application.notification;

/**
 * Registration change notification. This is called when a local entity registers or unregisters with the remote end.
 * 
 * 
 */
public final class RegisterStateNotification extends Notification {

	private final boolean isRegistered;

	/**
	 * Timestamp is taken now.
	 */
	public RegisterStateNotification(String entity, boolean isRegistered) {
		this(entity, System.currentTimeMillis(), isRegistered);
	}

	/**
	 * ts is the original event time, as supplied when decoding.
	 */
	public RegisterStateNotification(String entity, long ts, boolean isRegistered) {
		super(entity, ts);
		this.isRegistered = isRegistered;
	}

	public final boolean isRegistered() {
		return isRegistered;
	}

	/**
	 * USER_REGISTER fixes the encoded layout: one boolean between the entity id and the timestamp.
	 */
	@Override
	public final Type getNotificationType() {
		return Type.USER_REGISTER;
	}

	@Override
	public String toString() {
		return "RegisterStateNotification [isRegistered=" + isRegistered + ", entity=" + getEntityId() + ", timeStamp="
			+ getTimeStamp() + "]";
	}

}
