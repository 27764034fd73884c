/*
 * Task step that publishes one four-number sample to a channel, built when the step is
 * constructed; it succeeds unless publish throws.
 */
package test.runners.tasks;

import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.utils.log.Logger;

import java.util.Arrays;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class PublishTest extends BinaryTest {

	/**
	 * Shared by all instances and advanced by 0.0001 in each constructor, so values follow
	 * construction order: the first PublishTest gets 1.282547, the hundredth 1.292447.
	 */
	private static double lng = 1.282547;
	private String channelName;
	private NumericList data;

	public PublishTest(String channelName, int count) {
		this(channelName, count, true);
	}

	public PublishTest(String channelName, int count, boolean expected) {
		super(expected);
		this.channelName = channelName;
		// The fourth value is count times ten wrapped at 360, e.g. count 37 gives 370 % 360 = 10.
		this.data = new NumericList(Arrays.asList(lng, 103.868866, 0.0, (double) (count * 10 % 360)));
		lng += 0.0001;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Attempting to open channel : " + channelName);
			TestConnectivity.getClientInterface().publish(channelName, data);
			Logger.log("Attempt to open channel: " + channelName + " successful");
			success = true;
		} catch (Exception e) {
			Logger.log("Attempt to open channel: " + channelName + " failed");
			success = false;
			Logger.error(e);
		}
		return success;
	}
}
