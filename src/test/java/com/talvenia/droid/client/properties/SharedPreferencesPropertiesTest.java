/*
 * Checks that SharedPreferencesProperties writes through to Android SharedPreferences. setProperty
 * returns the value it replaces, and a second instance over the same preferences reads what the
 * first stored. getProperty falls back to the given default for an absent key, and both contains
 * and containsKey test keys.
 */
package com.talvenia.droid.client.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPreferencesPropertiesTest {

	@Test
	public void storedSettingsSurviveARestartAndContainsTestsKeys() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ClickDriveDemo",
				Context.MODE_PRIVATE);
		SharedPreferencesProperties props = new SharedPreferencesProperties(prefs);
		// Expecting null here means the key must be absent at the start. The second set then
		// returns 9091, the value it overwrites.
		assertNull(props.setProperty("remote.port", "9091"));
		assertEquals("9091", props.setProperty("remote.port", "4000"));

		// A new instance on the same preferences, as after a restart.
		SharedPreferencesProperties restarted = new SharedPreferencesProperties(prefs);
		assertEquals("4000", restarted.getProperty("remote.port"));
		// The endpoints key was never set, so the two-argument getProperty yields its default.
		assertEquals("none", restarted.getProperty("remote.endpoints", "none"));
		assertTrue(restarted.contains("remote.port"));
		assertTrue(restarted.containsKey("remote.port"));
		// contains tests keys, not values as Properties.contains does.
		assertFalse(restarted.contains("4000"));
		assertFalse(restarted.containsKey("remote.endpoints"));
	}
}
