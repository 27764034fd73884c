package com.talvenia.platform.client.actions;

/**
 * An Action that asks the server to answer with a Pong of the same index.
 */
public final class Ping extends AbstractAction 
{
	private final int index;

	public Ping(final int index)
	{
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public String toString() 
	{
		return "Ping [index=" + index + "]";
	}

	@Override
	public Type getActionType() 
	{
		return Type.PING;
	}
}
