package com.talvenia.demo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvenia.demo.android.app.menu.SharedMenu;
import com.talvenia.demo.android.view.DashboardFragment;
import com.talvenia.demo.android.view.HomeFragment;
import com.talvenia.demo.android.view.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * A3: the action bar's Dashboard and Map items, Up back to Home, and the overflow's About.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class NavigationTest extends AppDriver {

	@Test
	public void actionBarItemsUpAndAbout() throws Exception {
		startConnected();
		select(R.id.action_navigate_dash);
		assertTrue(current() instanceof DashboardFragment);
		assertFalse(menu.findItem(R.id.action_navigate_dash).isVisible());
		select(android.R.id.home);
		assertTrue(current() instanceof HomeFragment);
		select(R.id.action_navigate_map);
		assertTrue(current() instanceof MapFragment);
		assertFalse(menu.findItem(R.id.action_navigate_map).isVisible());
		select(android.R.id.home);
		assertTrue(current() instanceof HomeFragment);
		assertTrue(menu.findItem(R.id.action_navigate_map).isVisible());
		// From the dashboard straight to the map, shown a second time.
		select(R.id.action_navigate_dash);
		select(R.id.action_navigate_map);
		assertTrue(current() instanceof MapFragment);
		assertTrue(current().getView().isShown());
		select(android.R.id.home);
		select(SharedMenu.MENU_ABOUT);
		assertEquals(AboutActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
