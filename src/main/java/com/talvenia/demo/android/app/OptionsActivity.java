/*
 * Shows a pick list whose contents are chosen by the int "requestCode" extra. Code 0 lists two
 * theme names, 1 and 4 list channel names from the local cache, 2 lists gauge types filtered by
 * two boolean extras, and 3 lists saved layout names. Any other code gives an empty list. Tapping
 * an item returns its text under key_result, with the result code equal to requestCode.
 */
package com.talvenia.demo.android.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talvenia.droid.client.layout.persistence.LayoutPersistence;
import com.talvenia.droid.client.layout.persistence.LayoutPersistenceFactory;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.data.persistence.PersistenceException;

import java.util.ArrayList;

public class OptionsActivity extends ListActivity {

	ArrayList<String> arrayListData = new ArrayList<String>();
	private int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// A missing extra defaults to 0, which selects the theme list.
		requestCode = getIntent().getIntExtra("requestCode", 0);

		final ChannelRegistry cr = ChannelRegistryFactory.localChannelCache();

		switch (requestCode) {
		case 0:
			arrayListData.add("light_theme");
			arrayListData.add("dark_theme");
			break;
		case 1:
			for (Channel c : cr.listAllChannels()) {
				arrayListData.add(c.getName());
			}
			break;

		case 2:
			String[] lstGauge = getResources().getStringArray(R.array.addgauge_options);
			boolean valid_1x2 = getIntent().getBooleanExtra("valid_1x2", false);
			boolean valid_2x3 = getIntent().getBooleanExtra("valid_2x3", false);
			for (String option : lstGauge) {
				// The digital gauge is always offered; each radial size appears only if its extra
				// is true, and both default to false. For example, valid_1x2=true and
				// valid_2x3=false list the digital and 1x2 radial entries; any other array entry
				// is never listed.
				if (option.equals(getString(R.string.digital_gauge))
						|| (option.equals(getString(R.string.radial_gauge_1x2)) && valid_1x2)
						|| (option.equals(getString(R.string.radial_gauge_2x3)) && valid_2x3)) {
					arrayListData.add(option);
				}
			}
			break;
		case 3:
			try {
				LayoutPersistenceFactory lpFactory = new LayoutPersistenceFactory(this);
				LayoutPersistence lp = lpFactory.defaultLayoutPersistence();
				arrayListData.addAll(lp.retrieveAllLayoutNames());

			} catch (PersistenceException e) {
				e.printStackTrace();
				Toast.makeText(this, "Could not load the saved layouts.", Toast.LENGTH_LONG).show();
			}
			break;
		case 4:
			for (Channel c : cr.listAllChannels()) {
				arrayListData.add(c.getName());
			}
			break;
		default:
			break;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListData);

		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		data.putExtra(getString(R.string.key_result), arrayListData.get(position));
		// The result code carries requestCode, not RESULT_OK, so the caller can tell which kind of
		// list produced the value.
		setResult(requestCode, data);
		finish();
		super.onListItemClick(l, v, position, id);
	}
}
