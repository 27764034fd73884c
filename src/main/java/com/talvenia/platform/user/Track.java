/*
 * Records that one user, the tracker, follows another, the trackee, with both held as email
 * addresses. A new link gets a random UUID, while the three-argument constructor rebuilds a stored
 * link with the UUID it already has. Every constructor rejects null or empty strings before
 * assigning fields, and equality looks only at the email pair.
 */
package com.talvenia.platform.user;

import java.util.UUID;

public final class Track {
	private final String uuid;
	private final String tracker;
	private final String trackee;

	/**
	 * Delegates to the email constructor, so a fresh UUID is generated.
	 */
	public Track(User tracker, User trackee) throws ValidationException {
		this(tracker.getEmail(), trackee.getEmail());
	}

	public Track(String trackerEmail, String trackeeEmail) throws ValidationException{
		validateString(trackerEmail);
		validateString(trackeeEmail);
		this.uuid = UUID.randomUUID().toString();
		this.tracker = trackerEmail;
		this.trackee = trackeeEmail;
	}

	/**
	 * Takes the UUID as given; it is only checked to be non-null and non-empty.
	 */
	public Track(String uuid, String tracker, String trackee) throws ValidationException {
		validateString(uuid);
		validateString(tracker);
		validateString(trackee);
		this.uuid = uuid;
		this.tracker = tracker;
		this.trackee = trackee;
	}

	public final String getTracker() {
		return tracker;
	}

	public final String getTrackee() {
		return trackee;
	}

	public final String getUuid() {
		return uuid;
	}

	private void validateString(String string) throws ValidationException {
		if(string==null)
			throw new ValidationException("Value cannot be null!");
		if("".equals(string))
			throw new ValidationException("Value cannot be empty!");
	}

	/**
	 * Hashes only trackee and tracker, matching equals, so two links between the same pair with
	 * different UUIDs are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((trackee == null) ? 0 : trackee.hashCode());
		result = prime * result + ((tracker == null) ? 0 : tracker.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Track other = (Track) obj;
		if (trackee == null) {
			if (other.trackee != null)
				return false;
		} else if (!trackee.equals(other.trackee))
			return false;
		if (tracker == null) {
			if (other.tracker != null)
				return false;
		} else if (!tracker.equals(other.tracker))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Track [uuid=" + uuid + ", tracker=" + tracker + ", trackee="
				+ trackee + "]";
	}
}
