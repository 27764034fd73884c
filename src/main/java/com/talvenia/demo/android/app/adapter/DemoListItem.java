/*
 * Common type for list rows, each of which supplies a title.
 */
package com.talvenia.demo.android.app.adapter;

public interface DemoListItem {
	public String getTitle();
}
