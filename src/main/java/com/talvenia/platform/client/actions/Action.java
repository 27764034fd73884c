package com.talvenia.platform.client.actions;

/**
 * Represents one action which the client can perform.
 *
 */
public interface Action 
{
	/**
	 * Request declares its own Type enum, so inside Request and its subclasses this one must be
	 * written Action.Type.
	 */
	public enum Type
	{
		LOGIN,
		LOGOUT,
		PING,
		REQUEST,
		SUBSCRIBE,
		UNSUBSCRIBE,
		PUBLISH,
		REGISTER,
		UNREGISTER,
		ADD_TRACK,
		REMOVE_TRACK
	}

	/*
	 * The type of this Action
	 */
	public Type getActionType();
	/**
	 * @return  Should this be performed using a blocking call or not?
	 */
	public boolean isBlocking();
	public void setRequestId(final int requestID);
	public int getRequestId();
}
