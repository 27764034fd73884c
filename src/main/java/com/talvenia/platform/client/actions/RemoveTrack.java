/*
 * Immutable action holding tracker, trackee and identifier strings for removing a track, reported
 * as REMOVE_TRACK. Each field is set once in the constructor, and nulls are accepted and printed
 * as "null" by toString.
 */
package com.talvenia.platform.client.actions;

/**
 * An Action representing the operation of removing a track from tracker to trackee.
 *
 */
public final class RemoveTrack extends AbstractAction 
{
	private final String tracker;
	private final String trackee;
	private final String identifier;
	
	public RemoveTrack(final String tracker, final String trackee, final String identifier) 
	{
		this.tracker = tracker;
		this.trackee= trackee;
		this.identifier = identifier;
	}

	public final String getTracker() 
	{
		return tracker;
	}

	public final String getTrackee() 
	{
		return trackee;
	}

	public final String getIdentifier()
	{
		return identifier;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("RemoveTrack [tracker=").append(tracker);
		sb.append(", trackee=").append(trackee);
		sb.append(", identifier=").append(identifier).append("]");
		return sb.toString();
	}

	/**
	 * isBlocking is not overridden, so this action keeps the blocking default from AbstractAction.
	 */
	@Override
	public Type getActionType() 
	{
		return Type.REMOVE_TRACK;
	}

}
