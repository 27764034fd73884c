package com.talvenia.platform.client.comms.websocket;

import com.talvenia.platform.client.actions.Action;
import com.talvenia.platform.client.actions.serialization.ActionMessagePacker;
import com.talvenia.platform.client.comms.AbstractClientInterface;
import com.talvenia.platform.client.comms.ClientConnectionListener;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.responses.ErrorResponse;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.responses.serialization.ResponseMessagePacker;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket.READYSTATE;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A client-side comms interface that operates across a websocket connection and
 * communicates using binary messages. {@link Action} objects are serialized to
 * binary before sending, and binary responses from the server are parsed into
 * {@link Response} objects. There is no intermediate JSON marshalling step here.
 * <p>
 * Client and server code therefore need to serialize/de-serialize the
 * actions/responses in compatible ways. This is done with
 * com.talvenia.platform.client.actions.serialization and
 * com.talvenia.platform.responses.serialization respectively.
 */
public class WebSocketClientInterface extends AbstractClientInterface {

	public static final long DEFAULT_CONNECTION_TIMEOUT = 5000;
	public static final long DEFAULT_TIMEOUT = 2000;

	private final ActionMessagePacker aPacker = new ActionMessagePacker();
	private final ResponseMessagePacker rPacker = new ResponseMessagePacker();
	
	private AuthenticationToken token;
	private volatile WebSocketWrapper wrapper;
	private final WebSocketWrapperCommandThread runner;

	WebSocketClientInterface(String serverURI) {
		wrapper = new WebSocketWrapper(URI.create(serverURI), new Draft_17());
		runner = new WebSocketWrapperCommandThread();
		runner.start();
		Logger.debug("New WebSocketClientInterface@ " + serverURI);
	}

	@Override
	public String getServerAddress() {
		return wrapper.getURI().toString();
	}

	@Override
	public boolean addClientConnectionListener(ClientConnectionListener listener) {
		synchronized (connectionListeners) {
			return connectionListeners.add(listener);
		}
	}

	@Override
	public boolean removeClientEventListener(ClientConnectionListener listener) {
		synchronized (connectionListeners) {
			return connectionListeners.remove(listener);
		}
	}

	@Override
	public boolean disconnect() throws IOException {
		wrapper.close();
		return true;
	}

	@Override
	public void close() {
		if (isConnected()) {
			try {
				disconnect();
			} catch (IOException e) {
				Logger.error(e);
			}
		}
		runner.interrupt();
	}

	@Override
	public void setAuthenticationToken(AuthenticationToken token) {
		this.token = token;
	}

	@Override
	public AuthenticationToken getAuthenticationToken() {
		return token;
	}

	private void handleErrorResponse(ErrorResponse er) {
		throw new RuntimeException("Error: " + er.getErrorCode() + ", message: " + er.getErrorString());
	}
	
	private class WebSocketWrapper extends WebSocketClient {

		// Set once the connection has told of its close: Java-WebSocket calls onClose before the
		// connection's own state reads CLOSED.
		private volatile boolean closed;

		public WebSocketWrapper(URI serverUri, Draft draft) {
			super(serverUri, draft);
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			Logger.debug("Websocket connection open on local endpoint: " + wrapper.getConnection().getLocalSocketAddress());
			onConnectionStateChange(true);
		}

		@Override
		public void onMessage(String message) {
			Logger.log("OnMessage: " + message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			Logger.debug("Websocket connection closed");
			closed = true;
			onConnectionStateChange(false);
		}

		@Override
		public void onError(Exception ex) {
			Logger.error(ex);
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			try {				
				Response r = rPacker.deserializeResponse(bytes.array());
				onResponse(r);
			} catch (IOException ex) {
				Logger.error(ex);
			} catch (NotYetConnectedException ex) {
				Logger.error(ex);
			} catch(Exception e) {
				Logger.error(e);
			}
		}
	}

	private class WebSocketWrapperCommandThread extends Thread {

