package com.talvenia.platform;

import com.talvenia.platform.client.comms.ServerConnectivity;

import java.util.Properties;

import standin.server.PlatformServer;

/**
 * Starts the platform server stand-in once per test JVM on a free port and points the client
 * library at it, as the programs' settings do.
 */
final class StandIn {

	static PlatformServer server;

	static synchronized PlatformServer start() throws Exception {
		if (server == null) {
			PlatformServer.initApplication();
			server = new PlatformServer(0);
			server.start();
			Properties props = new Properties();
			props.setProperty(ServerConnectivity.KEY_REMOTE_HOSTS, "Local@127.0.0.1");
			props.setProperty(ServerConnectivity.KEY_REMOTE_PORT, String.valueOf(server.getPort()));
			ServerConnectivity.init(props);
		}
		return server;
	}
}
