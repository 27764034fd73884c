/*
 * Builds the ordered step lists that a runner executes as test scripts: each static factory
 * returns a new LinkedList of BinaryTest steps, with fixed Pause steps in milliseconds between
 * server actions. Publish scripts log in the publisher, open its channel, publish and close it.
 * Subscribe scripts log in other accounts, check that channel and subscribe the shared
 * testChannelListener. CheckSubscriberTest then reads that listener's counter, so the same
 * listener instance has to flow through subscribe, check and unsubscribe.
 */
package test.runners;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.utils.log.Logger;

import java.util.LinkedList;
import java.util.List;

import test.runners.tasks.CheckChannelTest;
import test.runners.tasks.CheckSubscriberTest;
import test.runners.tasks.CloseChannelTest;
import test.runners.tasks.LoginTest;
import test.runners.tasks.LogoutTest;
import test.runners.tasks.OpenChannelTest;
import test.runners.tasks.Pause;
import test.runners.tasks.PublishTest;
import test.runners.tasks.RegisterTest;
import test.runners.tasks.SubscribeChannelTest;
import test.runners.tasks.UnRegisterTest;
import test.runners.tasks.UnSubscribeChannelTest;
import test.runners.tasks.WaitForNotificationTest;

public class TestScript {

	/**
	 * Number of publish steps in getPublishTest; each is preceded by a one second Pause, so that
	 * script sleeps for at least PUBLISH_COUNT seconds plus its final pause.
	 */
	private static final int PUBLISH_COUNT = 100;

	/**
	 * Registers, waits three seconds, then unregisters with the same address and password, undoing
	 * the registration within the script.
	 */
	public static List<BinaryTest> getRegisterTest() {
		List<BinaryTest> registerTest = new LinkedList<BinaryTest>();
		registerTest.add(new RegisterTest("info@company.example", "info", "Mr Info"));
		registerTest.add(new Pause(3000));
		registerTest.add(new UnRegisterTest("info@company.example", "info"));
		return registerTest;
	}

	public static List<BinaryTest> getDuplicateRegisterTest() {
		List<BinaryTest> registerTest = new LinkedList<BinaryTest>();
		registerTest.add(new RegisterTest("old_test@company.example", "info", "Mr Info"));
		registerTest.add(new Pause(3000));
		// The repeat registration of the same address is built with expected set to false, while
		// the first registration uses the default true.
		registerTest.add(new RegisterTest("old_test@company.example", "info", "Mr Info", false));
		registerTest.add(new Pause(3000));
		registerTest.add(new UnRegisterTest("old_test@company.example", "info"));
		return registerTest;
	}

