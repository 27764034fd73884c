/*
 * Task step that detaches a listener from a channel. Its result is true whenever unsubscribe
 * returns, whatever boolean comes back; that boolean is only logged, and only an exception gives
 * false.
 */
package test.runners.tasks;

import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class UnSubscribeChannelTest extends BinaryTest {

	private String channelName;
	private ChannelListener channelListener;

	public UnSubscribeChannelTest(String channelName, ChannelListener channelListener) {
		this(channelName, channelListener, true);
	}

	public UnSubscribeChannelTest(String channelName, ChannelListener channelListener, boolean expected) {
		super(expected);
		this.channelName = channelName;
		this.channelListener = channelListener;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to unsubscribe to channel : " + channelName);
			// Pass the same listener instance used to subscribe, listener first and channel name
			// second.
			boolean unsubscribed = TestConnectivity.getClientInterface().unsubscribe(channelListener, channelName);
			Logger.log("Attempt to unsubscribe to channel: " + channelName + " successful: " + unsubscribed);
			success = true;
		} catch (Exception e) {
			Logger.log("Attempt to unsubscribe to channel: " + channelName + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
