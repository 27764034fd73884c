package com.talvenia.platform.client.actions;

/**
 * An Action representing the operation of adding a track from tracker to trackee.
 *
 */
public final class AddTrack extends AbstractAction
{
	/**
	 * All three fields are set once in the constructor. Null is accepted and shows as "null" in
	 * toString.
	 */
	private final String tracker;
	/** Put down a track on this channel*/
	private final String trackee;
	private final String identifier;
	
	public AddTrack(final String tracker, final String trackee, final String identifier)
	{
		this.tracker = tracker;
		this.trackee = trackee;
		this.identifier = identifier;
	}
	
	public final String getTracker() {
		return tracker;
	}

	public final String getTrackee() {
		return trackee;
	}

	public final String getIdentifier() {
		return identifier;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("AddTrack [tracker=").append(tracker);
		sb.append(", trackee=").append(trackee);
		sb.append(", identifier=").append(identifier).append("]");
		return sb.toString();
	}

	@Override
	public Type getActionType() 
	{
		return Type.ADD_TRACK;
	}
}
