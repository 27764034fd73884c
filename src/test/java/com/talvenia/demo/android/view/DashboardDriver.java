package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvenia.demo.android.app.MainActivity;
import com.talvenia.demo.android.app.OptionsActivity;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.app.StandInServer;
import com.talvenia.demo.android.widget.WidgetView;
import com.talvenia.demo.android.widget.digital.DigitalNumber;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.data.NumericList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the dashboard from MainActivity as a user does: context menus by long press, the
 * OptionsActivity pickers, the name dialogs, with data published through the server stand-in.
 * The app starts once per JVM (Application.init starts the Logger once), so each test class
 * holds one test that starts it.
 */
abstract class DashboardDriver {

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
		assertEquals("Connected to Local", status.getText().toString());
		navigate(R.id.action_navigate_dash);
	}

	/** Selects an options menu item (Up for android.R.id.home) and takes the fragment shown. */
	void navigate(int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = id == android.R.id.home ? new RoboMenuItem(id) : menu.findItem(id);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
		takeDashboard();
	}

	void takeDashboard() {
		Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		dash = shown instanceof DashboardFragment ? (DashboardFragment) shown : null;
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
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
		Field current = DigitalNumber.class.getDeclaredField("currentValue");
		current.setAccessible(true);
		DigitalNumber number = (DigitalNumber) gauge.getChildAt(1);
		long deadline = System.currentTimeMillis() + 10000;
		while (!expected.equals(current.get(number)) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			idle();
		}
		return (String) current.get(number);
	}
}
