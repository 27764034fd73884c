/*
 * Task step that asks the tracker client to remove a track for the given address; the returned
 * boolean becomes the result, and any exception is logged and counted as false.
 */
package test.runners.tasks;

import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class RemoveTrackTest extends BinaryTest {

	private String trackerEmail;

	/**
	 * Defaults expected to true.
	 */
	public RemoveTrackTest(String trackerEmail) {
		this(trackerEmail, true);
	}

	public RemoveTrackTest(String trackerEmail, boolean expected) {
		super(expected);
		this.trackerEmail = trackerEmail;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to remove track : " + trackerEmail);
			boolean removed = TestConnectivity.getTrackerClientInterface().removeTrack(trackerEmail);
			Logger.log("Attempt to remove track: " + trackerEmail + " successful: " + removed);
			success = removed;
		} catch (Exception e) {
			Logger.log("Attempt to remove track: " + trackerEmail + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
