package com.talvenia.platform.client.comms;

/**
 * Listener used by clients to know when the {@link ClientInterface} is connected to the server. This allows sending new requests.
 *
 */
public interface ClientConnectionListener {
	/**
	 * Called when the connection state changes.
	 * 
	 * @param connected
	 *            true if the connection has been established
	 */
	public void onConnectionStateChange(boolean connected);

}
