package com.talvenia.demo.android.app.adapter;

/**
 * A section header row of the demo list.
 */
public class DemoSectionHeader implements DemoListItem {
	private final String title;

	public DemoSectionHeader(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

}