		private BlockingQueue<Action> queue = new LinkedBlockingQueue<Action>();
		// Cleared when the thread is interrupted or hits an IllegalStateException.
		private boolean shouldRun = true;

		private WebSocketWrapperCommandThread() {
			super.setName("WebSocketWrapperCommandThread");
			super.setDaemon(true);
		}

		private void runAction(Action action) {
			queue.add(action);
		}

		@Override
		public void run() {
			Logger.log("WebSocketWrapperCommandThread starting");
			while (shouldRun) {
				try {
					Action action = queue.take();
					if (action.getRequestId() == -1) {
						// Outbound connect. A client that has closed, or told of its close, cannot open
						// again, so a fresh one to the same address takes its place, and the channels the
						// server opened for the closed one are no longer open.
						if (wrapper.closed || wrapper.getReadyState() == READYSTATE.CLOSING || wrapper.getReadyState() == READYSTATE.CLOSED) {
							wrapper = new WebSocketWrapper(wrapper.getURI(), new Draft_17());
							try {
								channelLock.writeLock().lock();
								openChannels.clear();
							} finally {
								channelLock.writeLock().unlock();
							}
						}
						wrapper.connect();
						continue;
					}
					Logger.log("Transmitting action: " + action);
					byte[] toSend = aPacker.serializeAction(action);
					wrapper.send(toSend);
				} catch (InterruptedException e) {
					shouldRun = false;
				} catch (IOException e) {
					Logger.error(e);
				} catch (IllegalStateException e) {
					Logger.error("Caught race condition: " + e.getMessage());
					shouldRun = false;
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			Logger.log("WebSocketWrapperCommandThread exiting");
		}
	}
	
	/**
	 * This call blocks until a connection is made or the {@link WebSocketClientInterface#DEFAULT_CONNECTION_TIMEOUT}
	 * expires.
	 */
	@Override
	public boolean connect() throws IOException, InterruptedException {
				
		if (!isConnected()) {
			Logger.debug("Connecting websocket endpoint...");
			boolean connected = false;
			// A request id of -1 tells the command thread to open the connection.
			runner.runAction(new Action() {
				
				@Override
				public int getRequestId() {
					return -1;
				}
				
				@Override
				public Type getActionType() {
					return null;
				}
				
				@Override
				public void setRequestId(int requestId) {
				}
				
				@Override
				public boolean isBlocking() {
					return true;
				}
			});
			
			boolean signaled;
			try {
				lock.lock();
				// The connection may have opened, and signalled, before the lock was taken.
				signaled = isConnected() || awaitingConnection.await(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
			} finally {
				lock.unlock();				
			}
			
			if (signaled) {
				if (isConnected()) {
					Logger.log("Connected");
					connected = true;
				} else {
					Logger.log("NOT connected");
				}				
			}
			return connected;
		} else {
			return false;
		}
	}

	@Override
	public boolean isConnected() {
		return !wrapper.closed && wrapper.getConnection() != null && wrapper.getConnection().isOpen();
	}

	@Override
	public final Response blockingSend(Action action) throws IOException, InterruptedException {
		
		int requestId = 0;
		
		if (action.isBlocking()) {
			requestId = getNextRequestId();
			action.setRequestId(requestId);
		}
				
		if (isConnected()) {
			try {
				Logger.log("Sending action: " + action);
				runner.runAction(action);
			} catch (NotYetConnectedException e) {
				throw new IllegalStateException("Connection not yet open");
			}
		} else {
		 	throw new IllegalStateException("Cannot complete " + action + ", connection not yet open");
		}
		Response response = null;
		if (requestId != 0) {
			try {
				lock.lock();
				while (true) {
					if (responses.indexOfKey(requestId) >= 0) {
						response = responses.get(requestId);
						responses.remove(requestId);
						break;
					}
	
					boolean signaled = awaitingResponse.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
					if (!signaled) {
						throw new IOException("Request timeout");
					}
				}
			} finally {
				lock.unlock();
			}
		}
		return response;

	}
}
