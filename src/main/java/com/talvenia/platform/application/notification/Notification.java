package com.talvenia.platform.application.notification;

/**
 * Superclass for various notfication events that are sent in the system. This is currently used:
 * <ul>
 * <li>To send notification to users that appropriate local events have occured.
 * <li>To implement presence protocols.
 * </ul>
 * 
 * 
 */
public abstract class Notification {

	private long timeStamp;
	private final String entityId;

	public Notification(String entity) {
		entityId = entity;
		setTimeStamp((System.currentTimeMillis()));
	}

	/**
	 * The delegated constructor first stamps the current time, then ts overwrites it, so ts always
	 * wins.
	 */
	public Notification(String entity, long ts) {
		this(entity);
		setTimeStamp(ts);
	}

	public final String getEntityId() {
		return entityId;
	}

	public final long getTimeStamp() {
		return timeStamp;
	}

	protected final void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Ordinals are the type byte on the wire and are decoded by index. Reordering or inserting
	 * values changes how stored data decodes, so only append.
	 */
	public enum Type {
		USER_REGISTER, USER_LOGIN, CHANNEL_STATE, PING, ENTITY_AVAILABLE
	};

	public abstract Type getNotificationType();

}
