package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.talvenia.demo.android.app.LocalServerApplication;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.widget.WidgetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A5: Edit from a gauge's context menu puts the dashboard in drag mode with a Done button; touch
 * drags through the DragLayer move a gauge to free cells and swap two of the same size; Done
 * ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class DashboardEditTest extends DashboardDriver {

	@Test
	public void editModeDragsGaugesToFreeCellsAndSwapsUntilDone() throws Exception {
		openDashboard();
		WidgetView speed = gauge(CAR + "auto.obdii.speed");
		contextItem(speed, R.id.edit);
		ActionBar bar = activity.getSupportActionBar();
		View done = bar.getCustomView();
		assertNotNull(done.findViewById(R.id.actionbar_done));
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);

		// speed (0,3) to the free cell (1,6), right of the fuel pressure gauge
		WidgetView temp = gauge(CAR + "auto.obdii.temp");
		WidgetView fuel = gauge(CAR + "auto.obdii.fuel pressure (diesel)");
		assertTrue(drag(speed, temp.getLeft(), fuel.getTop()));
		assertCell(speed, 1, 6);

		// map (0,4) onto acc (1,4), of the same size: they swap
		WidgetView map = gauge(CAR + "auto.obdii.map");
		WidgetView acc = gauge(CAR + "device.acc");
		assertTrue(drag(map, acc.getLeft(), acc.getTop()));
		assertCell(map, 1, 4);
		assertCell(acc, 0, 4);
		assertTrue(dash.isEdited);

		done.findViewById(R.id.actionbar_done).performClick();
		idle();
		assertFalse((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
		// the dashboard's title and Up come back
		assertEquals(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP,
				bar.getDisplayOptions() & (ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP));
		// out of edit mode a touch sequence moves nothing
		assertFalse(drag(acc, map.getLeft(), map.getTop()));
		assertCell(acc, 0, 4);
	}
}
