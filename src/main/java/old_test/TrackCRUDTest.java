/*
 * Initialises from the publish test properties, retries until it holds a connected websocket
 * client and its remote login manager, and logs in a fixed account. It then drives a tracker
 * client through a sequence: add three tracks, list trackers and trackees, remove two of the
 * tracks, list both again, then log out and disconnect. Waits of 4 and 20 seconds separate the
 * groups of calls. Meanwhile a channel listener logs connection changes and a notification
 * listener logs any single or batched notifications the client delivers. Each tracker call's
 * boolean or list result is written to the log.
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

public class TrackCRUDTest {

	/**
	 * Both statics are assigned together by the retry loop in main and used for the rest of the
	 * run.
	 */
	private static ClientInterface ci;
	private static LoginManager loginManager;

	public static void main(String[] args) {

		Logger.debug("Testing Server publish...");
		try {
			//Load the test props file
			File fp = FileUtils.load("config/publish_test.props", true);
      
			//Create a properties object to load the props file
			Properties props = new Properties();
			// The stream is closed even when load fails; the error is logged and rethrown as a
			// RuntimeException, ending the program before any connection is made.
			try (InputStream is = new BufferedInputStream(new FileInputStream(fp))) {
				props.load(is);
			}

			//Init the Server Connectivity
			Application.init(props);
			ServerConnectivity.init(props);

		} catch (IOException e) {
			Logger.error(e);
			throw new RuntimeException(e);
		}

		MyChannelListener cl = new MyChannelListener();

		// Each pass replaces both objects, and failures are retried immediately without a limit.
		while(ci == null || !ci.isConnected()){
			try {
				ci = ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET);
				loginManager = ServerConnectivity.getRemoteLogin(ServerConnectivity.Type.WEBSOCKET);
			} catch (IOException e) {
				Logger.error(e);
			} catch (InterruptedException e){
				Logger.error(e);
			}
		}
		
		try {
			
			// Both listeners are attached before login and the track calls, so events those steps
			// cause are logged.
			ci.addClientConnectionListener(cl);
			
			ci.addNotificationListener(new MyNotificationListener());
			
			String userName = "user.one@mail.example";
		    Logger.log("Attempt to login: "+userName);
		    // Login comes before any tracker call; the token is only logged.
		    AuthenticationToken token = loginManager.login(userName, "testpc", "PASSWORD_PLACEHOLDER");
		    Logger.log("Token: "+token);
		    
		    //Test attempt to add the first track
		    TrackerClientInterface tci = new TrackerClientInterface();
		    // Each add reports success as a boolean, which is logged; a false result does not stop
		    // the sequence.
		    boolean result = tci.addTrack("user.two@mail.example");
		    Logger.log("Add track (user.two@mail.example) success: "+result);
		    
		    //Test attempt to add the second track
		    result = tci.addTrack("info@company.example");
		    Logger.log("Add track (info@company.example) success: "+result);
		    
		    //Test attempt to add the third track
		    result = tci.addTrack("user.three@mail.example");
		    Logger.log("Add track (user.three@mail.example) success: "+result);
		    
		    // 4000 ms pass between the adds and the first listing.
		    Thread.sleep(4000);
		    
		    //Test attempt to retrieve track requests
		    Logger.log("Retrieving trackers from the server");
		    // Trackers and trackees are fetched as two separate lists and logged as returned.
		    List<String> trackers = tci.retrieveAllTrackers();
		    Logger.log("Result: "+trackers);
		    
		    Logger.log("Retrieving trackees from the server");
		   	List<String> trackees = tci.retrieveAllTrackees();
		   	Logger.log("Result: "+trackees);
		    
		   	// 20000 ms pass before the removals, during which notifications may be logged.
		   	Thread.sleep(20000);
		    //Test attempt to remove the second track
		    result = tci.removeTrack("info@company.example");
		    Logger.log("Remove track (info@company.example) success: "+result);
			
		    //Test attempt to remove the first track
		    result = tci.removeTrack("user.two@mail.example");
		    Logger.log("Remove track (user.two@mail.example) success: "+result);
		    
		    Thread.sleep(4000);
		    
		    //Test attempt to retrieve track requests
		    Logger.log("Retrieving trackers from the server");
		    // The second listing runs after the removals and a further 4000 ms wait, so its result
		    // can be compared with the first.
		    trackers = tci.retrieveAllTrackers();
		    Logger.log("Result: "+trackers);
		    
		    Logger.log("Retrieving trackees from the server");
		   	trackees = tci.retrieveAllTrackees();
		   	Logger.log("Result: "+trackees);
		    
		    Logger.log("Logging out and signing off");
		    // Logout precedes disconnect; both are skipped if any earlier step throws.
		    loginManager.logout(userName);
			ci.disconnect();

		} catch (IOException e) {
			// Each catch only logs, so main still prints its completion message after a failure.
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
	
	/**
	 * Puts the channel under the single key "channel_name", so "a:b" becomes {channel_name=a:b}.
	 */
	private static HashMap<String, String> getOpenChannelRequest(String channel){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("channel_name", channel);
		return data;
	}
	
    private static class MyChannelListener implements ChannelListener, ClientConnectionListener{
    	
    	private ChannelDescriptor descriptor;
    	private BasicDecimalFormatter formatter = new BasicDecimalFormatter();
    	
    	private boolean unexpectedDisconnect = false;
    	
		@Override
		public void onData(Channel channel, List<Number> data) {
			if(descriptor!=null){
				// Only the first value of each batch is formatted, at the descriptor's precision.
				String value = formatter.format(data.get(0), descriptor.getPrecision());
				Logger.debug("onData: "+value);
			}
			
		}

		@Override
		public void onFormattedData(Channel channel, List<String> data) { 
		}

		@Override
		public void onChannelStateChange(boolean enabled) {
			Logger.debug("Channel state enabled: "+enabled);
		}

		@Override
		public void onConnectionStateChange(boolean connected) {
			Logger.debug("Connection state enabled: "+connected);
			// A drop sets the flag only when a descriptor exists; the next connect logs the
			// reconnect and clears it.
			if(!connected && descriptor!=null){
				unexpectedDisconnect = true;
			}else if(connected && unexpectedDisconnect){
				Logger.debug("Successful reconnect!");
				unexpectedDisconnect = false;
			}
		}
    }
    
    /**
     * Logs single notifications and notification batches through separate callbacks, without
     * handling their contents.
     */
    private static class MyNotificationListener implements NotificationListener{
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
