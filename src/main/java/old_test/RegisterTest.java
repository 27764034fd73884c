/*
 * Runs a manual account check from the command line. After the same config loading and websocket
 * connect loop as the other checks, it tries a login with the wrong password and then with the
 * right one. It then adds three tracks through TrackerClientInterface and logs each result. It
 * logs out, tries to unregister with the wrong password and then with the right one, and finally
 * disconnects. The two expected failures are caught locally so that the run can go on; any other
 * failure is logged and skips the remaining steps.
 */
package old_test;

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
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.login.LoginException;
import com.talvenia.platform.login.LoginManager;
import com.talvenia.platform.utils.FileUtils;
import com.talvenia.platform.utils.log.Logger;
import com.talvenia.platform.utils.text.BasicDecimalFormatter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * A little test class for login, adding tracks, logout and unregistering.
 *
 */
public class RegisterTest {
	
	/**
	 * Static so that the retry loop and the account block share one connection; it stays null
	 * until getClientInterface first succeeds.
	 */
	private static ClientInterface ci;
	private static LoginManager loginManager;
	
	public static void main(String[] args) {
		Logger.debug("Testing Server publish...");
		// get cloud config
		try {
			File fp = FileUtils.load("config/publish_test.props",true);
			Properties props = new Properties();
			try (InputStream is = new BufferedInputStream(new FileInputStream(fp))) {
				props.load(is);
			}
			Application.init(props);
			ServerConnectivity.init(props);
		} catch (IOException e) {
			Logger.error(e);
			throw new RuntimeException(e);
		}
		MyChannelListener cl = new MyChannelListener();
		// create websocket instance (blocks until connection made)
		while (ci == null || !ci.isConnected()) {
			// The enclosing loop retries at once, without delay or limit, until the interface
			// reports connected; loginManager is replaced on each pass along with it.
			try {
				ci = ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET);
				loginManager = ServerConnectivity.getRemoteLogin(ServerConnectivity.Type.WEBSOCKET);
			} catch (IOException e) {
				Logger.error(e);
			} catch (InterruptedException e) {
				Logger.error(e);
			}
		}
		try {
			ci.addClientConnectionListener(cl);
			// Notifications pushed during the run, for example after the tracks are added, are
			// logged by this listener.
			ci.addNotificationListener(new MyNotificationListener());
			String userName = "contact@company.example";
			// then log in
			try {
				Logger.log("Attempt to login with wrong password: " + userName);
				loginManager.login(userName, "testpc", "<password-a>");
			} catch (LoginException e) {
				Logger.error(e);
			}
			Logger.log("Attempt to login with right password: " + userName);
			AuthenticationToken token = loginManager.login(userName, "testpc", "<password-b>");
			Logger.log("Token: " + token);
			// Built after the successful login; each addTrack returns a boolean that is logged for
			// its address.
			TrackerClientInterface tci = new TrackerClientInterface();
			boolean result = tci.addTrack("first.person@mail.example");
			Logger.log("Add track (first.person@mail.example) success: " + result);
			result = tci.addTrack("tester@company.example");
			Logger.log("Add track (tester@company.example) success: " + result);
			result = tci.addTrack("second.person@mail.example");
			Logger.log("Add track (second.person@mail.example) success: " + result);
			// Waits 4 s before logging out and 2 s before unregistering; these sleeps are the only
			// spacing between the steps.
			Thread.sleep(4000);
			Logger.log("Logging out");
			loginManager.logout(userName);
			Thread.sleep(2000);
			Logger.log("Unregistering with wrong password");
			try {
				// The wrong-password attempt logs only the exception message, then the correct
				// password is tried.
				loginManager.unregister(userName, "<password-a>");
			} catch (LoginException e) {
				Logger.error(e.getMessage());
			}
			Logger.log("Unregistering with right password");
			// A LoginException here goes to the outer catch and skips the disconnect.
			loginManager.unregister(userName, "<password-b>");
			Logger.log("Signing off");
			ci.disconnect();
		} catch (IOException e) {
			Logger.error(e);
		} catch (InterruptedException e) {
			Logger.error(e);
		} catch (LoginException e) {
		  Logger.error(e);
		} catch (RemoteException e) {
		  Logger.error(e);
		}
		Logger.debug("Testing Tracker CRUD - done");
	}
	
	
	// builds the parameters of an open channel request
	private static HashMap<String,String> getOpenChannelRequest(String channel) {
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("channel_name", channel);
		return data;
	}
	
	// for printing out what comes from the tracker
	private static class MyChannelListener implements ChannelListener, ClientConnectionListener {
		/**
		 * onData logs only while this is non-null, and a disconnect counts as unexpected only
		 * then.
		 */
		private ChannelDescriptor descriptor;
		private BasicDecimalFormatter formatter = new BasicDecimalFormatter();
		
		private boolean unexpectedDisconnect = false;

		@Override
		public void onData(Channel channel, List<Number> data) {
			if (descriptor != null) {
				// Only the first value is formatted, at the channel's precision; any precision
				// other than 1 or 2 prints a whole number.
				String value = formatter.format(data.get(0),descriptor.getPrecision());
				Logger.debug("onData: " + value);
			}
		}

		@Override
		public void onFormattedData(Channel channel, List<String> data) {
		  // will not handle; using onData only
		}

		@Override
		public void onChannelStateChange(boolean enabled) {
			Logger.debug("Channel state enabled: " + enabled);
		}
		
		@Override
		public void onConnectionStateChange(boolean connected) {
			Logger.debug("Connection state enabled: " + connected);
			// A drop is flagged only once a descriptor exists; the next connected=true logs the
			// reconnect and clears the flag.
			if (!connected) {
				if (descriptor != null)
					unexpectedDisconnect = true;
			}
			else {
				if (unexpectedDisconnect) {
					Logger.debug("Successful reconnect!");
					unexpectedDisconnect = false;
				}
			}
		}
	}
	
	/**
	 * Logs notifications, whether they arrive one at a time or in a list, using their toString
	 * form.
	 */
	private static class MyNotificationListener implements NotificationListener {

		@Override
		public void onNotification(Notification notification) {
			Logger.log("Notification received: " + notification);
		}

		@Override
		public void onNotifications(List<Notification> notifications) {
			Logger.log("Notifications received: " + notifications);
		}
	}
}
