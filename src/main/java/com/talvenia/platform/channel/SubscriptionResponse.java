/*
 * Pairs a Channel and its ChannelDescriptor metadata with a payload given either as raw bytes or
 * as TypedData, depending on the constructor; the other payload field stays null until its setter
 * is called. Equality covers all four fields and compares byte arrays by content.
 */
package com.talvenia.platform.channel;

import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.data.TypedData;

import java.util.Arrays;

/**
 * Wrapper for a subscription response message.
 * 
 */
public final class SubscriptionResponse {

	private Channel channel;
	private TypedData td;
	private final ChannelDescriptor metaData;
	private byte[] data;

	public SubscriptionResponse(Channel channel, byte[] data, ChannelDescriptor metaData) {
		this.channel = channel;
		this.data = data;
		this.metaData = metaData;
	}

	public SubscriptionResponse(Channel channel, TypedData td, ChannelDescriptor metaData) {
		this.channel = channel;
		this.td = td;
		this.metaData = metaData;
	}

	public final ChannelDescriptor getMetaData() {
		return metaData;
	}

	public final Channel getChannel() {
		return channel;
	}

	public final void setChannel(Channel channel) {
		this.channel = channel;
	}

	public final byte[] getData() {
		return data;
	}

	public final TypedData getTypedData() {
		return td;
	}

	public final void setTypedData(TypedData td) {
		this.td = td;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Mixes all four fields with the same null handling as equals and hashes the byte array by
	 * content via Arrays.hashCode, so equal arrays hash alike; since the setters change these
	 * fields, an instance changed while it sits in a hash-based collection can no longer be found
	 * there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((channel == null) ? 0 : channel.hashCode());
		result = prime * result + ((td == null) ? 0 : td.hashCode());
		result = prime * result + ((data == null) ? 0 : Arrays.hashCode(data));
		result = prime * result + ((metaData != null) ? metaData.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SubscriptionResponse other = (SubscriptionResponse) obj;
		if (channel == null) {
			if (other.channel != null) {
				return false;
			}
		} else if (!channel.equals(other.channel)) {
			return false;
		}
		if (td == null) {
			if (other.td != null) {
				return false;
			}
		} else if (!td.equals(other.td)) {
			return false;
		}
		// Arrays.equals compares contents, whereas equals on the array would only match the same
		// instance.
		if (data == null) {
			if (other.data != null) {
				return false;
			}
		} else if (!Arrays.equals(data, other.data)) {
			return false;
		}

		if (metaData == null) {
			if (other.metaData != null) {
				return false;
			}
		} else if (!metaData.equals(other.metaData)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The byte array is concatenated directly, so its identity string appears rather than its
		// contents.
		return "SubscriptionResponse [channel=" + channel + ", raw data=" + data + ", typed data=" + td + ", metaData=" + metaData + "]";
	}

}
