package com.talvenia.demo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Application;

import com.talvenia.demo.android.app.LocalServerApplication;
import com.talvenia.demo.android.app.R;
import com.talvenia.droid.client.layout.Layout;
import com.talvenia.droid.client.layout.Layout.Widget;
import com.talvenia.droid.client.layout.LayoutItem;
import com.talvenia.droid.client.layout.persistence.LayoutPersistence;
import com.talvenia.droid.client.layout.persistence.LayoutPersistenceFactory;
import com.talvenia.platform.data.persistence.PersistenceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A8: Save, Save As, Load and the save prompt on leaving; and the layout persistence round trip
 * (L12) the dashboard rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class LayoutSaveLoadTest extends DashboardDriver {

	@Test
	public void saveSaveAsLoadAndSavePromptOnLeaving() throws Exception {
		openDashboard();
		LayoutPersistence lp = new LayoutPersistenceFactory(activity).defaultLayoutPersistence();
		contextItem(gauge(CAR + "auto.obdii.tps"), R.id.delete);
		// the default layout is saved through the Save As dialog; an empty name saves nothing
		contextItem(gauge(CAR + "auto.obdii.map"), R.id.save);
		answerNameDialog("");
		assertEquals(Arrays.asList("Default Layout"), lp.retrieveAllLayoutNames());
		assertTrue(dash.isEdited);
		contextItem(gauge(CAR + "auto.obdii.map"), R.id.saveAs);
		answerNameDialog("Mine");
		assertEquals(7, size(lp.retrieveLayout("Mine")));
		assertFalse(dash.isEdited);

		// a plain Save under the current name; leaving then asks nothing
		contextItem(gauge(CAR + "auto.obdii.map"), R.id.delete);
		contextItem(gauge(CAR + "auto.obdii.speed"), R.id.save);
		assertEquals(6, size(lp.retrieveLayout("Mine")));
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		navigate(android.R.id.home);
		assertSame(before, ShadowDialog.getLatestDialog());

		// back on the dashboard, Load offers the saved names and shows the one picked
		navigate(R.id.action_navigate_dash);
		assertNull(gauge(CAR + "auto.obdii.map"));
		contextItem(gauge(CAR + "auto.obdii.speed"), R.id.load);
		assertEquals(Arrays.asList("Default Layout", "Mine"), pick(3, "Default Layout"));
		takeDashboard();
		assertNotNull(gauge(CAR + "auto.obdii.map"));

		// leaving an edited dashboard asks to save it
		contextItem(gauge(CAR + "auto.obdii.map"), R.id.delete);
		navigate(android.R.id.home);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(activity.getString(R.string.msg_save_alert), Shadows.shadowOf(prompt).getTitle().toString());

		// a stored layout with a channel this app does not know loads and saves
		Layout old = new Layout("Old");
		old.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, CAR + "auto.obdii.speed", 0, 0, 1, 1));
		old.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, CAR + "auto.obdii.gone", 1, 0, 1, 1));
		assertTrue(lp.saveLayout(old));
		navigate(R.id.action_navigate_dash);
		contextItem(gauge(CAR + "auto.obdii.speed"), R.id.load);
		pick(3, "Old");
		takeDashboard();
		contextItem(gauge(CAR + "auto.obdii.gone"), R.id.save);
		assertEquals(2, size(lp.retrieveLayout("Old")));

		// saved with no gauges it is stored no more, and the app opened anew shows the default
		contextItem(gauge(CAR + "auto.obdii.speed"), R.id.delete);
		contextItem(gauge(CAR + "auto.obdii.gone"), R.id.delete);
		contextItem(emptySpace(), R.id.save);
		assertFalse(lp.retrieveAllLayoutNames().contains("Old"));
		startConnected();
		navigate(R.id.action_navigate_dash);
		assertNotNull(gauge(CAR + "auto.obdii.rpm"));
	}

	@Test
	@Config(application = Application.class)
	public void layoutPersistenceRoundTrip() throws Exception {
		LayoutPersistence lp = new LayoutPersistenceFactory(RuntimeEnvironment.getApplication()).defaultLayoutPersistence();
		Layout layout = new Layout("Trip");
		layout.addLayoutItem(new LayoutItem(Widget.RADIAL_GAUGE, CAR + "auto.obdii.rpm", 0, 0, 2, 3));
		LayoutItem temp = new LayoutItem(Widget.DIGITAL_GAUGE, CAR + "auto.obdii.temp", 1, 6, 1, 1);
		layout.addLayoutItem(temp);
		assertTrue(lp.saveLayout(layout));
		assertEquals(layout, lp.retrieveLayout("Trip"));
		// an item removed from the stored layout stays removed once it is saved again
		Layout stored = lp.retrieveLayout("Trip");
		stored.removeLayoutItem(temp);
		assertTrue(lp.saveLayout(stored));
		assertEquals(stored, lp.retrieveLayout("Trip"));
		assertEquals(Arrays.asList("Trip"), lp.retrieveAllLayoutNames());
		assertTrue(lp.deleteLayout("Trip"));
		assertTrue(lp.retrieveAllLayoutNames().isEmpty());
		assertFalse(lp.deleteLayout("Trip"));
		try {
			lp.retrieveLayout("Trip");
			fail("a deleted layout is not found");
		} catch (PersistenceException expected) {
		}
	}

	private static int size(Layout layout) {
		int n = 0;
		for (LayoutItem item : layout) {
			n++;
		}
		return n;
	}
}
