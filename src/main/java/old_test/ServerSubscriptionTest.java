/*
 * Loads the server test properties, initialises the application and connectivity, and logs every
 * channel in the default registry with its display name. It then opens one websocket client and,
 * for each registered channel in turn, subscribes a shared listener, checks the returned metadata
 * against the local descriptor, keeps the subscription for five seconds and unsubscribes. A
 * channel counts as a success only when both the metadata check and the unsubscribe succeed, and
 * the total is logged against the registry size. The nested listener formats the first value of
 * each data batch with the precision of the channel being tested.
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class ServerSubscriptionTest {

	public static void main(String[] args) {
		try {
			//Load the test props file
			File fp = FileUtils.load("config/server_test.props", true);
      
            //Create a properties object to load the props file
            Properties props = new Properties();
            // The stream is closed even when load fails; the IOException then reaches the catch
            // below, which logs it and stops the program with a RuntimeException.
            try (InputStream is = new BufferedInputStream(new FileInputStream(fp))) {
                props.load(is);
            }
            
            //Init the Application & Server Connectivity
            Application.init(props);
            ServerConnectivity.init(props);
            
		} catch (IOException e) {
			Logger.error(e);
			throw new RuntimeException(e);
		}
		
		Logger.debug("Listing Channels...");
		ChannelRegistry cr = ChannelRegistryFactory.defaultChannelRegistry();
		for(Channel c: cr.listAllChannels()){
			ChannelDescriptor cd = cr.validateMeta(c);
			Logger.debug(c.toString()+", displayName:"+cd.getDisplayName());
		}
		Logger.debug("Listing Channels - done");
		
		Logger.debug("Testing Server connectivity...");
		
		MyChannelListener cl = new MyChannelListener();
		
		try {
			// A single connection attempt: if it throws, every channel test is skipped and control
			// goes straight to the matching catch.
			ClientInterface ci = ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET);
			ci.addClientConnectionListener(cl);
			
			int success = 0;

			//Test Subscribe and Unsubscribe for all channels
			for(Channel c : cr.listAllChannels()){
				ChannelDescriptor cd = cr.validateMeta(c);
				// The subscription uses the name from the descriptor rather than from the Channel
				// object.
				String channelName = cd.getName();
				
				cl.descriptor = cd;
				
				Logger.debug("Subscribing to channel: "+channelName);
				SubscriptionResponse response = ci.subscribe(cl, channelName);
				boolean subCheck = response.getMetaData().equals(cr.validateMeta(c));
				Logger.debug("Valid response: "+subCheck);
				
				// On a mismatch both descriptors are logged side by side before the check is
				// evaluated again.
				if(!subCheck){
					Logger.debug("Local: "+cr.validateMeta(c));
					Logger.debug("Remote: "+response.getMetaData());
					subCheck = response.getMetaData().equals(cr.validateMeta(c));
				}
				
				// 5000 ms per channel, so ten channels keep the loop running for at least 50
				// seconds.
				Thread.sleep(5000);
				
				//Unsubscribe
				boolean unsubscribe = ci.unsubscribe(cl, channelName);
				Logger.debug("Unsubscribed from channel: "+unsubscribe);
				
				// Example: with four channels of which one fails the metadata check, success ends
				// at 3 and the log reads "3 out of 4!".
				success+=((subCheck && unsubscribe)? 1:0);
			}
			
			// The denominator comes from a fresh listAllChannels call, not from a count kept
			// inside the loop.
			Logger.debug("Test success rate: "+success+" out of "+cr.listAllChannels().size()+"!");
		} catch (IOException e) {
			Logger.error(e);
		} catch (InterruptedException e) {
			Logger.error(e);
		} catch (RemoteException e) {
			Logger.error(e);
		}
		Logger.debug("Testing Server connectivity - done");
	}
	
    private static class MyChannelListener implements ChannelListener, ClientConnectionListener{
    	
    	/**
    	 * Reassigned for every channel before its subscribe call.
    	 */
    	private ChannelDescriptor descriptor;
    	private BasicDecimalFormatter formatter = new BasicDecimalFormatter();
    	
		@Override
		public void onData(Channel channel, List<Number> data) {
			if(descriptor!=null){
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
			// Only logs the state; no reconnect tracking is done here.
			Logger.debug("Connection state enabled: "+connected);
		}
    }

}
