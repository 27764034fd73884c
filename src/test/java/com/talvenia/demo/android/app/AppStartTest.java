package com.talvenia.demo.android.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app the way Android does, under Robolectric: the application (its "ClickDriveDemo"
 * preferences first pointed at the platform server stand-in on 127.0.0.1, port -Dserver.port,
 * else a free one), then MainActivity. The stand-in runs in its own JVM, since Application.init
 * may run only once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class AppStartTest extends AppDriver {

	@Test
	public void homeScreenShowsConnectedServerAndDemo() throws Exception {
		startConnected();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());
		TextView demo = (TextView) list.getChildAt(1).findViewById(R.id.demo_entity_id);
		assertEquals("VW Touran 1.4TSi", demo.getText().toString());
	}
}
