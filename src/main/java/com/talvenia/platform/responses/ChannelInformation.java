/*
 * Reply carrying a Channel and its ChannelDescriptor. ResponseMessagePacker writes the channel and
 * then the descriptor, and reads them back in that order. The request id lives in the base class
 * and is set after construction.
 */
package com.talvenia.platform.responses;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.meta.ChannelDescriptor;

public final class ChannelInformation extends AbstractResponse {

	private final Channel channel;
	private final ChannelDescriptor meta;

	public ChannelInformation(Channel channel, ChannelDescriptor meta) {
		this.channel = channel;
		this.meta = meta;
	}

	public final Channel getChannel() {
		return this.channel;
	}

	public final ChannelDescriptor getMeta() {
		return this.meta;
	}

	@Override
	public String toString() {
		return "ChannelInformation [" + "channel=" + this.channel + " ,channelDescriptor=" + this.meta + ", "
				+ "requestId=" + super.getRequestId() + "]";
	}

	@Override
	public Type getResponseType() {
		return Type.CHANNEL_INFO;
	}

}
