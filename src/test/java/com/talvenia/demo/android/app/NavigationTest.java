/*
 * Drives MainActivity through the action bar and checks that each navigation item swaps in its
 * fragment and is hidden while that fragment shows, that Up returns to Home, and that About starts
 * AboutActivity. It then wraps the activity's client in a dynamic proxy that records, for each
 * unsubscribe, whether it ran on the main looper. After the activity is torn down, it waits for
 * one record per channel in the local channel cache and asserts that none of them ran on the UI
 * thread.
 */
package com.talvenia.demo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.talvenia.demo.android.app.menu.SharedMenu;
import com.talvenia.demo.android.view.DashboardFragment;
import com.talvenia.demo.android.view.HomeFragment;
import com.talvenia.demo.android.view.MapFragment;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.client.comms.ClientInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A3: the action bar's Dashboard and Map items, Up back to Home, and the overflow's About; and
 * leaving the app, which unsubscribes its channels off the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class NavigationTest extends AppDriver {

	@Test
	public void actionBarItemsUpAndAbout() throws Exception {
		startConnected();
		select(R.id.action_navigate_dash);
		assertTrue(current() instanceof DashboardFragment);
		// The item for the screen being shown is hidden, so it cannot be selected again from the
		// bar.
		assertFalse(menu.findItem(R.id.action_navigate_dash).isVisible());
		select(android.R.id.home);
		assertTrue(current() instanceof HomeFragment);
		select(R.id.action_navigate_map);
		assertTrue(current() instanceof MapFragment);
		assertFalse(menu.findItem(R.id.action_navigate_map).isVisible());
		select(android.R.id.home);
		assertTrue(current() instanceof HomeFragment);
		// Back on Home the map item is visible again, so it is hidden only while the map shows.
		assertTrue(menu.findItem(R.id.action_navigate_map).isVisible());
		// From the dashboard straight to the map, shown a second time.
		select(R.id.action_navigate_dash);
		select(R.id.action_navigate_map);
		assertTrue(current() instanceof MapFragment);
		// isShown also checks every ancestor's visibility, so the map shown a second time is
		// really on screen and not just the current fragment.
		assertTrue(current().getView().isShown());
		select(android.R.id.home);
		select(SharedMenu.MENU_ABOUT);
		// About opens as a separate activity rather than a fragment, so it is found through the
		// intent the activity started.
		assertEquals(AboutActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Leaving the app unsubscribes every channel, each call on a thread other than the UI's.
		final ClientInterface client = (ClientInterface) field(activity, "clientInterface");
		// Copy-on-write because unsubscribe calls arrive on background threads while the test
		// thread reads the list's size.
		final List<Boolean> onUiThread = new CopyOnWriteArrayList<Boolean>();
		// Every call is forwarded to the real client, and only unsubscribe is recorded, so
		// teardown behaves exactly as before.
		ReflectionHelpers.setField(activity, "clientInterface", Proxy.newProxyInstance(ClientInterface.class.getClassLoader(),
				new Class<?>[] { ClientInterface.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("unsubscribe")) {
							onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
						}
						try {
							return method.invoke(client, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflective wrapper so the activity sees the client's own
							// exception.
							throw e.getCause();
						}
					}
				}));
		controller.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Ends once there is one record per channel in the local cache; fewer calls leave
				// the wait to time out.
				return onUiThread.size() == ChannelRegistryFactory.localChannelCache().listAllChannels().size();
			}
		});
		// A single unsubscribe made on the main looper fails the test.
		assertFalse(onUiThread.contains(true));
	}
}
