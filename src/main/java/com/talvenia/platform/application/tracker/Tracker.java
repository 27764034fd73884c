/*
 * Holds two shared string key constants, tracker and trackee.
 */
package com.talvenia.platform.application.tracker;

/**
 * Tracker Service IF.
 * 
 */
public interface Tracker {


	public static final String KEY_TRACKER = "tracker";
	public static final String KEY_TRACKEE = "trackee";


}
