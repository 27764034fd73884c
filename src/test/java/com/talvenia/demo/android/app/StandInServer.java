/*
 * Starts a server in a separate JVM on the test class path and reads its merged output on a daemon
 * thread, which echoes each line and takes the port from the first ready line. start blocks until
 * the port is known and fails after 30 seconds. LocalServerApplication writes port into
 * preferences in onCreate, so start must run before the application is created.
 */
package com.talvenia.demo.android.app;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the platform server stand-in in its own JVM (Application.init may run only once per JVM,
 * and the app runs it too) on 127.0.0.1, port -Dserver.port, else a free one.
 */
public final class StandInServer {

	/**
	 * With port argument 0 the chosen port is learned only from this line.
	 */
	private static final Pattern READY = Pattern.compile("PlatformServer listening on port (\\d+)");

	/**
	 * Written on the reader thread and read by other threads.
	 */
	static volatile String port;

	private static Process server;

	public static void start() throws Exception {
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Cleared so a new start waits for its own process rather than keeping an earlier port.
		port = null;
		server = new ProcessBuilder(java, "-cp", classPath, "standin.server.PlatformServer",
				System.getProperty("server.port", "0"))
				.redirectErrorStream(true).start();
		final Process process = server;
		final CountDownLatch ready = new CountDownLatch(1);
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
					for (String line; (line = in.readLine()) != null;) {
						System.out.println("[server] " + line);
						Matcher m = READY.matcher(line);
						// Only the first matching line sets the port; later matches are just
						// echoed.
						if (port == null && m.find()) {
							port = m.group(1);
							ready.countDown();
						}
					}
				} catch (Exception e) {
					// the server has gone
				}
			}
		});
		// A daemon thread cannot keep the JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
		assertTrue("the server stand-in did not start", ready.await(30, TimeUnit.SECONDS));
	}

	public static void stop() {
		if (server != null) {
			// port is not cleared here.
			server.destroy();
		}
	}
}
