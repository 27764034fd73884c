/*
 * Renders a mixed list of demo rows and section headers, each kind with its own layout resource.
 * getView picks the layout by the item's class and caches the row's TextViews in a holder stored
 * as the view's tag. A recycled view is reused only when its tag holds the matching kind of
 * holder. For an item of any other DemoListItem type, the recycled view is returned unchanged,
 * which may be null.
 */
package com.talvenia.demo.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvenia.demo.android.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public final class DemoSelectListAdapter extends ArrayAdapter<DemoListItem> {
	private int resourceDemoInfo;
	private int resourceSection;
	private Context context;
	private DateFormat df = new SimpleDateFormat("EEE dd MMM,yyyy hh:mm");

	public DemoSelectListAdapter(Context context, int resourceDemoInfo, int resourceSection, List<DemoListItem> demos) {
		// ArrayAdapter keeps the list and serves getItem; its own layout is never inflated,
		// because getView is overridden.
		super(context, resourceDemoInfo, demos);
		this.resourceDemoInfo = resourceDemoInfo;
		this.resourceSection = resourceSection;
		this.context = context;
	}

	@Override
	public final int getViewTypeCount() {
		return 3;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		DemoListItem item = this.getItem(position);
		if (item instanceof DemoInfoListItem) {
			// The list does not separate view types here, so a recycled view may come from a
			// header row; the tag check inflates a fresh row instead of failing the cast below.
			if (rowView == null || !(rowView.getTag() instanceof DemoListItemViewHolder)) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(resourceDemoInfo, parent, false);
				TextView name = (TextView) rowView.findViewById(R.id.demo_entity_id);
				TextView location = (TextView) rowView.findViewById(R.id.demo_location);
				TextView date = (TextView) rowView.findViewById(R.id.demo_date);
				DemoListItemViewHolder viewHolder = new DemoListItemViewHolder(name, date, location);
				rowView.setTag(viewHolder);
			}
			DemoInfoListItem data = (DemoInfoListItem) item;
			// The tag holds a DemoListItemViewHolder at this point, whether the view was reused or
			// just inflated.
			DemoListItemViewHolder viewHolder = (DemoListItemViewHolder) rowView.getTag();
			viewHolder.name.setText(data.getTitle());
			viewHolder.date.setText(df.format(data.getDemoInfo().getDate()));
			viewHolder.location.setText(data.getDemoInfo().getLocation());

			// TODO These are just a demo
			if (position == 1) {
				// Probably load the real entities from comms and then loop
				// through and
				// check against these
				((RadioButton) rowView.findViewById(R.id.demo_radio_button)).setChecked(true);
			} else {
				((RadioButton) rowView.findViewById(R.id.demo_radio_button)).setChecked(false);
			}
		} else if (item instanceof DemoSectionHeader) {

			// Same recycling rule for headers: reuse only a view whose tag is a header holder,
			// otherwise inflate the section layout.
			if (rowView == null || !(rowView.getTag() instanceof DemoSectionHeaderViewHolder)) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(resourceSection, parent, false);
				TextView text = (TextView) rowView.findViewById(R.id.demo_section_header_text);
				DemoSectionHeaderViewHolder viewHolder = new DemoSectionHeaderViewHolder(text);
				rowView.setTag(viewHolder);
			}
			DemoSectionHeader data = (DemoSectionHeader) item;
			DemoSectionHeaderViewHolder viewHolder = (DemoSectionHeaderViewHolder) rowView.getTag();
			viewHolder.view.setText(data.getTitle());
		}

		return rowView;
	}

	/**
	 * Caches a content row's three TextViews so that binding skips findViewById on reuse; the
	 * radio button is still looked up on each bind.
	 */
	static final class DemoListItemViewHolder {
		final TextView name;
		final TextView date;
		final TextView location;

		public DemoListItemViewHolder(TextView name, TextView date, TextView location) {
			this.name = name;
			this.date = date;
			this.location = location;
		}

	}

	static final class DemoSectionHeaderViewHolder {
		final TextView view;

		public DemoSectionHeaderViewHolder(TextView view) {
			this.view = view;
		}

	}

}
