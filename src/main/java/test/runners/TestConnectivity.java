/*
 * Static holder for the active runner. Each getter forwards to provider, so all of them throw
 * NullPointerException until a runner's main assigns it.
 */
package test.runners;

import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.application.tracker.TrackerClientInterface;
import com.talvenia.platform.login.LoginManager;

import java.util.concurrent.CountDownLatch;

public class TestConnectivity {

	/**
	 * Assigned by a runner's main once its client is constructed.
	 */
	public static ConnectivityProvider provider;

	public static LoginManager getLoginManager() {
		return provider.getLoginManager();
	}

	public static CountDownLatch getDoneSignal() {
		return provider.getDoneSignal();
	}

	public static ClientInterface getClientInterface() {
		return provider.getClientInterface();
	}

	public static TrackerClientInterface getTrackerClientInterface() {
		return provider.getTrackerClientInterface();
	}

}
