/*
 * Shows the app name as the activity's whole content, using a single TextView built in code
 * without a layout file.
 */
package com.talvenia.demo.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.app_name);
		setContentView(text);
	}
}
