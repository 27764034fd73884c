package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.talvenia.demo.android.app.LocalServerApplication;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.theme.Theme;
import com.talvenia.demo.android.widget.WidgetView;
import com.talvenia.demo.android.widget.radial.RadialWidget;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.meta.DisplayRange;
import com.talvenia.platform.channel.meta.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * The rules drag and drop and adding a gauge rest on, on the default layout (a 2 x 3 radial
 * gauge on rows 0-2, 1 x 1 digital gauges on rows 3-6, cell (1,6) free): DashboardFragment's
 * checkValid and its free-rectangle search, seen through the "add" item's picker extras; and the
 * rules the radial dial draws and redraws by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class DashboardRulesTest extends DashboardDriver {

	private static final int CASE_1 = 1, CASE_2 = 2, CASE_OTHER = 3;

	@Test
	public void checkValidCasesAndTheLargestFreeRectangle() throws Exception {
		openDashboard();
		WidgetView rpm = gauge(CAR + "auto.obdii.rpm");
		WidgetView speed = gauge(CAR + "auto.obdii.speed");
		WidgetView temp = gauge(CAR + "auto.obdii.temp");
		assertCheck(true, CASE_1, null, speed, 1, 6); // free cell
		assertCheck(true, CASE_1, speed, speed, 0, 3); // its own cell
		assertCheck(false, CASE_1, rpm, rpm, 0, 1); // partly its own cells, partly others'
		assertCheck(true, CASE_2, temp, speed, 1, 3); // a gauge of the same size: swap
		assertCheck(false, CASE_OTHER, rpm, rpm, 1, 0); // runs off the grid's right
		assertCheck(false, CASE_OTHER, gauge(CAR + "auto.obdii.advance"), rpm, 0, 5); // and off its bottom
		assertCheck(false, CASE_2, rpm, speed, 0, 0); // a bigger gauge
		assertCheck(false, CASE_2, speed, rpm, 0, 3); // a smaller one among others

		View container = dash.getView().findViewById(R.id.container);
		assertAddOffers(container, false, false); // only (1,6) is free
		contextItem(gauge(CAR + "auto.obdii.tps"), R.id.delete);
		contextItem(gauge(CAR + "auto.obdii.fuel pressure (diesel)"), R.id.delete);
		// (0,6)-(1,6) and (1,5)-(1,6) are as large: the taller one is kept
		assertAddOffers(container, true, false);
		contextItem(rpm, R.id.delete);
		assertAddOffers(container, true, true);
	}

	/**
	 * The rpm dial given other channel metadata: a range is drawn under its tick labels when the
	 * dial starts above 0, a span below ten without a major tick value still draws, and frequent
	 * values share one timer thread for their delayed redraws.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void radialDialRangesSmallSpansAndFrequentValues() throws Exception {
		openDashboard();
		RadialWidget rpm = (RadialWidget) gauge(CAR + "auto.obdii.rpm");
		Theme theme = (Theme) field(rpm, "theme");
		rpm.setChannelDescriptor(rpmDescriptor(1000f, 9000f, 1000f,
				Arrays.asList(new DisplayRange(DisplayRange.Type.HIGH, 6000f, 7000f))));
		Bitmap dial = drawDial(rpm);
		assertEquals(theme.hightRangeColor, arcColour(rpm, dial, 6500));
		assertEquals(theme.defaultRangeColor, arcColour(rpm, dial, 7500));

		rpm.setChannelDescriptor(rpmDescriptor(0f, 5f, 0f, null));
		drawDial(rpm);

		int timers = timerThreads();
		for (int i = 0; i < 20; i++) {
			rpm.setValue(i * 100f);
		}
		assertEquals(timers, timerThreads());
	}

	private static int timerThreads() {
		int timers = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) {
				timers++;
			}
		}
		return timers;
	}

	private static ChannelDescriptor rpmDescriptor(float min, float max, float majorTick, List<DisplayRange> ranges) {
		return new ChannelDescriptor(CAR + "auto.obdii.rpm", "RPM", new Unit("/min"), "RPM", "RPM", min, max, 1, ranges,
				majorTick, 0f);
	}

	private static Bitmap drawDial(RadialWidget gauge) {
		RadialWidget.Circle circle = (RadialWidget.Circle) field(gauge, "circle");
		Bitmap dial = Bitmap.createBitmap(circle.center.x + circle.radius + 1, circle.center.y + circle.radius + 1,
				Bitmap.Config.ARGB_8888);
		gauge.getChildAt(0).draw(new Canvas(dial));
		return dial;
	}

	/** The colour in the middle of the dial's range stroke at this value's angle. */
	private static int arcColour(RadialWidget gauge, Bitmap dial, float value) {
		RadialWidget.Circle circle = (RadialWidget.Circle) field(gauge, "circle");
		float min = gauge.getDescriptor().getMinValue().floatValue();
		float max = gauge.getDescriptor().getMaxValue().floatValue();
		double angle = Math.toRadians(-200 + (value - min) * 220 / (max - min));
		double r = circle.radius - (int) (0.075 * circle.radius) / 2;
		return dial.getPixel((int) Math.round(circle.center.x + r * Math.cos(angle)),
				(int) Math.round(circle.center.y + r * Math.sin(angle)));
	}

	private void assertCheck(boolean valid, int thisCase, View target, View dragged, int x, int y) {
		Object result = dash.checkValid(dragged, new Point(x, y));
		assertEquals(valid, field(result, "valid"));
		assertEquals(thisCase, field(result, "thisCase"));
		assertSame(target, field(result, "target"));
	}

	private void assertAddOffers(View container, boolean radial1x2, boolean radial2x3) {
		contextItem(container, R.id.add);
		Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(2, picker.getIntExtra("requestCode", -1));
		assertEquals(radial1x2, picker.getBooleanExtra("valid_1x2", false));
		assertEquals(radial2x3, picker.getBooleanExtra("valid_2x3", false));
	}
}
