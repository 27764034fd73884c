package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvenia.demo.android.app.MainActivity;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.app.StandInServer;
import com.talvenia.demo.android.widget.WidgetView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Opens the dashboard from MainActivity connected to the platform server stand-in, and drives it
 * as a user does: long presses, context menu items, touch sequences through the DragLayer. The
 * app starts once per JVM (Application.init starts the Logger once), so each test class holds
 * one test.
 */
abstract class EditDriver {

	static final String CAR = "clickdrivedemo:demoCar:";

	MainActivity activity;
	DashboardFragment dash;

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	void openDashboard() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView status = (TextView) activity.findViewById(R.id.txtServerConnectivity);
		long deadline = System.currentTimeMillis() + 30000;
		while (!"Connected to Local".contentEquals(status.getText()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			idle();
		}
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_navigate_dash));
		idle();
		dash = (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertNotNull(dash);
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	WidgetView gauge(String channel) {
		ViewGroup container = (ViewGroup) dash.getView().findViewById(R.id.container);
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			if (v instanceof WidgetView && channel.equals(v.getTag())) {
				return (WidgetView) v;
			}
		}
		throw new AssertionError("no gauge on " + channel);
	}

	/** Long-presses v and clicks the context menu entry with the given id. */
	void contextItem(View v, int id) {
		assertTrue(v.performLongClick());
		idle();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no context menu item " + id);
	}

	/**
	 * Touches down on the gauge's middle and drags it until its top-left is at (left, top);
	 * returns whether the drop preview showed there before the release.
	 */
	boolean drag(View gauge, int left, int top) {
		View layer = dash.getView().findViewById(R.id.drag_layer);
		float x = gauge.getLeft() + gauge.getWidth() / 2f;
		float y = gauge.getTop() + gauge.getHeight() / 2f;
		float dx = left - gauge.getLeft();
		float dy = top - gauge.getTop();
		touch(layer, MotionEvent.ACTION_DOWN, x, y);
		touch(layer, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(layer, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		View preview = layer.findViewById(R.id.fake_dragview);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) preview.getLayoutParams();
		boolean shown = preview.getVisibility() == View.VISIBLE && params.leftMargin == left && params.topMargin == top
				&& params.width >= gauge.getWidth() && params.height >= gauge.getHeight();
		touch(layer, MotionEvent.ACTION_UP, x + dx, y + dy);
		idle();
		assertEquals(View.GONE, preview.getVisibility());
		return shown;
	}

	private static void touch(View layer, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		layer.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** The gauge sits on cell (x, y): in its layout item, in the dashboard's map and on screen. */
	void assertCell(WidgetView gauge, int x, int y) {
		assertEquals(x, gauge.getLayoutItem().getPositionX());
		assertEquals(y, gauge.getLayoutItem().getPositionY());
		assertSame(gauge, ((Map<?, ?>) field(dash, "widgets")).get("widget_" + y + "-" + x));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gauge.getLayoutParams();
		assertEquals(gauge.getWidgetLayout().getPositionX(), params.leftMargin);
		assertEquals(gauge.getWidgetLayout().getPositionY(), params.topMargin);
		assertEquals(params.leftMargin, gauge.getLeft());
		assertEquals(params.topMargin, gauge.getTop());
	}
}
