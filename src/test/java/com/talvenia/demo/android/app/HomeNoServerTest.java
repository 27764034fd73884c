package com.talvenia.demo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * A2 without a server: the home screen's connection wait, which a turn of the device starts
 * anew, its timeout dialog, its Retry (the wait runs again and times out again) and its Cancel;
 * the start never says it is connected. Then the server comes up on the app's port, and Retry
 * shows the connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeNoServerTest.NoServerApplication.class)
public class HomeNoServerTest {

	/** The app pointed at a free port of this machine with nothing listening on it. */
	public static class NoServerApplication extends ClickDriveDemoApplication {
		static int port;

		@Override
		public void onCreate() {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			getSharedPreferences("ClickDriveDemo", Context.MODE_PRIVATE).edit()
					.putString("remote.endpoints", "Local@127.0.0.1").putString("remote.port", "" + port).commit();
			super.onCreate();
		}
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	@Test
	public void timeoutDialogRetriesAndCancels() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog);
		// the device turns during the wait: the old screen's dialog goes, the new screen waits
		MainActivity activity = controller.recreate().get();
		assertFalse(waiting.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNotSame(waiting, ShadowDialog.getLatestDialog());
		AlertDialog timeout = awaitTimeoutDialog();
		assertFalse(activity.isApplicationConnected());

		timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(timeout.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		AlertDialog again = awaitTimeoutDialog();
		assertNotSame(timeout, again);

		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isShowing());
		assertEquals("Disconnected!", ((TextView) activity.findViewById(R.id.txtServerConnectivity))
				.getText().toString());
		assertFalse(ShadowToast.showedToast("Connected to server."));

		// the device turns again; once the new wait has timed out, the server comes up on the
		// app's port, and after the app has subscribed, Retry shows the connection
		final MainActivity turned = controller.recreate().get();
		AlertDialog last = awaitTimeoutDialog();
		System.setProperty("server.port", "" + NoServerApplication.port);
		StandInServer.start();
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return turned.isApplicationConnected();
			}
		});
		last.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(last.isShowing());
		assertEquals("Connected to Local", ((TextView) turned.findViewById(R.id.txtServerConnectivity))
				.getText().toString());
		assertTrue(turned.isApplicationConnected());
	}

	/** Waits past HomeFragment's 10 s connection wait for the timeout dialog. */
	private static AlertDialog awaitTimeoutDialog() throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		Dialog dialog = ShadowDialog.getLatestDialog();
		while (!(dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		ShadowAlertDialog shown = Shadows.shadowOf((AlertDialog) dialog);
		assertEquals("Connection timeout", shown.getTitle().toString());
		assertEquals("Could not connect to the server. Retry?", shown.getMessage().toString());
		return (AlertDialog) dialog;
	}
}
