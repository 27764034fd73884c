/*
 * Task step that asks the tracker client to add a track for the given address and uses the
 * returned boolean as its result; any exception is logged and becomes false.
 */
package test.runners.tasks;

import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class AddTrackTest extends BinaryTest {

	private String trackerEmail;

	public AddTrackTest(String trackerEmail) {
		this(trackerEmail, true);
	}

	/**
	 * expected goes to BinaryTest; the one-argument constructor passes true.
	 */
	public AddTrackTest(String trackerEmail, boolean expected) {
		super(expected);
		this.trackerEmail = trackerEmail;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to add track : " + trackerEmail);
			boolean added = TestConnectivity.getTrackerClientInterface().addTrack(trackerEmail);
			Logger.log("Attempt to add track: " + trackerEmail + " successful: " + added);
			success = added;
		} catch (Exception e) {
			Logger.log("Attempt to add track: " + trackerEmail + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
