/*
 * Task step that queries a channel's state and succeeds when the returned value is positive, which
 * is logged as an open time read as epoch milliseconds.
 */
package test.runners.tasks;

import com.talvenia.platform.utils.log.Logger;

import java.util.Date;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class CheckChannelTest extends BinaryTest {

	private String channelName;

	public CheckChannelTest(String channelName) {
		this(channelName, true);
	}

	public CheckChannelTest(String channelName, boolean expected) {
		super(expected);
		this.channelName = channelName;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to check channel : " + channelName);
			long state = TestConnectivity.getClientInterface().channelState(channelName);
			Logger.log("Attempt to check channel: " + channelName + " successful: " + ((state > 0) ? "OPEN: " + new Date(state).toString() : "CLOSED"));
			// Zero or negative counts as closed: a state of 0 logs CLOSED and gives false, which
			// is why scripts pass expected false to assert a closed channel; exceptions also give
			// false.
			success = state > 0;
		} catch (Exception e) {
			Logger.log("Attempt to check channel: " + channelName + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
