package com.talvenia.demo.android.app;

/**
 * Shows the app's name, as AboutActivity does.
 */
public class HelpActivity extends AboutActivity {
}
