/*
 * Records whether an entity became available or unavailable, with a millisecond timestamp held by
 * Notification; its type is ENTITY_AVAILABLE, for which the notification packer writes no extra
 * fields.
 */
package com.talvenia.platform.application.notification;

public final class EntityAvailableNotification extends Notification {

	private final boolean isAvailable;

	/**
	 * The timestamp is taken now.
	 */
	public EntityAvailableNotification(String entity, boolean isAvailable) {
		this(entity, System.currentTimeMillis(), isAvailable);
	}

	/**
	 * Takes an explicit timestamp, such as one read back from stored or received data, instead of
	 * the current time.
	 */
	public EntityAvailableNotification(String entity, long ts, boolean isAvailable) {
		super(entity, ts);
		this.isAvailable = isAvailable;
	}

	@Override
	public final Type getNotificationType() {
		return Type.ENTITY_AVAILABLE;
	}

	@Override
	public String toString() {
		return "EntityAvailableNotification [entity=" + super.getEntityId() + ", isAvailable=" + isAvailable
			+ ", timeStamp=" + getTimeStamp() + "]";
	}

	public final boolean isAvailable() {
		return isAvailable;
	}

}
