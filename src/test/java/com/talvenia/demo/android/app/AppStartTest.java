package com.talvenia.demo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app the way Android does, under Robolectric: the application (its "ClickDriveDemo"
 * preferences first pointed at the platform server stand-in on 127.0.0.1, port -Dserver.port,
 * else a free one), then MainActivity. The stand-in runs in its own JVM, since Application.init
 * may run only once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.LocalServerApplication.class)
public class AppStartTest {

	private static final Pattern READY = Pattern.compile("PlatformServer listening on port (\\d+)");

	static volatile String port;

	private static Process server;

	/**
	 * The app's own application, with the server settings written before its onCreate runs.
	 */
	public static class LocalServerApplication extends ClickDriveDemoApplication {
		@Override
		public void onCreate() {
			getSharedPreferences("ClickDriveDemo", Context.MODE_PRIVATE).edit()
					.putString("remote.endpoints", "Local@127.0.0.1").putString("remote.port", port).commit();
			super.onCreate();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "-cp", classPath, "standin.server.PlatformServer",
				System.getProperty("server.port", "0"))
				.redirectErrorStream(true).start();
		final CountDownLatch ready = new CountDownLatch(1);
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					for (String line; (line = in.readLine()) != null;) {
						System.out.println("[server] " + line);
						Matcher m = READY.matcher(line);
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
		reader.setDaemon(true);
		reader.start();
		assertTrue("the server stand-in did not start", ready.await(30, TimeUnit.SECONDS));
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.destroy();
		}
	}

	@Test
	public void homeScreenShowsConnectedServerAndDemo() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView status = (TextView) activity.findViewById(R.id.txtServerConnectivity);
		long deadline = System.currentTimeMillis() + 30000;
		while (!"Connected to Local".contentEquals(status.getText()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Connected to Local", status.getText().toString());

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());
		TextView demo = (TextView) list.getChildAt(1).findViewById(R.id.demo_entity_id);
		assertEquals("VW Touran 1.4TSi", demo.getText().toString());
	}
}
