/*
 * Returns the same drawable resource for every entity and ignores the argument.
 */
package com.talvenia.demo.android.app.util;

import com.talvenia.demo.android.app.R;

public class IconUtils {
	public static final int getIconResource(String entity) {
		return R.drawable.panda;
	}

}
