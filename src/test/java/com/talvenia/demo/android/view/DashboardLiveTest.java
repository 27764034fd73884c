/*
 * Opens the dashboard and checks that preferences name the default layout and that the stored
 * layout equals DashboardFragment's default. It also checks that each item's gauge carries that
 * item. It then publishes speed and rpm values through the WebSocket client and polls, idling the
 * main looper, until both gauges show them. Last, it checks that the rpm needle's rotation matches
 * its dial range.
 */
package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.talvenia.demo.android.app.LocalServerApplication;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.widget.WidgetView;
import com.talvenia.droid.client.layout.LayoutItem;
import com.talvenia.droid.client.layout.persistence.LayoutPersistenceFactory;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.data.NumericList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A4: the dashboard opened from Home shows the default layout, stored in SQLite on first start,
 * and its gauges show the values published on their channels through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class DashboardLiveTest extends DashboardDriver {

	@Test
	public void defaultLayoutIsStoredAndGaugesShowPublishedValues() throws Exception {
		openDashboard();
		assertEquals("Default Layout", activity.getSharedPreferences("ClickDriveDemo", Context.MODE_PRIVATE)
				.getString(activity.getString(R.string.current_layout), ""));
		assertEquals(DashboardFragment.getDefaultLayout(),
				new LayoutPersistenceFactory(activity).defaultLayoutPersistence().retrieveLayout("Default Layout"));
		for (LayoutItem item : DashboardFragment.getDefaultLayout()) {
			// gauge finds the view by its channel tag, so a missing gauge throws here.
			assertEquals(item, gauge(item.getChannelName()).getLayoutItem());
		}

		WidgetView speed = gauge(CAR + "auto.obdii.speed");
		WidgetView rpm = gauge(CAR + "auto.obdii.rpm");
		ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET)
				.publish(CAR + "auto.obdii.speed", new NumericList(87.25));
		ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET)
				.publish(CAR + "auto.obdii.rpm", new NumericList(4000));
		View number = speed.getChildAt(1);
		View details = rpm.getChildAt(2);
		// Uses the channel's own formatter so the decimal places come from its descriptor; only
		// the leading 87 is pinned below.
		String shown = speed.getDescriptor().formatData(87.25f);
		long deadline = System.currentTimeMillis() + 10000;
		// Both values arrive independently and are awaited together; if the deadline passes, the
		// assertions below show which one never arrived.
		while (!(shown.equals(field(number, "currentValue")) && "4000.0".equals(field(details, "currentValue")))
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			// Lets UI updates posted by the client run on the main looper.
			idle();
		}
		assertEquals(shown, field(number, "currentValue"));
		assertTrue(shown, shown.startsWith("87"));
		assertEquals("4000.0", field(details, "currentValue"));
		// the needle turns linearly over the 220 degree dial from the channel's minimum to maximum
		float min = rpm.getDescriptor().getMinValue().intValue();
		float max = rpm.getDescriptor().getMaxValue().intValue();
		// For example, with min 0 and max 8000, 4000 gives -20 + 4000 * 220 / 8000 = 90 degrees.
		assertEquals(-20 + (4000 - min) * 220 / (max - min), rpm.getChildAt(1).getRotation(), 0.01);
	}
}
