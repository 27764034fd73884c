/*
 * Drives the dashboard through a gauge's context menu. Deleting the throttle gauge must detach its
 * view, leave it unfindable and mark the dashboard edited. The speed gauge is then rebound to the
 * load channel, and a value published on that channel must appear on the same view.
 */
package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvenia.demo.android.app.LocalServerApplication;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.widget.WidgetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A6: delete a gauge, and change a gauge's channel through the channel picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class GaugeDeleteChannelTest extends DashboardDriver {

	@Test
	public void deleteGaugeAndChangeItsChannel() throws Exception {
		openDashboard();
		WidgetView tps = gauge(CAR + "auto.obdii.tps");
		contextItem(tps, R.id.delete);
		assertNull(tps.getParent());
		assertNull(gauge(CAR + "auto.obdii.tps"));
		assertTrue(dash.isEdited);

		WidgetView speed = gauge(CAR + "auto.obdii.speed");
		contextItem(speed, R.id.channel);
		pick(1, CAR + "auto.obdii.load");
		// The same WidgetView object is checked, so the channel change must rebind the existing
		// gauge rather than replace it.
		assertEquals(CAR + "auto.obdii.load", speed.getLayoutItem().getChannelName());
		assertEquals("Load", speed.getDescriptor().getDisplayName());
		publish(CAR + "auto.obdii.load", 42.5);
		assertEquals("42.5", waitShown(speed, "42.5"));
	}
}
