package com.talvenia.platform.client.comms;

/**
 * One server the client may connect to: where it stands, its host and port.
 */
public final class RemoteEndpoint {
	private final String location;
	private final String host;
	private final int port;

	public RemoteEndpoint(String location, String host, int port) {
		this.location = location;
		this.host = host;
		this.port = port;
	}

	public final String getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return "RemoteEndpoint [location=" + location + ", host=" + host + ", port=" + port + "]";
	}
}
