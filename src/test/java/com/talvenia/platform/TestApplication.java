package com.talvenia.platform;

import java.util.Properties;

/**
 * Runs Application.init once per test JVM as the platform server does (a second Logger start
 * throws).
 */
public final class TestApplication {
	private static boolean started;

	public static synchronized void init() {
		if (!started) {
			Properties props = new Properties();
			props.setProperty(Application.KEY_NAME, "ClickDriveDemo");
			props.setProperty("app.server", "true");
			props.setProperty("log.level", "WARN");
			Application.init(props);
			started = true;
		}
	}
}
