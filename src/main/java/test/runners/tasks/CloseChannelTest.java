/*
 * Task step that closes a channel by name and takes the returned boolean as its result, so a close
 * reported as false and a thrown exception both end as false; exceptions are logged.
 */
package test.runners.tasks;

import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class CloseChannelTest extends BinaryTest {

	private String channelName;

	/**
	 * Defaults expected to true.
	 */
	public CloseChannelTest(String channelName) {
		this(channelName, true);
	}

	public CloseChannelTest(String channelName, boolean expected) {
		super(expected);
		this.channelName = channelName;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to close channel : " + channelName);
			boolean closed = TestConnectivity.getClientInterface().closeChannel(channelName);
			Logger.log("Attempt to close channel: " + channelName + " successful: " + closed);
			success = closed;
		} catch (Exception e) {
			Logger.log("Attempt to close channel: " + channelName + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
