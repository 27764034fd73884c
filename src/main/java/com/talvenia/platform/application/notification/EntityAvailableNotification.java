package com.talvenia.platform.application.notification;

public final class EntityAvailableNotification extends Notification {

	private final boolean isAvailable;

	/**
	 * The isOpen argument is stored as the availability flag, and the timestamp is taken now.
	 */
	public EntityAvailableNotification(String entity, boolean isOpen) {
		this(entity, System.currentTimeMillis(), isOpen);
	}

	/**
	 * ts keeps an existing event time instead of the current one.
	 */
	public EntityAvailableNotification(String entity, long ts, boolean isOpen) {
		super(entity, ts);
		isAvailable = isOpen;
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
