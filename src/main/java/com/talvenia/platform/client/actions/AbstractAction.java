package com.talvenia.platform.client.actions;

/**
 * Base Action holding the request id; actions are blocking by default.
 */
public abstract class AbstractAction implements Action 
{
	/**
	 * Stays 0 until setRequestId is called.
	 */
	private int requestId;
	
	@Override
	public final int getRequestId() 
	{
		return requestId;
	}

	@Override
	public final void setRequestId(final int requestId) 
	{
		this.requestId = requestId;
	}
	
	/**
	 * Subclasses that must not wait, such as Publish, override this to return false.
	 */
	@Override 
	public boolean isBlocking()
	{
		return true;
	}
}
