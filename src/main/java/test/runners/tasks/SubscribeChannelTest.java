/*
 * Task step that subscribes a listener to a channel; success means subscribe returned without
 * throwing, and the SubscriptionResponse is only logged. Whatever instance is registered here must
 * be the same one later handed to UnSubscribeChannelTest to detach it.
 */
package test.runners.tasks;

import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class SubscribeChannelTest extends BinaryTest {

	private String channelName;
	private ChannelListener channelListener;

	public SubscribeChannelTest(String channelName, ChannelListener channelListener) {
		this(channelName, channelListener, true);
	}

	public SubscribeChannelTest(String channelName, ChannelListener channelListener, boolean expected) {
		super(expected);
		this.channelName = channelName;
		this.channelListener = channelListener;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to subscribe to channel : " + channelName);
			// Listener comes first and channel name second, the reverse of the constructor order.
			SubscriptionResponse sr = TestConnectivity.getClientInterface().subscribe(channelListener, channelName);
			Logger.log("Attempt to subscribe to channel: " + channelName + " successful: " + sr);
			success = true;
		} catch (Exception e) {
			Logger.log("Attempt to subscribe to channel: " + channelName + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
