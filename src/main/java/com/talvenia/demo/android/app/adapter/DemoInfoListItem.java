/*
 * Wraps a DemoInfo as a list row: its entity field becomes the row title, and the adapter reads
 * the wrapped info for date and location.
 */
package com.talvenia.demo.android.app.adapter;

import com.talvenia.demo.android.app.data.DemoInfo;

public class DemoInfoListItem implements DemoListItem {
	private final DemoInfo info;

	public DemoInfoListItem(DemoInfo info) {
		this.info = info;
	}

	public DemoInfo getDemoInfo() {
		return info;
	}

	@Override
	public String getTitle() {
		return info.entity;
	}

	@Override
	public String toString() {
		return "DemoInfoListItem [info=" + info + "]";
	}

}
