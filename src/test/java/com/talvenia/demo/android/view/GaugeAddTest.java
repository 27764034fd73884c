package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvenia.demo.android.app.LocalServerApplication;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.widget.WidgetView;
import com.talvenia.demo.android.widget.digital.DigitalWidget;
import com.talvenia.demo.android.widget.radial.RadialWidget;
import com.talvenia.droid.client.layout.Layout.Widget;
import com.talvenia.droid.client.layout.LayoutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A7: add gauges on free space through the gauge type picker (sizes offered by the free space)
 * and the channel picker; a radial gauge on a channel without a min/max range is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class GaugeAddTest extends DashboardDriver {

	@Test
	public void addRadialAndDigitalGaugesAndRefuseChannelWithoutRange() throws Exception {
		openDashboard();
		// freeing (1,5) leaves the column (1,5)-(1,6) free: room for a radial 1x2, not a 2x3
		contextItem(gauge(CAR + "auto.obdii.tps"), R.id.delete);
		contextItem(emptySpace(), R.id.add);
		assertEquals(Arrays.asList("Digital gauge", "Radial gauge 1x2"), pick(2, "Radial gauge 1x2"));
		// device.loc's range is 0 to 0
		pick(4, CAR + "device.loc");
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.msg_widget_minmax_error)));
		assertNull(gauge(CAR + "device.loc"));

		contextItem(emptySpace(), R.id.add);
		pick(2, "Radial gauge 1x2");
		pick(4, CAR + "device.gyr");
		WidgetView gyro = gauge(CAR + "device.gyr");
		assertTrue(gyro instanceof RadialWidget);
		assertEquals(new LayoutItem(Widget.RADIAL_GAUGE, CAR + "device.gyr", 1, 5, 1, 2), gyro.getLayoutItem());

		contextItem(gauge(CAR + "auto.obdii.temp"), R.id.delete);
		contextItem(emptySpace(), R.id.add);
		assertEquals(Arrays.asList("Digital gauge"), pick(2, "Digital gauge"));
		pick(4, CAR + "auto.model.fuel_consumption");
		WidgetView fuel = gauge(CAR + "auto.model.fuel_consumption");
		assertTrue(fuel instanceof DigitalWidget);
		assertEquals(new LayoutItem(Widget.DIGITAL_GAUGE, CAR + "auto.model.fuel_consumption", 1, 3, 1, 1), fuel.getLayoutItem());
		publish(CAR + "auto.model.fuel_consumption", 7.34);
		assertEquals("7.3", waitShown(fuel, "7.3"));
	}
}
