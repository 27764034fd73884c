/*
 * Carries a Channel and an open or closed flag for an entity, and reports CHANNEL_STATE so that
 * code switching on the type, such as the notification packer, can cast to this class and read
 * both values.
 */
package com.talvenia.platform.application.notification;

import com.talvenia.platform.channel.Channel;

/**
 * Notification that a channel has been opened or closed.
 */
public final class ChannelStateNotification extends Notification {

	private final Channel channel;
	private final boolean isOpen;

	public ChannelStateNotification(String entity, Channel channel, boolean open) {
		// Stamps the notification with the current wall-clock time in milliseconds; the other
		// constructor lets a decoded timestamp be restored.
		this(entity, System.currentTimeMillis(), channel, open);
	}

	public ChannelStateNotification(String entity, long ts, Channel channel, boolean open) {
		super(entity, ts);
		this.channel = channel;
		isOpen = open;
	}

	@Override
	public final Type getNotificationType() {
		return Type.CHANNEL_STATE;
	}

	public final Channel getChannel() {
		return channel;
	}

	@Override
	public String toString() {
		return "ChannelStateNotification [channel=" + channel + ", isOpen=" + isOpen + ", entity=" + getEntityId() + ", timeStamp="
			+ getTimeStamp() + "]";
	}

	public final boolean isOpen() {
		return isOpen;
	}

}
