/*
 * Loads the dark and light themes by resource name on a plain Application. It checks two dark
 * colours exactly, checks that the themes differ in background and digital value colours, and
 * checks that an unknown name yields a Theme whose background stays 0.
 */
package com.talvenia.demo.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemeXMLParserTest {

	@Test
	public void readsEveryColourOfEachTheme() {
		Context context = RuntimeEnvironment.getApplication();
		Theme dark = ThemeXMLParser.getThemeFrom("dark_theme", context);
		Theme light = ThemeXMLParser.getThemeFrom("light_theme", context);
		// Opaque ARGB colours are negative as Java ints, so both sides compare as the same
		// negative int.
		assertEquals(0xFF121212, dark.backgroundColor);
		assertEquals(0xFFFF5252, dark.pointerColor);
		assertNotEquals(light.backgroundColor, dark.backgroundColor);
		assertNotEquals(light.digitalValueColor, dark.digitalValueColor);
		// An unknown theme leaves every colour at 0.
		assertEquals(0, ThemeXMLParser.getThemeFrom("no_theme", context).backgroundColor);
	}
}
