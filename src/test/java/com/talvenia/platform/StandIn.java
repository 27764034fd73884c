package com.talvenia.platform;

import static org.junit.Assert.assertTrue;

import com.talvenia.platform.client.comms.ServerConnectivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import standin.server.PlatformServer;

/**
 * Starts the platform server stand-in once per test JVM on a free port and points the client
 * library at it, as the programs' settings do. Keeps a copy of the log for the tests to read.
 */
final class StandIn {

	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
	static PlatformServer server;

	static synchronized PlatformServer start() throws Exception {
		if (server == null) {
			final PrintStream out = System.out;
			// the logger writes to the System.out of the moment it starts
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					out.write(b);
					synchronized (LOG) {
						LOG.write(b);
					}
				}

				@Override
				public void write(byte[] b, int off, int len) {
					out.write(b, off, len);
					synchronized (LOG) {
						LOG.write(b, off, len);
					}
				}
			}, true));
			try {
				PlatformServer.initApplication();
			} finally {
				System.setOut(out);
			}
			server = new PlatformServer(0);
			server.start();
			Properties props = new Properties();
			props.setProperty(ServerConnectivity.KEY_REMOTE_HOSTS, "Local@127.0.0.1");
			props.setProperty(ServerConnectivity.KEY_REMOTE_PORT, String.valueOf(server.getPort()));
			ServerConnectivity.init(props);
		}
		return server;
	}

	/**
	 * Waits up to 5 s for the log to hold the text.
	 */
	static void awaitLog(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!log().contains(text) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue("Not in the log: " + text, log().contains(text));
	}

	private static String log() {
		synchronized (LOG) {
			return new String(LOG.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
