/*
 * Lets the test runners hand their shared client and current batch latch to code that reaches them
 * only through the static TestConnectivity accessors.
 */
package test.runners;

import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.application.tracker.TrackerClientInterface;
import com.talvenia.platform.login.LoginManager;

import java.util.concurrent.CountDownLatch;

public interface ConnectivityProvider {
	public LoginManager getLoginManager();

	public ClientInterface getClientInterface();

	public TrackerClientInterface getTrackerClientInterface();

	/**
	 * Returns the latch of the batch in progress; executors count it down once their own tests are
	 * done.
	 */
	public CountDownLatch getDoneSignal();
}
