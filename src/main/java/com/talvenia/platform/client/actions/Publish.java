package com.talvenia.platform.client.actions;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.data.TypedData;

/**
 * Represents the operation of publishing information to a subscribed channel.
 *
 */
public final class Publish extends AbstractAction 
{
	private final Channel channel;
	private final TypedData data;
	/**
	 * Each constructor sets one of data and rawData and leaves the other null.
	 */
	private final byte[] rawData;
	
	public Publish(final Channel channel, final TypedData data)
	{
		this.channel = channel;
		this.data = data;
		this.rawData = null;
	}
	
	/**
	 * Serves to keep the publishing operation agnostic to the ability of being able to de-serialize the payload.
	 *
	 * @param channel	The channel to write to.
	 * @param data		
	 */
	public Publish(final Channel channel, final byte[] data)
	{
		this.channel = channel;
		this.data = null;
		this.rawData = data;
	}
	
	/**
	 * @return the channel
	 */
	public final Channel getChannel() 
	{
		return channel;
	}

	/**
	 * @return the data
	 */
	public final TypedData getData() 
	{
		return data;
	}
	
	/**
	 * @return the rawData
	 */
	public final byte[] getRawData() 
	{	
		return rawData;
	}
	
	public boolean isRaw()
	{
		// A Publish built from a null byte array is not reported as raw.
		return rawData != null && data == null;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Publish [channel=").append(channel);
		sb.append(", data=").append(data);
		// Appends the array's identity string, not the bytes themselves.
		sb.append(", rawData=").append(rawData).append("]");
		
		return sb.toString();
	}

	@Override
	public Type getActionType() 
	{
		return Type.PUBLISH;
	}
	
	/**
	 * Override default because we don't want to wait for publish to finish
	 */
	@Override 
	public boolean isBlocking()
	{
		return false;
	}
}
