/*
 * Declares what a client connection to the platform server offers: connecting and disconnecting
 * with connection listeners, opening, closing, subscribing to, publishing on and polling channels
 * by name, holding an authentication token, local notification listeners, and generic
 * request–response calls. Most remote operations declare IOException and InterruptedException.
 * Several also declare RemoteException for failures reported from the remote side.
 */
package com.talvenia.platform.client.comms;

import com.talvenia.platform.application.notification.Notification;
import com.talvenia.platform.application.notification.NotificationListener;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelData;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.responses.Response;

import java.io.IOException;

public interface ClientInterface {

	boolean addClientConnectionListener(ClientConnectionListener clientConnectionListener);
	
	boolean connect() throws IOException, InterruptedException;

	boolean disconnect() throws IOException;

	long channelState(String channelName) throws IOException, InterruptedException, RemoteException;
	
	Channel openChannel(String channelName) throws IOException, InterruptedException, RemoteException;
	
	boolean closeChannel(String channelName) throws IOException, InterruptedException, RemoteException;

	void publish(String channelName, NumericList list) throws IOException, InterruptedException;

	boolean isConnected();

	SubscriptionResponse subscribe(ChannelListener channelListener, String channelName) throws IOException, InterruptedException, RemoteException;

	boolean unsubscribe(ChannelListener channelListener, String channelName) throws IOException, InterruptedException;

	ChannelData request(String channelName) throws IOException, InterruptedException, RemoteException;
	
	void setAuthenticationToken(AuthenticationToken authenticationToken);

	AuthenticationToken getAuthenticationToken();

	void close();

	/**
	 * Counterpart of addClientConnectionListener despite the different name; both take a
	 * ClientConnectionListener.
	 */
	boolean removeClientEventListener(ClientConnectionListener clientListener);
	
	boolean addNotificationListener(NotificationListener listener);
	
	boolean removeNotificationListener(NotificationListener listener);         

	/**
	 * Notify all listeners on the client 
	 * 
	 * @param notification
	 */
	void publishLocalNotification(Notification notification);

	/**
	 * Overloads request(String): that one fetches data for a channel name, while this one sends a
	 * generic Request and returns its Response.
	 */
	Response request(Request request) throws IOException, InterruptedException, RemoteException;

	String getServerAddress();

	/**
	 * Interface fields are implicitly public and static, so this is one constant shared by every
	 * implementation.
	 */
	final int CHANNEL_NOTIFICATION = -1;

}
