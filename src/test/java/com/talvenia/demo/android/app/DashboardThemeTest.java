/*
 * Opens the dashboard, long-presses its first gauge and picks Theme from the context menu. It then
 * answers the OptionsActivity request with dark_theme and checks that the gauge colours and the
 * container background change. Finally it starts MainActivity again and checks that the dashboard
 * opens in the dark colours, so the choice must outlast the activity.
 */
package com.talvenia.demo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvenia.demo.android.theme.Theme;
import com.talvenia.demo.android.widget.WidgetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A9: the dashboard's context menu Theme opens the theme picker; dark_theme recolours the gauges
 * and the background, and a new dashboard opens in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class DashboardThemeTest extends AppDriver {

	@Test
	public void darkThemeRecoloursDashboardAndIsRemembered() throws Exception {
		startConnected();
		select(R.id.action_navigate_dash);
		// Taken before the change so that the digital value colour can be compared afterwards.
		Theme light = gaugeTheme();
		assertTrue(gauge().performLongClick());
		// Runs the queued main-looper work so that the context menu dialog is showing.
		idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.theme) {
				// Clicks the Theme entry by its menu id rather than by its position.
				items.performItemClick(null, i, 0);
			}
		}
		idle();
		ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(OptionsActivity.class.getName(), picker.intent.getComponent().getClassName());
		// Only the low 16 bits are compared, because a request started from a support-library
		// fragment carries the fragment's index in the upper bits.
		assertEquals(0, picker.requestCode & 0xffff);
		// Hands back dark_theme in the "result" extra for the captured request.
		Shadows.shadowOf(activity).receiveResult(picker.intent, 0, new Intent().putExtra("result", "dark_theme"));
		idle();
		Theme dark = gaugeTheme();
		assertNotEquals(light.digitalValueColor, dark.digitalValueColor);
		assertEquals(0xFF121212, dark.backgroundColor);
		assertEquals(dark.backgroundColor, background());

		// The app's screen started anew opens its dashboard in the remembered theme.
		startConnected();
		select(R.id.action_navigate_dash);
		assertEquals(dark.backgroundColor, background());
		assertEquals(dark.digitalValueColor, gaugeTheme().digitalValueColor);
	}

	private WidgetView gauge() {
		return (WidgetView) ((ViewGroup) current().getView().findViewById(R.id.container)).getChildAt(0);
	}

	private Theme gaugeTheme() throws Exception {
		// Reads the view's private theme field by reflection, searching superclasses too.
		return (Theme) field(gauge(), "theme");
	}

	private int background() {
		return ((ColorDrawable) activity.findViewById(R.id.container).getBackground()).getColor();
	}
}
