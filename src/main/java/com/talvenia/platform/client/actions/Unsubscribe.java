package com.talvenia.platform.client.actions;

/**
 * An action which represents the operation of unsubscribing from a given channel with a given identifier
 *
 */
public final class Unsubscribe extends AbstractAction 
{
	/**
	 * The channel is held by name, unlike Publish, which takes a Channel object.
	 */
	private final String channel;
	private final String identifier;
	
	public Unsubscribe(final String channel, final String identifier)
	{
		this.channel = channel;
		this.identifier = identifier;
	}

	public final String getChannel() {
		return channel;
	}

	public final String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Null fields show as "null" in the output.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Unsubscribe [channel=").append(channel);
		sb.append(", identifier=").append(identifier).append("]");
		return sb.toString();
	}

	@Override
	public Type getActionType() 
	{
		return Type.UNSUBSCRIBE;
	}

}
