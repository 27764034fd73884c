package com.talvenia.platform.client.comms;

import com.talvenia.platform.application.notification.Notification;
import com.talvenia.platform.application.notification.NotificationListener;
import com.talvenia.platform.application.notification.serialization.NotificationMessagePacker;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelData;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.client.actions.Action;
import com.talvenia.platform.client.actions.Publish;
import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.client.actions.Subscribe;
import com.talvenia.platform.client.actions.Unsubscribe;
import com.talvenia.platform.client.actions.serialization.ActionMessagePacker;
import com.talvenia.platform.data.DataType;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.data.StringList;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.responses.ChannelDataResponse;
import com.talvenia.platform.responses.ChannelInformation;
import com.talvenia.platform.responses.DataResponse;
import com.talvenia.platform.responses.ErrorResponse;
import com.talvenia.platform.responses.Ok;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.responses.Stream;
import com.talvenia.platform.responses.Subscription;
import com.talvenia.platform.responses.serialization.ResponseMessagePacker;
import com.talvenia.platform.utils.SparseArray;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Shared client logic. Subclasses supply blockingSend, and received responses go through
 * onResponse.
 */
public abstract class AbstractClientInterface implements ClientInterface, ClientConnectionListener {
	
	
	private AuthenticationToken token;

	/**
	 * List of event listeners
	 */
	protected final HashSet<ClientConnectionListener> connectionListeners = new HashSet<ClientConnectionListener>();
	
	/**
	 * Guards the responses array and both conditions.
	 */
	protected final Lock lock = new ReentrantLock();
	
	/**
	 * Pending actions awaiting response
	 */
	protected final Condition awaitingResponse = lock.newCondition();
	
	protected final Condition awaitingConnection = lock.newCondition();
	
	/**
	 * A map with all the pending actions and the corresponding responses , keyed by request_id
	 */
	protected final SparseArray<Response> responses = new SparseArray<Response>();
	
	/**
	 * A map with all the channels
	 */
	protected final ChannelRegistry channelRegistry = ChannelRegistryFactory.defaultChannelRegistry();
	
	
	/**
	 * A read write lock for managing synchronizing access to open channels and subscribers
	 */
	protected final ReadWriteLock channelLock = new ReentrantReadWriteLock();

	
	/**
	 * List of all the open Channels. Access protected by {@link #channelLock}
	 */
	protected final HashMap<String, SubscriptionResponse> openChannels = new HashMap<String, SubscriptionResponse>();
	
	
	/**
	 * A map with listeners , keyed by channeId. Access protected by {@link #channelLock} 
	 */
	protected SparseArray<Set<ChannelListener>> subscribers = new SparseArray<Set<ChannelListener>>();
	
	/**
	 * List of response listeners
	 */
	protected CopyOnWriteArraySet<ResponseListener> responseListeners = new CopyOnWriteArraySet<ResponseListener>();
	
	/**
	 * List of notification listeners
	 */
	protected CopyOnWriteArraySet<NotificationListener> notificationListeners = new CopyOnWriteArraySet<NotificationListener>();
	
	
	/**
	 * Counter for the request ids
	 */
	private final AtomicInteger requestIdCounter = new AtomicInteger();
	
	
	
	protected final ActionMessagePacker aPacker = new ActionMessagePacker();
	protected final ResponseMessagePacker rPacker = new ResponseMessagePacker();
	protected final NotificationMessagePacker nPacker = new NotificationMessagePacker();
	
	
	@Override
	public boolean addClientConnectionListener(ClientConnectionListener eventListener) {
		synchronized (connectionListeners) {
			return connectionListeners.add(eventListener);
		}
	}
	
	
	@Override
	public boolean removeClientEventListener(ClientConnectionListener eventListener) {
		synchronized (connectionListeners) {
			return connectionListeners.remove(eventListener);
		}
	}
	
	/**
	 * Returns a list of all {@link ClientConnectionListener}s.
	 * The returned list is a copy and modifying it will have no effect.
	 * <br>This method should be used internally when ready to notify client connections listeners.<br> 
	 * @return a copy of the registered connection listeners
	 */
	List<ClientConnectionListener> getClientConnectionListeners() {
		synchronized (connectionListeners) {
			return new LinkedList<ClientConnectionListener>(connectionListeners);
		}		
	}
	
	public boolean addResponseListener(ResponseListener responseListener) {
		return responseListeners.add(responseListener);
	}


