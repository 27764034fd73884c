package com.talvenia.platform.client.comms.wrapper;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.client.actions.Action;
import com.talvenia.platform.client.comms.AbstractClientInterface;
import com.talvenia.platform.client.comms.ClientConnectionListener;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.ResponseListener;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An {@link AbstractClientInterface} implementation which acts as a delegate
 * wrapper over the actual communications layer. It allows the
 * {@link #setDelegate(AbstractClientInterface)} method to be called transparently at runtime.
 * 
 */
public class DelegatingClientInterface extends AbstractClientInterface implements ClientInterface, ClientConnectionListener, ResponseListener {
	
	/**
	 * Ignores every callback; resubscribe passes it for each channel, and toString gives it a
	 * readable name when printed.
	 */
	private static final ChannelListener empty = new ChannelListener() {
		@Override public void onData(Channel channel, List<Number> data) {}
		@Override public void onFormattedData(Channel channel, List<String> data) {}
		@Override public void onChannelStateChange(boolean enabled) {}
		
		@Override
		public String toString() {
			return "DummyChannelListener";
		}
	};
	
	/**
	 * Volatile so the forwarding methods see the newest delegate without taking the lock.
	 */
	private volatile AbstractClientInterface delegate;
	private boolean waitingForConnect = false;
	private final Lock lock = new ReentrantLock();
	
	public DelegatingClientInterface(AbstractClientInterface delegate) {
		setDelegate(delegate);
	}

	public AbstractClientInterface getDelegate() {
		return delegate;
	}
	
	/**
	 * Sets a new backing delegate instance.
	 * @param delegate not <code>null</code>
	 * @return the old delegate
	 */
	public ClientInterface setDelegate(AbstractClientInterface delegate) {
		// Checked before taking the lock, so a null delegate changes no state.
		if (delegate == null) {
			throw new IllegalArgumentException("Delegate interface cannot be null!");
		}

		ClientInterface old;
		try {
			// The lock keeps the connect flag, the delegate swap and listener registration
			// together when two threads swap at once.
			lock.lock();
			old = this.delegate;
			if (this.delegate != null) {
				this.delegate.removeClientEventListener(this);
				this.delegate.removeResponseListener(this);
			}
			
			// Read before the swap; a delegate that is not yet connected leaves the flag set until
			// the first state change arrives.
			if(!delegate.isConnected()) {
				waitingForConnect = true;
			}
			
			// remember how to behave in the future
			this.delegate = delegate;
			
			// register to listen to this delegate
			delegate.addClientConnectionListener(this);
			delegate.addResponseListener(this);
			
		} finally {
			lock.unlock();
			
			// Runs after unlock, so listeners are notified without the lock held. The state is
			// read again after registering, so a connect in between still reports true here.
			if(delegate.isConnected()) {
				// A delegate swapped in on reconnect starts without the open subscriptions. Not
				// done on the delegate's own connection callback, which runs on its socket thread.
				resubscribe();
				onConnectionStateChange(true);
			}
		}
		
		// Null on the first call, from the constructor.
		return old;
	}

	/////////////
	// Delegate
	@Override
	public String getServerAddress() {
		return delegate.getServerAddress();
	}

	@Override
	public boolean disconnect() throws IOException {
		return delegate.disconnect();
	}

	@Override
	public void close() {
		delegate.close();
	}

	@Override
	public boolean connect() throws IOException, InterruptedException {
		// A delegate that connects again here starts without the open subscriptions.
		boolean connected = delegate.connect();
		if (connected) {
			resubscribe();
		}
		return connected;
	}

	@Override
	public boolean isConnected() {
		return delegate.isConnected();
	}

	@Override
	public Response blockingSend(Action action) throws IOException, InterruptedException {
		return delegate.blockingSend(action);
	}

	private void resubscribe() {
		// Each name in openChannels is subscribed on the current delegate; an error is logged and
		// the loop moves to the next channel.
		for (Iterator<String> iterator = openChannels.keySet().iterator(); iterator.hasNext();) {
			String sChannel = iterator.next();
			try {
                        	delegate.subscribe(empty, sChannel);
			} catch (IOException e) {
				Logger.error(e);
			} catch (InterruptedException e) {
				Logger.error(e);
			} catch (RemoteException e) {
				Logger.error(e);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////
	// ClientConnectionListener & ClientConnectionListenerManager

	/**
	 * Handles the connection events when any delegate interface is connected to the Server. 
	 */
	@Override
	public void onConnectionStateChange(boolean newState) {
		// Cleared on any change, including a change to false.
		if(waitingForConnect) {
			waitingForConnect = false;
		}
		
		super.onConnectionStateChange(newState);
	}

	//////////////////////////////////////
	// ResponseListener and ResponseSource

	/**
	 * Receives the Responses from the delegate and passes them on. 
	 */
	@Override
	public void onResponse(Response response) {
		super.onResponse(response);
	}
}
