/*
 * Contract for a leveled logger: callers configure it from properties, submit text or throwables
 * at a level, then stop it cleanly or forcibly.
 */
package com.talvenia.platform.utils.log;

import java.util.Properties;

public interface ILog {

	public static enum Level {
		DEBUG, LOG, WARN, ERROR
	}

	void _log(Level level, Throwable message);

	void _log(Level level, String message);

	Level getLevel();

	void setLevel(Level level);

	String getName();

	void setName(String name);

	void initialize(Properties props);

	boolean isInitialised();

	boolean isLive();

	void cleanShutDown();

	void forceShutDown();

}
