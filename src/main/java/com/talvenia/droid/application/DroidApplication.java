/*
 * Base Application that, when the process starts, caches the device's Android ID in a static
 * field, reads a log-level property from a private preferences file and starts ACRA crash
 * reporting; subclasses supply getName.
 */
package com.talvenia.droid.application;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.talvenia.droid.client.properties.SharedPreferencesProperties;
import com.talvenia.platform.utils.log.ILog;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
public abstract class DroidApplication extends Application {

	private static final String KEY_LOG_LEVEL = "log.level";
	private static String androidId;

	/**
	 * Name of the private SharedPreferences file the log level is read from.
	 */
	private static final String NAME = "Test";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Cached once per process. getAndroidId returns null until onCreate has run.
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		SharedPreferencesProperties prop = new SharedPreferencesProperties(super
				.getSharedPreferences(NAME, Context.MODE_PRIVATE));
		String sLogLevel = prop.getProperty(KEY_LOG_LEVEL);

		if (sLogLevel == null || "".equals(sLogLevel)) {
			ILog.Level.LOG.name();
		}
		
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		
	}

	public static String getAndroidId() {
		return androidId;
	}

	public abstract String getName();

}