	public boolean removeResponseListener(ResponseListener responseListener) {
		return responseListeners.remove(responseListener);
	}
	
	
	@Override
	public boolean addNotificationListener(NotificationListener notificationListener) {
		return notificationListeners.add(notificationListener);
	}


	@Override
	public boolean removeNotificationListener(NotificationListener notificationListener) {
		return notificationListeners.remove(notificationListener);
	}
	
	

	@Override
	public void onConnectionStateChange(boolean connected) {
		try {
			lock.lock();
			// Wakes every thread waiting for a connection before the registered listeners are
			// told.
			awaitingConnection.signalAll();
		}
		finally {
			lock.unlock();
		}
		for (ClientConnectionListener listener : getClientConnectionListeners()) {
			listener.onConnectionStateChange(connected);
		}
	}
	
	@Override
	public void setAuthenticationToken(AuthenticationToken token) {
		this.token = token;
	}
	
	@Override
	public AuthenticationToken getAuthenticationToken() {
		return token;
	}



	@Override
	public ChannelData request(String channel) throws IOException, InterruptedException, RemoteException {
		if (channel == null || ("").equals(channel)) {
			throw new IllegalArgumentException("Channel cannot be empty");
		}
		// The response is cast to ChannelDataResponse, so an INFORMATION request must answer with
		// one.
		Response dr = request(channel, Request.Type.INFORMATION);
		return dr == null ? null : ((ChannelDataResponse)dr).getResponse();
	}
	
	/**
	 * ERROR responses become RemoteException here, so callers of this helper only see non-error
	 * responses.
	 */
	private Response request(String channel, Request.Type rt) throws IOException, InterruptedException, RemoteException {
		Response dr = blockingSend(new Request(rt, getChannelMap(channel)));
		if (dr.getResponseType() == Response.Type.ERROR) {
			throw new RemoteException((ErrorResponse) dr);
		}
		return dr;
	}


	@Override
	public Response request(Request request) throws IOException, InterruptedException, RemoteException {
		if (request == null) {
			throw new IllegalArgumentException("Request cannot be empty");
		}
		return blockingSend(request);
	}


	@Override
	public Channel openChannel(String channelName) throws IOException, InterruptedException, RemoteException {
		
		Response dr = request(channelName, Request.Type.OPEN_CHANNEL);
		if (dr.getResponseType() == Response.Type.ERROR) {
			throw new RemoteException((ErrorResponse)dr);
		}
		Channel response = ((ChannelInformation)dr).getChannel();
		ChannelDescriptor meta = ((ChannelInformation)dr).getMeta();
		// Both the channel and its metadata are stored in the registry before the channel is
		// returned.
		this.channelRegistry.update(response);
		this.channelRegistry.updateMeta(meta);
		return response;
	}


	@Override
	public boolean closeChannel(String channelName) throws IOException, InterruptedException, RemoteException {
		Response dr = request(channelName, Request.Type.CLOSE_CHANNEL);
		return dr.getResponseType() == Response.Type.OK;
		
	}


	@Override
	public long channelState(String channelName) throws IOException, InterruptedException, RemoteException {
		Response dr = request(channelName, Request.Type.CHANNEL_STATE);
		// Returns the first number of the NumericList. Any other response type yields 0.
		return dr.getResponseType() == Response.Type.DATA_RESPONSE ? ((NumericList)(((DataResponse)dr).getResponse())).get(0).longValue() : 0; 
	}

	
	private final Map<String, String> getChannelMap(String channelName) {
		Map <String, String> data = new HashMap<String, String>();
		// The server reads the channel name from the "channel_name" key.
		data.put("channel_name", channelName);
		return data;
	}
	
	
	
	
	protected int getNextRequestId() {
		// Ids start at 1 and increase. They reach -1, which onResponse reserves for notifications,
		// only after the counter wraps.
		return requestIdCounter.incrementAndGet();
	}
	
	
	
