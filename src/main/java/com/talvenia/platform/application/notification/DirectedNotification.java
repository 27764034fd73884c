package com.talvenia.platform.application.notification;

/**
 * Superclass for Notifications that have a 'to' and a 'from'.
 * 
 *
 */
public abstract class DirectedNotification extends Notification {

	private final String toEntity;

	/**
	 * The entity id held by Notification is the sender, and toEntity is the addressee.
	 */
	public DirectedNotification(String fromEntity, String toEntity, long ts) {
		super(fromEntity, ts);
		this.toEntity = toEntity;
	}

	/**
	 * Timestamp is the construction time.
	 */
	public DirectedNotification(String fromEntity, String toEntity) {
		super(fromEntity);
		this.toEntity = toEntity;
	}

	public final String getToEntity() {
		return toEntity;
	}

}
