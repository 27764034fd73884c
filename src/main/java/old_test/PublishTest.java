/*
 * Runs a manual check from the command line. It loads config/publish_test.props, initialises
 * Application and ServerConnectivity, and retries until a websocket client interface reports that
 * it is connected. It then logs in, opens a tracker channel, publishes a four-value NumericList
 * once a second for 1000 rounds, and closes the channel. MyChannelListener is registered in main
 * only as a connection listener.
 */
package old_test;

import com.talvenia.platform.Application;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.client.comms.ClientConnectionListener;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.data.NumericList;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * A little test class to test publishing and receipt of data operations... two birds with one stone!
 *
 */
public class PublishTest {
	
	/**
	 * Static so that the retry loop and the publishing block share one connection; it stays null
	 * until getClientInterface first succeeds.
	 */
	private static ClientInterface ci;
	private static LoginManager loginManager;
	
	public static void main(String[] args) {
		Logger.debug("Testing Server publish...");
		// get cloud config
		try {
			// A failure here ends the run.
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
			// The enclosing loop has no delay and no retry limit, so a server that cannot be
			// reached keeps it spinning; loginManager is fetched again on each pass along with the
			// interface.
			try {
				ci = ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET);
				loginManager = ServerConnectivity.getRemoteLogin(ServerConnectivity.Type.WEBSOCKET);
			} catch (IOException e) {
				Logger.error(e);
			} catch (InterruptedException e) {
				Logger.error(e);
			}
		}
		// attempt to open channel
		try {
			ci.addClientConnectionListener(cl);
			// first log in
			String userName = "tester@company.example";
			Logger.log("Attempt to login: " + userName);
			AuthenticationToken token = loginManager.login(userName, "testpc", "<password-a>");
			Logger.log("Token: " + token);
			String channelName = "tracker:device.loc:tester@company.example";
			Logger.debug("Opening channel: " + channelName);
			Channel newChannel = ci.openChannel(channelName);
			Logger.log("Open channel: " + newChannel);
			// 1000 rounds one second apart makes a run of roughly 17 minutes; the third value is
			// the loop index, so the samples carry 0.0, 1.0 and so on up to 999.0.
			for (int i = 0; i < 1000; i++) {
			  Logger.log("Publish attempt: " + (i+1));
			  // The capacity of 4 matches the four values added in each round.
			  List<Double> data = new ArrayList<Double>(4);
			  data.add(3.434232323);
			  data.add(4.232323232);
			  data.add(Double.valueOf(i));
			  data.add(145.1);
			  ci.publish(channelName,new NumericList(data));
			  Thread.sleep(1000);
			}
			// Reached only if every publish succeeds; any exception skips the close and goes to
			// its catch.
			boolean closeSuccess = ci.closeChannel(channelName);
			Logger.log("Attempt to close channel: " + closeSuccess);
		} catch (IOException e) {
			Logger.error(e);
		} catch (InterruptedException e) {
			Logger.error(e);
		} catch (LoginException e) {
		  Logger.error(e);
		} catch (RemoteException e) {
		  Logger.error(e);
		}
		Logger.debug("Testing Publish - done");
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
				// Only the first value of each update is formatted, at the channel's precision;
				// 145.1 at precision 0 becomes "145".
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
			// reconnect and clears the flag, so each drop is reported at most once.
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
}
