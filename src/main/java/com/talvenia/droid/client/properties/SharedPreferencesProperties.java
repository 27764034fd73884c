package com.talvenia.droid.client.properties;

import android.content.SharedPreferences;

import java.util.Properties;

/**
 * Properties kept in SharedPreferences: every value set is written through, so stored settings
 * survive a restart.
 */
public class SharedPreferencesProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private final transient SharedPreferences preferences;

	public SharedPreferencesProperties(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public String getProperty(String key) {
		return preferences.getString(key, null);
	}

	@Override
	public String getProperty(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	@Override
	public synchronized Object setProperty(String key, String value) {
		String old = getProperty(key);
		preferences.edit().putString(key, value).commit();
		return old;
	}

	@Override
	public boolean containsKey(Object key) {
		return key instanceof String && preferences.contains((String) key);
	}

	/**
	 * Tests the key, as SharedPreferences.contains does.
	 */
	public boolean contains(String key) {
		return preferences.contains(key);
	}
}
