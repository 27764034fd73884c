package com.talvenia.platform.application;

/**
 * List of all standard application plugins we support.
 *
 */
public interface PluginList {

	/**
	 * Name of the tracker plugin; the same string as Tracker.KEY_TRACKER.
	 */
	static final String PLUGIN_TRACKER = "tracker";
	
}
