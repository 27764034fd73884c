/*
 * Runs the command-line programs the way their users do and checks one script step in-process.
 * start copies config/publish_test.props into a new temporary working directory, replaces the
 * remote port with the port of the server StandIn started, and launches the main class in a new
 * JVM on the current classpath. The TestRunner test reads that process's output for result lines.
 * The wait test installs a proxy client through TestConnectivity.provider.
 */
package com.talvenia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvenia.platform.application.notification.ChannelStateNotification;
import com.talvenia.platform.application.notification.NotificationListener;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.client.comms.application.tracker.TrackerClientInterface;
import com.talvenia.platform.login.LoginManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import test.runners.BinaryTest;
import test.runners.ConnectivityProvider;
import test.runners.TestConnectivity;
import test.runners.tasks.WaitForNotificationTest;

/**
 * The command-line programs run as their users run them: in a JVM of their own, from a working
 * directory holding the shipped config (pointed at the in-process stand-in's port).
 */
public class ProgramsTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	private static Process start(String mainClass) throws Exception {
		File dir = Files.createTempDirectory("program").toFile();
		new File(dir, "config").mkdir();
		Properties props = new Properties();
		// This relative path is read from the test JVM's working directory; the child process
		// reads the copy written under dir.
		try (FileInputStream in = new FileInputStream("config/publish_test.props")) {
			props.load(in);
		}
		props.setProperty(ServerConnectivity.KEY_REMOTE_PORT, String.valueOf(StandIn.server.getPort()));
		try (OutputStream out = new FileOutputStream(new File(dir, "config/publish_test.props"))) {
			props.store(out, null);
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		StringBuilder cp = new StringBuilder();
		// Entries are made absolute because the child runs in dir, where relative classpath
		// entries would resolve to the wrong place.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			cp.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
		}
		// redirectErrorStream merges stderr into stdout, so the reader thread sees all output and
		// drains both streams.
		return new ProcessBuilder(java, "-cp", cp.toString(), mainClass).directory(dir)
				.redirectErrorStream(true).start();
	}

	@Test
	public void testRunnerEndsWithFourTrueResults() throws Exception {
		final Process p = start("test.runners.TestRunner");
		final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
		// Only lines containing FINAL RESULT are kept. If reading fails, the exception text is
		// queued so the assertion shows it instead of timing out.
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					if (line.contains("FINAL RESULT")) {
						results.add(line);
					}
				}
			} catch (Exception e) {
				results.add(e.toString());
			}
		});
		// A daemon thread, so a reader still blocked on output does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		try {
			// Four result lines are required, each within 60 s. Text before FINAL RESULT is
			// ignored; the rest must be exactly "FINAL RESULT :true".
			for (int i = 0; i < 4; i++) {
				String line = results.poll(60, TimeUnit.SECONDS);
				assertFalse("no result", line == null);
				assertEquals(line, "FINAL RESULT :true", line.substring(line.indexOf("FINAL RESULT")));
			}
		} finally {
			// The child is killed even if it would keep running after its results.
			p.destroyForcibly();
		}
	}

	/**
	 * The subscribe script's wait step, in-process, on a client whose channel-state notification
	 * comes as soon as the step's listener is added, before the step waits.
	 */
	@Test
	public void waitForNotificationEndsWhenTheNotificationCameBeforeTheWait() throws Exception {
		final String name = "tracker:device.loc:publisher@mail.example";
		// The proxy answers every ClientInterface method. addNotificationListener at once hands
		// the new listener a closed-state notification, methods returning boolean return true, and
		// all others return null.
		final ClientInterface client = (ClientInterface) Proxy.newProxyInstance(ClientInterface.class.getClassLoader(),
				new Class<?>[] { ClientInterface.class }, (proxy, method, args) -> {
					if (method.getName().equals("addNotificationListener")) {
						((NotificationListener) args[0]).onNotification(new ChannelStateNotification("server", new Channel(name, 1), false));
					}
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		// TestConnectivity.provider is a static hook; the step under test is expected to take its
		// client from it.
		TestConnectivity.provider = new ConnectivityProvider() {
			public LoginManager getLoginManager() { return null; }
			public ClientInterface getClientInterface() { return client; }
			public TrackerClientInterface getTrackerClientInterface() { return null; }
			public CountDownLatch getDoneSignal() { return null; }
		};
		final BinaryTest wait = new WaitForNotificationTest(name);
		// The step runs on its own daemon thread, so a wait that never ends is caught by the 5 s
		// join instead of hanging the test.
		Thread t = new Thread(() -> wait.run());
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertFalse("still waiting", t.isAlive());
		assertTrue(wait.success);
	}
}
