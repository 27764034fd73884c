/*
 * Holds a debug switch and menu item ids numbered upward from Menu.FIRST, all of them compile-time
 * constants.
 */
package com.talvenia.demo.android.dragdrop;

import android.view.Menu;

public class DragSettings {
	public static final boolean Debugging = false;

	private static final int ENABLE_S2_MENU_ID = Menu.FIRST;
	private static final int DISABLE_S2_MENU_ID = Menu.FIRST + 1;
	private static final int ADD_OBJECT_MENU_ID = Menu.FIRST + 2;
	private static final int CHANGE_TOUCH_MODE_MENU_ID = Menu.FIRST + 3;

}
