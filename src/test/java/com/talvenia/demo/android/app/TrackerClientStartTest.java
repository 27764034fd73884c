package com.talvenia.demo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * A1: the app's start creates the tracker client in the background and says so, and keeps the
 * stored server settings instead of writing its defaults over them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class TrackerClientStartTest extends AppDriver {

	@Test
	public void startCreatesTrackerClientAndKeepsStoredSettings() throws Exception {
		ClickDriveDemoApplication app = (ClickDriveDemoApplication) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Connected to server.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNotNull(app.getTrackerClientInterface());
		assertFalse(app.needsInitialisation());
		// The app never logs a user in.
		assertFalse(app.getTrackerClientInterface().isLoggedIn());
		SharedPreferences prefs = app.getSharedPreferences("ClickDriveDemo", Context.MODE_PRIVATE);
		assertEquals("Local@127.0.0.1", prefs.getString("remote.endpoints", null));
		assertEquals(StandInServer.port, prefs.getString("remote.port", null));
		assertEquals("ClickDriveDemo", prefs.getString("app.name", null));
	}
}
