/*
 * Pairs a channel with one typed data value. Both references are final and set only by the
 * constructor, and toString prints both.
 */
package com.talvenia.platform.channel;

import com.talvenia.platform.data.TypedData;

/**
 * One data sample of one channel.
 */
public final class ChannelData {
	private final Channel channel;
	private final TypedData data;

	public ChannelData(Channel channel, TypedData data) {
		this.channel = channel;
		this.data = data;
	}

	public final Channel getChannel() {
		return channel;
	}

	public final TypedData getData() {
		return data;
	}

	@Override
	public String toString() {
		return "ChannelData [channel=" + channel + ", data=" + data + "]";
	}
}
