/*
 * Abstract FrameLayout base for channel widgets that holds the channel descriptor, widget layout,
 * layout item, theme and grid position, which subclasses read when they build and draw their child
 * views. The four-argument constructor sizes and places the view from the widget layout. The
 * one-argument constructor leaves every field at its default and sets no layout params. Subclasses
 * receive live readings through the two setValue overloads.
 */
package com.talvenia.demo.android.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.talvenia.demo.android.theme.Theme;
import com.talvenia.droid.client.layout.LayoutItem;
import com.talvenia.platform.channel.meta.ChannelDescriptor;

/**
 * Widget view.
 * 
 */
public abstract class WidgetView extends FrameLayout {

	protected ChannelDescriptor descriptor = null;
	protected WidgetLayout widgetLayout = null;
	protected LayoutItem layoutItem = null;
	protected boolean prepared = false;
	protected Theme theme = null;
	/**
	 * Created up front so setGridPos can update it in place; getGridPos returns this same Point,
	 * so a caller that changes it changes the stored position.
	 */
	protected Point gridPos = new Point();

	public WidgetView(final Context context) {
		super(context);
	}

	public WidgetView(final Context context,
			final ChannelDescriptor descriptor,
			final WidgetLayout widgetLayout, final LayoutItem layoutItem) {
		super(context);
		this.widgetLayout = widgetLayout;
		this.layoutItem = layoutItem;
		this.descriptor = descriptor;

		// With LEFT|TOP gravity the margins act as the view's x/y offset inside the parent
		// FrameLayout.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				widgetLayout.getWidth(), widgetLayout.getHeight());
		params.setMargins(widgetLayout.getPositionX(),
				widgetLayout.getPositionY(), 0, 0);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		setLayoutParams(params);
	}

	public ChannelDescriptor getDescriptor() {
		return this.descriptor;
	}

	public void setChannelDescriptor(final ChannelDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public void setWidgetLayout(final WidgetLayout widgetLayout) {
		this.widgetLayout = widgetLayout;
	}

	public void setLayoutItem(final LayoutItem layoutItem) {
		this.layoutItem = layoutItem;
	}

	public WidgetLayout getWidgetLayout() {
		return this.widgetLayout;
	}

	public LayoutItem getLayoutItem() {
		return this.layoutItem;
	}

	public void setTheme(final Theme theme) {
		this.theme = theme;
	}

	public void setGridPos(final int x, final int y) {
		gridPos.set(x, y);
	}

	public Point getGridPos() {
		return gridPos;
	}

	public abstract void setValue(float value);

	public abstract void setValue(String value);
}
