package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.talvenia.demo.android.app.AppDriver;
import com.talvenia.demo.android.app.OptionsActivity;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.widget.WidgetView;
import com.talvenia.demo.android.widget.digital.DigitalNumber;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.data.NumericList;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drives the dashboard from MainActivity as a user does: context menus by long press, the
 * OptionsActivity pickers, the name dialogs, touch sequences through the DragLayer, with data
 * published through the server stand-in.
 */
abstract class DashboardDriver extends AppDriver {

	static final String CAR = "clickdrivedemo:demoCar:";

	DashboardFragment dash;

	void openDashboard() throws Exception {
		startConnected();
		navigate(R.id.action_navigate_dash);
	}

	/** Selects an options menu item (Up for android.R.id.home) and takes the fragment shown. */
	void navigate(int id) {
		select(id);
		takeDashboard();
	}

	void takeDashboard() {
		Object shown = current();
		dash = shown instanceof DashboardFragment ? (DashboardFragment) shown : null;
	}

	View emptySpace() {
		return dash.getView().findViewById(R.id.container);
	}

	/** The gauge on the dashboard showing this channel, or null. */
	WidgetView gauge(String channel) {
		ViewGroup container = (ViewGroup) emptySpace();
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			if (v instanceof WidgetView && channel.equals(v.getTag())) {
				return (WidgetView) v;
			}
		}
		return null;
	}

	/** Long-presses v and clicks the context menu entry with this id. */
	void contextItem(View v, int id) {
		assertNotNull(v);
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
	 * Opens the OptionsActivity the dashboard started with requestCode, clicks value in its list
	 * and hands its result back; returns the list offered.
	 */
	List<String> pick(int requestCode, String value) {
		ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(OptionsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode & 0xffff);
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, started.intent).setup().get();
		ListView list = options.getListView();
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			offered.add((String) list.getAdapter().getItem(i));
		}
		list.performItemClick(null, offered.indexOf(value), 0);
		ShadowActivity result = Shadows.shadowOf(options);
		Shadows.shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
		idle();
		return offered;
	}

	/** Types name into the Save As dialog on screen and presses Ok. */
	void answerNameDialog(String name) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.menu_save_as), Shadows.shadowOf(dialog).getTitle().toString());
		((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void publish(String channel, double value) throws Exception {
		ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET).publish(channel, new NumericList(value));
	}

	/** Waits until the digital gauge shows expected; returns what it shows. */
	static String waitShown(WidgetView gauge, String expected) throws Exception {
		DigitalNumber number = (DigitalNumber) gauge.getChildAt(1);
		long deadline = System.currentTimeMillis() + 10000;
		while (!expected.equals(field(number, "currentValue")) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			idle();
		}
		return (String) field(number, "currentValue");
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
