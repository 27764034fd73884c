/*
 * Runs a subscribe test in three phases: start, subscribe and end. It loads properties, connects a
 * TrackerClientInterface and registers itself with TestConnectivity. Each phase runs its test list
 * on a TestExecutor thread. The static tci and doneSignal are the state shared with the executors.
 * Each phase gets a new latch before its thread starts, and main blocks until that latch opens, so
 * phases run strictly in order. After the last phase main waits one second and closes
 * ServerConnectivity.
 */
package test.runners;

import com.talvenia.platform.Application;
import com.talvenia.platform.application.notification.Notification;
import com.talvenia.platform.application.notification.NotificationListener;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.client.comms.ClientConnectionListener;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.client.comms.application.tracker.TrackerClientInterface;
import com.talvenia.platform.login.LoginManager;
import com.talvenia.platform.utils.FileUtils;
import com.talvenia.platform.utils.log.Logger;
import com.talvenia.platform.utils.text.BasicDecimalFormatter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class SubscribeTestRunner implements ConnectivityProvider {

	/**
	 * Static so that the instance getters reached through TestConnectivity return the connection
	 * built in main; null before it connects.
	 */
	private static TrackerClientInterface tci;
	/**
	 * Current phase's latch, replaced per phase and read by executors after their tests.
	 */
	private static CountDownLatch doneSignal;

	public static void main(final String args[]) {
		Logger.debug("Subscribe Test Runner Starting ...");

		// A failed config load ends the run.
		try {
			// Application and ServerConnectivity are both initialised from this file before the
			// first client is constructed.
			File f = FileUtils.load("config/publish_test.props", true);
			Properties props = new Properties();
			try (InputStream input = new BufferedInputStream(new FileInputStream(f))) {
				props.load(input);
			}
			Application.init(props);
			ServerConnectivity.init(props);
		} catch (IOException e) {
			Logger.error(e);
			throw new RuntimeException(e);
		}
		SubscribeTestRunner runner = new SubscribeTestRunner();
		// Loops until a client reports connected, rebuilding immediately after a logged exception
		// or after a client that is not yet connected.
		while ((tci == null) || (!tci.isConnected())) {
			try {
				tci = new TrackerClientInterface();
				// Executors find the latch through this provider, so it is set before any executor
				// is started.
				TestConnectivity.provider = runner;
			} catch (IOException e) {
				Logger.error(e);
			} catch (InterruptedException e) {
				Logger.error(e);
			} catch (RemoteException e) {
				Logger.error(e);
			}
		}
		try {
			tci.addClientConnectionListener(new MyChannelListener());
			tci.addNotificationListener(new MyNotificationListener());

			List<TestExecutor> tasks = new LinkedList<TestExecutor>();
			tasks.add(new TestExecutor(TestScript.getStartSubscribeTest()));

			// Count one per executor, assigned before start; with one executor its single
			// countDown opens the latch and main moves on.
			doneSignal = new CountDownLatch(tasks.size());
			for (TestExecutor t : tasks) {
				t.start();
			}
			doneSignal.await();
			// Cleared so the next phase neither restarts the finished thread, which throws
			// IllegalThreadStateException, nor counts it in the next latch.
			tasks.clear();
			Thread.sleep(1000);

			tasks.add(new TestExecutor(TestScript.getSubscribeTest()));

			doneSignal = new CountDownLatch(tasks.size());
			for (TestExecutor t : tasks) {
				t.start();
			}
			doneSignal.await();
			tasks.clear();

			tasks.add(new TestExecutor(TestScript.getEndSubscribeTest()));

			doneSignal = new CountDownLatch(tasks.size());
			for (TestExecutor t : tasks) {
				t.start();
			}
			doneSignal.await();
			// Lets the daemon executor finish logging before the connection closes and main
			// returns.
			Thread.sleep(1000);
			ServerConnectivity.close();
		} catch (Exception e) {
			// Any phase failure or interruption is logged, and the finished message still prints.
			Logger.error(e);
		}
		Logger.debug("Testing Subscriptions - finished");
	}

	/**
	 * All three client views are the same tci, null before the connect loop succeeds.
	 */
	@Override
	public ClientInterface getClientInterface() {
		return tci;
	}

	@Override
	public LoginManager getLoginManager() {
		return tci;
	}

	@Override
	public TrackerClientInterface getTrackerClientInterface() {
		return tci;
	}

	@Override
	public CountDownLatch getDoneSignal() {
		return doneSignal;
	}

	/**
	 * Added to tci only as a connection listener; the channel callbacks do no more than log.
	 */
	private static class MyChannelListener implements ChannelListener, ClientConnectionListener {
		private ChannelDescriptor descriptor;
		private BasicDecimalFormatter formatter = new BasicDecimalFormatter();

		private boolean unexpectedDisconnect = false;

		@Override
		public void onData(final Channel channel, final List<Number> data) {
			// Formats just the first value at the descriptor's precision, and only when a
			// descriptor is set; an empty list throws at get(0).
			if (descriptor != null) {
				String value = formatter.format(data.get(0), this.descriptor.getPrecision());
				Logger.debug("onData: " + value);
			}
		}

		@Override
		public void onFormattedData(final Channel channel, final List<String> data) {
		}

		@Override
		public void onChannelStateChange(final boolean enabled) {
			Logger.debug("Channel state enabled: " + enabled);
		}

		@Override
		public void onConnectionStateChange(final boolean connected) {
			Logger.debug("Connection state enabled: " + connected);
			// Marks a disconnect as unexpected only while a descriptor is set; the next connect
			// logs the reconnect and clears the mark.
			if (!connected && this.descriptor != null) {
				unexpectedDisconnect = true;
			} else if (connected && unexpectedDisconnect) {
				Logger.debug("Successful reconnect!");
				unexpectedDisconnect = false;
			}
		}
	}

	private static class MyNotificationListener implements NotificationListener {

		@Override
		public void onNotification(final Notification notification) {
			Logger.log("Notification received: " + notification);
		}

		@Override
		public void onNotifications(final List<Notification> notifications) {
			Logger.log("Notifications received: " + notifications);
		}
	}

	/**
	 * Runs its tests in sequence on a daemon thread, meets the phase latch, then logs one combined
	 * verdict.
	 */
	private static class TestExecutor extends Thread {

		/**
		 * Shared by every executor of this runner, so ids run 1, 2, 3 across the three phases.
		 */
		private static AtomicInteger lastId = new AtomicInteger();

		private final List<BinaryTest> tests;

		private int id = lastId.incrementAndGet();

		private TestExecutor(final List<BinaryTest> tests) {
			super.setName("TestExecutorThread:" + this.id);
			super.setDaemon(true);
			this.tests = tests;
		}

		@Override
		public void run() {
			for (BinaryTest test : this.tests) {
				test.run();
			}
			// Counts down and then waits for the rest of the batch, so results are logged only
			// after every executor in it has run its tests.
			// Read once, so a next batch's latch assigned after the count down is not awaited.
			CountDownLatch signal = TestConnectivity.getDoneSignal();
			signal.countDown();
			// If this wait is interrupted, the exception is dropped and the verdict is still
			// computed.
			try {
				signal.await();
			} catch (InterruptedException e) {
			}
			// True only if each test's success equals its expectedResult; after a mismatch later
			// tests are skipped. Example: false/false then true/true gives true, because a test
			// expected to fail passes when it fails.
			boolean success = true;
			for (BinaryTest test : this.tests) {
				if (success) {
					success = (test.success == test.expectedResult);
				} else {
					success = false;
				}
			}

			// Produces lines such as 2:FINAL RESULT: true.
			Logger.log(this.id + ":FINAL RESULT: " + success);
		}
	}
}
