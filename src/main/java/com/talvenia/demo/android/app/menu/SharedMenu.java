/*
 * Builds and handles an options menu shared between activities. onCreateOptionsMenu adds an About
 * entry kept in the overflow. onOptionsItemSelected starts AboutActivity or HelpActivity for the
 * matching id and returns true.
 */
package com.talvenia.demo.android.app.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talvenia.demo.android.app.AboutActivity;
import com.talvenia.demo.android.app.HelpActivity;
import com.talvenia.demo.android.app.R;

public class SharedMenu {
	public static final int MENU_ABOUT = 1000;
	public static final int MENU_FAQ = 1001;

	public static void onCreateOptionsMenu(Menu menu, Context ctx) {
		MenuItem item;
		item = menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, ctx.getString(R.string.menu_about));
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	public static boolean onOptionsItemSelected(MenuItem item, Activity caller) {
		Intent i = null;
		switch (item.getItemId()) {
		case MENU_ABOUT:
			i = new Intent(caller, AboutActivity.class);
			caller.startActivity(i);
			break;
		case MENU_FAQ:
			i = new Intent(caller, HelpActivity.class);
			caller.startActivity(i);
			break;
		default:
			// Any other id returns false, so the caller's own menu handling can proceed.
			return false;
		}
		return true;
	}
}
