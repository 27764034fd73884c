package com.talvenia.demo.android.app;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Drives MainActivity as a user does, against the platform server stand-in. The app may start
 * only once per JVM (Application.init starts the Logger, which refuses a second start), so each
 * test class starts it once, in its one test; Surefire gives each test class its own JVM.
 */
public abstract class AppDriver {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected RoboMenu menu;

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	/** Starts MainActivity, waits for "Connected to Local" and builds its options menu. */
	protected void startConnected() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		final TextView status = (TextView) activity.findViewById(R.id.txtServerConnectivity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Connected to Local".contentEquals(status.getText());
			}
		});
		menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
	}

	/** Selects the options menu item with this id (the action bar's Up when it has none). */
	protected void select(int id) {
		android.view.MenuItem item = menu.findItem(id);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item != null ? item : new RoboMenuItem(id));
		idle();
	}

	protected Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The value of the owner's field with this name, declared in its class or a superclass. */
	protected static Object field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	protected static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.call());
	}
}
