/*
 * Directed ping from the entity in getEntityId to the one in getToEntity, used to check
 * connectivity to the remote entity; its type is PING, and the packer writes the target after the
 * sender.
 */
package com.talvenia.platform.application.notification;

/**
 * Ping event. This is used to check connectivity to a remote entity.
 * 
 * 
 */
public class PingNotification extends DirectedNotification {

    public PingNotification(String fromEntity, String toEntity) {
	super(fromEntity, toEntity);
    }

    public PingNotification(String fromEntity, String toEntity, long ts) {
	super(fromEntity, toEntity, ts);
    }

    @Override
    public Type getNotificationType() {
	return Type.PING;
    }

    @Override
    public String toString() {
	return "PingNotification [to=" + getToEntity() + ", from=" + getEntityId() + ", getTimeStamp()="
		+ getTimeStamp() + "]";
    }

}
