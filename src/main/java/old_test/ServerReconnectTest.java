/*
 * Loads connection settings from a properties file, initialises the application and server
 * connectivity, then keeps asking for a websocket client until one reports itself connected. It
 * subscribes one listener to a single speed channel, compares the metadata the server returns with
 * the local registry's descriptor, and holds the subscription for 500 seconds while callbacks log
 * data and connection changes. It unsubscribes only if the connection is still up at the end. The
 * nested listener formats incoming values with the descriptor assigned before subscribing and logs
 * when a disconnect is followed by a reconnect.
 */
package old_test;

import com.talvenia.platform.Application;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.client.comms.ClientConnectionListener;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.utils.FileUtils;
import com.talvenia.platform.utils.log.Logger;
import com.talvenia.platform.utils.text.BasicDecimalFormatter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class ServerReconnectTest {

	/**
	 * Static so the retry loop in main can test it for null and connection state on every pass.
	 */
	private static ClientInterface ci;
	private static ChannelRegistry cr;

	public static void main(String[] args) {
		try {
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(FileUtils.load("config/server_test.props", true))) {
				props.load(in);
			}
			Application.init(props);
			ServerConnectivity.init(props);
		} catch (IOException e) {
			Logger.error(e);
			throw new RuntimeException(e);
		}
		cr = ChannelRegistryFactory.defaultChannelRegistry();

		Logger.debug("Testing Server connectivity...");
		MyChannelListener cl = new MyChannelListener();

		// Failed attempts are logged and retried at once, with no delay and no attempt limit.
		while(ci == null || !ci.isConnected()){
			try {
				ci = ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET);
			} catch (IOException e) {
				  Logger.error(e);
			} catch (InterruptedException e){
                Logger.error(e);
			}
		}
		
		try {
			ci.addClientConnectionListener(cl);
			// The channel id joins the application name and two fixed parts with colons; an
			// application named "app" gives "app:demoCar:auto.obdii.speed".
			Channel c = cr.validate(Application.getName() + ":demoCar:auto.obdii.speed");
			
			ChannelDescriptor cd = cr.validateMeta(c);
			// Assigned before subscribing so that the first onData call can already format with
			// the channel's precision and any later drop counts as unexpected.
			cl.descriptor = cd;
			
			String channelName = c.getName();
			Logger.debug("Subscribing to channel: "+channelName);
			SubscriptionResponse response = ci.subscribe(cl, channelName);
			// True only when the server's metadata equals the descriptor the local registry gives
			// for the same channel.
			boolean subCheck = response.getMetaData().equals(cr.validateMeta(c));
			Logger.debug("Valid response: "+subCheck);
			
			// 500000 ms is about eight minutes, during which the listener logs data and connection
			// events.
			Thread.sleep(500000);
			
			//Unsubscribe
			if(ci.isConnected()){
				boolean unsubscribe = ci.unsubscribe(cl, channelName);
				Logger.debug("Unsubscribed from channel: "+unsubscribe);
			}
			
		} catch (IOException e) {
			  Logger.error(e);
		} catch (InterruptedException e) {
			Logger.error(e);
		} catch (RemoteException e) {
			Logger.error(e);
		}
		Logger.debug("Testing Server restart - done");
	}
	
    private static class MyChannelListener implements ChannelListener, ClientConnectionListener{
    	
    	private ChannelDescriptor descriptor;
    	private BasicDecimalFormatter formatter = new BasicDecimalFormatter();
    	
    	/**
    	 * Set by a disconnect seen once a descriptor exists, and cleared by the next connect.
    	 */
    	private boolean unexpectedDisconnect = false;
    	
		@Override
		public void onData(Channel channel, List<Number> data) {
			if(descriptor!=null){
				// Only the first element of each batch is formatted, using the descriptor's
				// precision.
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
			// Trace: with a descriptor set, false sets the flag, then true logs the reconnect and
			// resets it, so a second true in a row logs nothing extra.
			if(!connected && descriptor!=null){
				unexpectedDisconnect = true;
			}else if(connected && unexpectedDisconnect){
				Logger.debug("Successful reconnect!");
				unexpectedDisconnect = false;
			}
		}
    }

}