	/**
	 * Copies the connection listeners to the new interface, then waits about 50 ms. An interrupt
	 * is printed, ends the wait early and stays set on the thread.
	 */
	void regenerate(AbstractClientInterface newInterface) {
		synchronized (connectionListeners) {
			for (ClientConnectionListener listener : connectionListeners) {
				newInterface.addClientConnectionListener(listener);
			}
		}
		long deadline = System.currentTimeMillis();
		try {
			deadline+=50;
			// sleep most of the remaining time, then wait out the rest in small steps
			Thread.sleep(Math.max(0L, deadline - 5 - System.currentTimeMillis()));
			while (System.currentTimeMillis() < deadline) {
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
	
	
	@Override
	public SubscriptionResponse subscribe(ChannelListener listener,
			String channel) throws IOException, InterruptedException,
			RemoteException {
		
		// An unknown channel leaves c null, so isNewChannel stays true and a Subscribe is still
		// sent.
		Channel c = channelRegistry.validate(channel);
		SubscriptionResponse responseFromMemory = null; // taken from in-memory cache
		SubscriptionResponse responseFromChannel = null; // taken straight from the server
		
		boolean isNewChannel = true;
		try {
			channelLock.readLock().lock();
			if (c != null) {
				if (openChannels.containsKey(channel)) {
					isNewChannel = false;
				}
			}
		}
		finally {
			channelLock.readLock().unlock();
		}

		if (isNewChannel) {			
			// Without a token, an empty session id is sent.
			String auth = token == null ? "" : token.getSessionId();
			Response r = blockingSend(new Subscribe(channel, auth));
					
			if (r.getResponseType() == Response.Type.ERROR) {
				throw new RemoteException((ErrorResponse) r);
			}
			Subscription dr = (Subscription) r;
			responseFromChannel =  dr == null ? null : dr.getResponse();
			if (responseFromChannel != null) {
				this.channelRegistry.update(responseFromChannel.getChannel());
				
				try {
					channelLock.writeLock().lock();
					// Replaces any earlier entry for this name and adds this listener to the channel's
					// set, which a subscribe racing this one may already have started.
					this.openChannels.put(channel, responseFromChannel);
					// Copy-on-write, because onResponse iterates the set after releasing the read
					// lock.
					Set<ChannelListener> newListenerList = this.subscribers.get(responseFromChannel.getChannel().getId());
					if (newListenerList == null) {
						newListenerList = new CopyOnWriteArraySet<ChannelListener>();
						this.subscribers.put(responseFromChannel.getChannel().getId(), newListenerList);
					}
					newListenerList.add(listener);
				}
				finally {
					channelLock.writeLock().unlock();
				}
			}
		}
		else {
			try {
				channelLock.readLock().lock();
				responseFromMemory = openChannels.get(channel);
			}
			finally {
				channelLock.readLock().unlock();
			}
			if (responseFromMemory != null) {
				if (responseFromMemory.getChannel() != null) {
					int channelId = responseFromMemory.getChannel().getId();

					// For a channel already open, only the local set changes and no message is
					// sent. A repeated listener is only logged. The cached SubscriptionResponse is
					// returned.
					Set<ChannelListener> existingSubscribers;
					try {
						channelLock.readLock().lock();
						existingSubscribers = this.subscribers.get(channelId);
					}
					finally {
						channelLock.readLock().unlock();
					}
					if (existingSubscribers.contains(listener)) {
						Logger.warn("Listener " + listener + " already subscribed to channel: " + responseFromMemory.getChannel());
					}
					else {
						existingSubscribers.add(listener);
					}
				}
			}

			responseFromChannel = responseFromMemory;
		}
		
		return responseFromChannel;
	}


	@Override
	public boolean unsubscribe(ChannelListener listener, String channel) throws IOException, InterruptedException {

		// Unknown channel names return false without contacting the server.
		Channel c = channelRegistry.validate(channel);
		
		if (c != null) {
			// check whether should perform any action for the listener
			// do it under read lock
			boolean hasListener = false;
			try {
				channelLock.readLock().lock();
				if (openChannels.containsKey(channel)) {
					// the client has a subscription with this channel
					// now check whether the listener is subscribed too
					Set<ChannelListener> subs = subscribers.get(c.getId());
					if (subs.contains(listener)) {
						hasListener = true;
					}
				}
			}
			finally {
				channelLock.readLock().unlock();
			}

			if (hasListener) {
				boolean shouldUnsubscribe = false;
				// remove the listener
				if (Logger.isDebug()) {
					Logger.debug("Removing the client listener: " + listener);
				}
				try {
					channelLock.writeLock().lock();
					Set<ChannelListener> subs = subscribers.get(c.getId());
					subs.remove(listener);
					// The server unsubscribe happens only when the last local listener is removed.
					if (subs.size() == 0) {
						shouldUnsubscribe = true;
					}
				}
				finally {
					channelLock.writeLock().unlock();
				}

				if (shouldUnsubscribe) {
					// there are no more client listeners registered to the channel
					// the client is no more interested to receive events from this channel so unsubscribe
					if (Logger.isDebug()) {
						Logger.debug("Unsubscribing the channel: " + channel );
					}
					Response ur = blockingSend(new Unsubscribe(channel, ""));
					
					if (ur instanceof Ok) {
						if (Logger.isDebug()) {
							Logger.debug("Unsubscription successful");
						}
					}
					else {
						// On a non-Ok reply, the channel stays in openChannels with an empty
						// listener set. A later subscribe to it then adds the listener locally
						// without contacting the server.
						throw new IOException("Exception when unsubscribing from channel: " + channel);
					}
					// at this point the unsubscribe succeeded so clear from open channels
					try {
						channelLock.writeLock().lock();
						openChannels.remove(channel); // remove the channel
					}
					finally {
						channelLock.writeLock().unlock();
					}
				}
				// True means this listener was removed, whether or not a server unsubscribe was
				// needed.
				return true;
			}
			else {
				// just ignore the call
				return false;
			}
		}

		// unknown channel names are ignored
		return false;
	}


	@Override
	public void publish(String channel, NumericList data) throws IOException, InterruptedException {
		Channel c = this.channelRegistry.validate(channel);
		blockingSend(new Publish(c, data));
	}
	

	@Override
	public void close() {
		// do nothing...
	}
	
	
	public abstract Response blockingSend(Action action) throws IOException, InterruptedException;
	
	
	/**
	 * Handles a response sent from the server.
	 * If the Response is a {@link Stream}, the channel listeners are simply notified; a response with request id -1
	 * carries notifications for the notification listeners; otherwise the thread waiting for the response is signaled.
	 * @param response the response received from the server
	 */
	protected synchronized void onResponse(Response response) {
		
		if (responseListeners.size() > 0) {
			for (ResponseListener listener : responseListeners) {
				listener.onResponse(response);
			}
		}
		
			
			if (response instanceof Stream) {
				ChannelData cd = ((Stream)response).getResponse();
				
				// check whether the callback is wanted by cross-check with the channelid 
				Channel channel = this.channelRegistry.validate(cd.getChannel().getId());
				Set<ChannelListener> listeners;
				try {
					// acquire read lock to get the list of client listeners
					channelLock.readLock().lock();
					// The set is fetched under the read lock but iterated after release. It is
					// copy-on-write, so concurrent changes do not disturb the loop.
					listeners = channel == null ? null : subscribers.get(channel.getId());					
				}
				finally {
					channelLock.readLock().unlock();
				}
				
				if (listeners != null) {
					// STRING_ARRAY data goes to onFormattedData. Every other type is cast to
					// NumericList and goes to onData.
					boolean isString = cd.getData().getType() == DataType.STRING_ARRAY;
					for (ChannelListener listener : listeners) {
						if (isString) {
							listener.onFormattedData(channel, ((StringList)cd.getData()).getData());
						}
						else {
							listener.onData(channel, ((NumericList)cd.getData()).getData());
						}				    			
					}
				}
				return;
			}
			
				// Request id -1 marks a StringList of serialized notifications. Entries that fail
				// to parse are logged and skipped. Listeners are called only if at least one entry
				// parsed.
				if (response.getRequestId() == CHANNEL_NOTIFICATION) {
					// a notification response received
					DataResponse dr = (DataResponse)response;
					StringList sl = (StringList)dr.getResponse();
					ArrayList<Notification> notifications = new ArrayList<Notification>( sl.size() );
					for (String snot : sl) {
						try {
							notifications.add(nPacker.deserializeNotificationFromString(snot));
						} catch (IOException e) {
							Logger.error(e);
						}
					}
					
					if (notifications.size()>0) {
						for (NotificationListener listener : notificationListeners) {
							listener.onNotifications(notifications);
						}
					}
					return;				
				}

				
			
			try {
				lock.lock();
				// Stored by request id, then every thread waiting on awaitingResponse is woken.
				responses.append(response.getRequestId(), response);
				awaitingResponse.signalAll();
			}
			finally {
				lock.unlock();
			}
	}
	
	
	@Override
	public void publishLocalNotification(Notification notification) {
		// Delivers a single notification locally with onNotification, without any server round
		// trip.
		for (NotificationListener listener : notificationListeners) {
			listener.onNotification(notification);
		}
		
	}
	
}
