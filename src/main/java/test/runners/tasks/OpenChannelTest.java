/*
 * Task step that opens a channel by name; success means only that openChannel returned without
 * throwing.
 */
package test.runners.tasks;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class OpenChannelTest extends BinaryTest {

	private String channelName;

	public OpenChannelTest(String channelName) {
		this(channelName, true);
	}

	public OpenChannelTest(String channelName, boolean expected) {
		super(expected);
		this.channelName = channelName;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to open channel : " + channelName);
			Channel c = TestConnectivity.getClientInterface().openChannel(channelName);
			Logger.log("Attempt to open channel: " + channelName + " successful: " + c);
			// The returned Channel is logged but not examined, so a null result still counts as
			// success.
			success = true;
		} catch (Exception e) {
			Logger.log("Attempt to open channel: " + channelName + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
