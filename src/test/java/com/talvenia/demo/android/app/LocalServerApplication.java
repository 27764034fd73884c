package com.talvenia.demo.android.app;

import android.content.Context;

/**
 * The app's own application, with its server settings pointed at the stand-in before its
 * onCreate runs.
 */
public class LocalServerApplication extends ClickDriveDemoApplication {
	@Override
	public void onCreate() {
		getSharedPreferences("ClickDriveDemo", Context.MODE_PRIVATE).edit()
				.putString("remote.endpoints", "Local@127.0.0.1").putString("remote.port", StandInServer.port).commit();
		super.onCreate();
	}
}
