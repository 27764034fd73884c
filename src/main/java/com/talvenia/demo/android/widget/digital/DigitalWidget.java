/*
 * Combines a DigitalView for the name and unit with a DigitalNumber for the value, stacked in this
 * FrameLayout and sharing its widget layout, descriptor and theme. The children are built in the
 * constructor. The theme and descriptor setters push the new object to both children and
 * invalidate them. Float values are formatted by the descriptor before they reach the number view.
 */
package com.talvenia.demo.android.widget.digital;

import android.content.Context;

import com.talvenia.demo.android.theme.Theme;
import com.talvenia.demo.android.widget.WidgetLayout;
import com.talvenia.demo.android.widget.WidgetView;
import com.talvenia.demo.android.widget.WidgetViewHandler;
import com.talvenia.droid.client.layout.LayoutItem;
import com.talvenia.platform.channel.meta.ChannelDescriptor;

/**
 *
 * Digital Widget.
 * 
 */
public final class DigitalWidget extends WidgetView implements
		WidgetViewHandler {

	private DigitalNumber digitalNumber = null;
	private DigitalView digitalView = null;

	public DigitalWidget(final Context context, final ChannelDescriptor descriptor,
			final WidgetLayout widgetLayout, final LayoutItem layoutItem,
			final Theme theme) {
		super(context, descriptor, widgetLayout, layoutItem);
		this.theme = theme;
		// Built here because setTheme and setChannelDescriptor use both children without null
		// checks.
		buildWiget();
	}

	@Override
	public void prepare() {
	}

	@Override
	public void buildWiget() {
        digitalView = new DigitalView(getContext(), widgetLayout, descriptor, theme);
		// Added first, so FrameLayout draws the value on top of the labels.
		addView(digitalView);
        digitalNumber = new DigitalNumber(getContext(), widgetLayout, descriptor, theme);
		addView(digitalNumber);
	}

	@Override
	public void setValue(final float value) {
		setValue(descriptor.formatData(value));
	}

	@Override
	public void setValue(final String value) {
		if (digitalNumber != null) {
			digitalNumber.setValue(value);
		}
	}

	@Override
	public void setTheme(final Theme theme) {
		super.setTheme(theme);
		digitalNumber.setTheme(theme);
		digitalNumber.invalidate();
		digitalView.setTheme(theme);
		digitalView.invalidate();
	}

	@Override
	public void setChannelDescriptor(final ChannelDescriptor descriptor) {
		super.setChannelDescriptor(descriptor);
		digitalView.setDescriptor(descriptor);
		digitalView.invalidate();
		digitalNumber.setDescriptor(descriptor);
		digitalNumber.invalidate();
	}
}