	public static List<BinaryTest> getRegisterAndLoginTest() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new RegisterTest("wibble@company.example", "info", "Mr Info"));
		tests.add(new Pause(3000));
		tests.add(new LoginTest("wibble@company.example", "info", "P5KPremium"));
		tests.add(new Pause(3000));
		tests.add(new LogoutTest("wibble@company.example"));
		tests.add(new Pause(3000));
		tests.add(new UnRegisterTest("wibble@company.example", "info"));
		return tests;
	}

	public static List<BinaryTest> getRegisterLoginAndTerminateTest() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new RegisterTest("arse@company.example", "info", "Mr Info"));
		tests.add(new Pause(3000));
		// First login uses a password other than the registered one and is marked expected false;
		// the second uses the registered password before logout and unregister.
		tests.add(new LoginTest("arse@company.example", "moo", "P5KPremium", false));
		tests.add(new Pause(3000));
		tests.add(new LoginTest("arse@company.example", "info", "P5KPremium"));
		tests.add(new Pause(3000));
		tests.add(new LogoutTest("arse@company.example"));
		tests.add(new Pause(3000));
		tests.add(new UnRegisterTest("arse@company.example", "info"));
		return tests;
	}

	public static List<BinaryTest> getStartPublishTest() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new LoginTest("publisher@mail.example", "password", "P5KPremium"));
		return tests;
	}

	public static List<BinaryTest> getEndPublishTest() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new LogoutTest("publisher@mail.example"));
		return tests;
	}

	/**
	 * Produces 203 steps for PUBLISH_COUNT 100: the open, then 100 pause-and-publish pairs, then a
	 * final pause and the close.
	 */
	public static List<BinaryTest> getPublishTest() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new OpenChannelTest("tracker:device.loc:publisher@mail.example"));

		for (int i = 0; i < PUBLISH_COUNT; i++) {
			tests.add(new Pause(1000));
			// Passing i gives each sample its own fourth value, e.g. i = 40 yields 400 % 360 = 40.
			tests.add(new PublishTest("tracker:device.loc:publisher@mail.example", i));
		}

		tests.add(new Pause(1000));
		tests.add(new CloseChannelTest("tracker:device.loc:publisher@mail.example"));
		return tests;
	}

	/**
	 * The publisher channel is checked with false here, unlike the true check on it in
	 * getStartSubscribeTestNoBlock, which runs once the publisher has started.
	 */
	public static List<BinaryTest> getStartSubscribeTest() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new LoginTest("subscriber@company.example", "password", "P5KPremium"));
		tests.add(new CheckChannelTest("tracker:device.loc:publisher@mail.example", false));
		return tests;
	}
	
	/**
	 * Logs in a different account from getStartSubscribeTest and expects the publisher channel
	 * check to come out true.
	 */
	public static List<BinaryTest> getStartSubscribeTestNoBlock() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new LoginTest("observer@company.example", "password", "P5KPremium"));
		tests.add(new CheckChannelTest("tracker:device.loc:publisher@mail.example", true));
		return tests;
	}

	public static List<BinaryTest> getEndSubscribeTest() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new LogoutTest("subscriber@company.example"));
		return tests;
	}

	/**
	 * Order matters: subscribe the shared listener, wait 50 seconds, check the channel, block
	 * until a channel-state notification for it arrives, then let CheckSubscriberTest read
	 * onDataCount before unsubscribing the same instance and expecting the channel check to be
	 * false.
	 */
	public static List<BinaryTest> getSubscribeTest() {
		List<BinaryTest> tests = new LinkedList<BinaryTest>();
		tests.add(new CheckChannelTest("tracker:device.loc:publisher@mail.example"));
		tests.add(new SubscribeChannelTest("tracker:device.loc:publisher@mail.example",
				testChannelListener));
		tests.add(new Pause(50000));
		tests.add(new CheckChannelTest("tracker:device.loc:publisher@mail.example"));
		tests.add(new WaitForNotificationTest("tracker:device.loc:publisher@mail.example"));
		tests.add(new CheckSubscriberTest());
		tests.add(new UnSubscribeChannelTest("tracker:device.loc:publisher@mail.example",
				testChannelListener));
		tests.add(new CheckChannelTest("tracker:device.loc:publisher@mail.example", false));
		return tests;
	}

	/**
	 * Single listener shared by the subscribe and unsubscribe steps and read by
	 * CheckSubscriberTest; counts accumulate over every subscription that uses it.
	 */
	public static TestChannelListener testChannelListener = new TestChannelListener();

	public static class TestChannelListener implements ChannelListener {
		/**
		 * Incremented once per onData callback; CheckSubscriberTest passes only when this is above
		 * zero.
		 */
		public int onDataCount = 0;
		/**
		 * Counted but not read by CheckSubscriberTest, so formatted data alone does not make that
		 * check pass.
		 */
		public int onFormattedDataCount = 0;

		@Override
		public void onData(Channel channel, List<Number> data) {
			onDataCount++;
			Logger.log("onData for " + channel.getName() + ": " + data);
		}

		@Override
		public void onFormattedData(Channel channel, List<String> data) {
			onFormattedDataCount++;
			Logger.log("onFormattedData for " + channel.getName() + ": " + data);
		}

		/**
		 * Only logs; a state change touches neither counter.
		 */
		@Override
		public void onChannelStateChange(boolean enabled) {
			Logger.log("Channel state change, enabled: " + enabled);
		}
	}
}
