/*
 * Hosts three screens (home, map, dashboard) that replace each other in one container. Once
 * created, the activity opens a websocket client on a background thread and subscribes one shared
 * listener to every channel in the local channel cache. Incoming data goes to whichever fragment
 * Handler is currently set, so each navigation step both swaps the fragment and calls setHandler.
 * Connectivity moves DISCONNECTED, CONNECTED, SUBSCRIBED, and listeners hear only about entering
 * or leaving SUBSCRIBED. onDestroy waits for the subscribing thread, then unsubscribes the same
 * channels; leaving an edited dashboard first offers to save it.
 */
package com.talvenia.demo.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talvenia.demo.android.app.menu.SharedMenu;
import com.talvenia.demo.android.view.DashboardFragment;
import com.talvenia.demo.android.view.HomeFragment;
import com.talvenia.demo.android.view.MapFragment;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelListener;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.client.comms.ClientConnectionListener;
import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity implements DashboardFragment.DashBoardCallback {

	private static final int INDEX_MAP = 1;

	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	/**
	 * Used as the insertion index when homeFragment is registered as a connectivity listener.
	 */
	private static final int INDEX_HOME = 0;

	private static final int INDEX_DASH = 2;

	private HomeFragment homeFragment;
	private MapFragment mapFragment;

	/**
	 * Only SUBSCRIBED counts as connected, both for listener notification and for
	 * isApplicationConnected.
	 */
	public enum Connectivity {
		DISCONNECTED, CONNECTED, SUBSCRIBED
	}

	/** The current state of the application's connectivity */
	private Connectivity applicationConnectivityState = Connectivity.DISCONNECTED;

	/**
	 * Only navigateToHome adds to this list, once, when homeFragment is first created.
	 */
	private ArrayList<ApplicationConnectivityListener> connectivityListeners = new ArrayList<ApplicationConnectivityListener>();

	private final ChannelRegistry cr = ChannelRegistryFactory.localChannelCache();

	private DashboardFragment dashboardFragment;

	/**
	 * Assigned on the subscriber thread and read in onDestroy's thread only after
	 * subscriber.join(), which makes the assignment visible there.
	 */
	private ClientInterface clientInterface;

	/** The thread of subscribeChannels; onDestroy's unsubscribing waits for it to end. */
	private Thread subscriber;

	/**
	 * A single instance serves every channel and every screen; its handler is re-pointed on each
	 * navigation.
	 */
	private MyChannelListener channelListener;

	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);

		// Set up the action bar with a two-coloured title.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setIcon(R.drawable.ic_logo_reverse_alpha);
		Spannable string = new SpannableString("Clickdrive (demo)");
		// The title is 17 characters: 0 to 5 ("Click") gets the first colour, 5 to 17 ("drive
		// (demo)") the second, and 0 to 10 ("Clickdrive") is bold.
		string.setSpan(new ForegroundColorSpan(Color.parseColor("#85CE26")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.parseColor("#9C9A9B")), 5, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(string);
		// Must exist before navigateToHome and subscribeChannels, which both use it.
		channelListener = new MyChannelListener();
		navigateToHome();
		subscribeChannels();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		SharedMenu.onCreateOptionsMenu(menu, getApplicationContext());
		// Kept for later visibility changes; until this runs it is null, which is why the navigate
		// methods check it.
		this.menu = menu;
		return true;
	}

	@Override
	public void setMenuItemsEnabled(boolean enable) {
		menu.findItem(R.id.action_navigate_map).setVisible(enable);
	}

	private Menu menu;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// SharedMenu gets the first chance at the item; the local switch handles only what it
		// returns false for, and super is called in both cases.
		if (!SharedMenu.onOptionsItemSelected(item, this)) {
			// Handle item selection
			switch (item.getItemId()) {
			case android.R.id.home:
				navigateToHome();
				break;
			case R.id.action_navigate_map:
				navigateToMap();
				break;
			case R.id.action_navigate_dash:
				navigateToDashboard();
				break;
			default:
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void refreshDashBoard() {
		// Builds a new DashboardFragment rather than reusing the old one; the shared listener now
		// feeds the new fragment's handler, so the replaced fragment stops receiving data.
		dashboardFragment = new DashboardFragment();
		dashboardFragment.setDelegateActivity(this);
		channelListener.setHandler(dashboardFragment.handler);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container, dashboardFragment).commit();
		currentFragment = dashboardFragment;
	}

	private void updateConnectionState(Connectivity state) {
		boolean oldState = this.applicationConnectivityState == Connectivity.SUBSCRIBED;
		boolean newState = state == Connectivity.SUBSCRIBED;
		// XOR is true only when SUBSCRIBED is entered or left. For example, CONNECTED to
		// SUBSCRIBED notifies onApplicationConnected, while DISCONNECTED to CONNECTED notifies
		// nobody. This is called only from the subscriber thread, so listeners run off the UI
		// thread.
		if (oldState ^ newState) {
			// Different ==> connectivity has changed
			for (ApplicationConnectivityListener listener : this.connectivityListeners) {
				if (newState) {
					listener.onApplicationConnected();
				} else {
					listener.onApplicationDisconnected();
				}
			}
		}
		this.applicationConnectivityState = state;
	}

	private static class MyChannelListener implements ChannelListener, ClientConnectionListener {

		private ChannelDescriptor descriptor;
		/**
		 * Volatile so a handler swapped in on the UI thread is seen by whichever thread calls
		 * onData; null means data is dropped.
		 */
		private volatile Handler handler;

		@Override
		public void onData(Channel channel, List<Number> data) {
			// Data is dropped until subscribeChannels has set a descriptor and while no screen
			// handler is set, as on the home screen.
			if (descriptor != null) {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					double[] primArray = toDoubleArray(data);
					// The receiving Handler reads the values under "value" and the source under
					// "channelName".
					bundle.putDoubleArray("value", primArray);
					bundle.putString("channelName", channel.getName());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}

		}

		/**
		 * Converts each element with doubleValue(), keeping order; for example [3, 2.5f] becomes
		 * {3.0, 2.5}. A null element would throw NullPointerException.
		 */
		private double[] toDoubleArray(List<Number> list) {
			double[] ret = new double[list.size()];
			int i = 0;
			for (Number n : list) {
				ret[i++] = n.doubleValue();
			}
			return ret;
		}

		@Override
		public void onFormattedData(Channel channel, List<String> data) {
		}

		@Override
		public void onChannelStateChange(boolean enabled) {
			Logger.debug("Channel state enabled: " + enabled);
		}

		@Override
		public void onConnectionStateChange(boolean connected) {
			Logger.debug("Connection state enabled: " + connected);
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

	}

	private void subscribeChannels() {
		// Client lookup and subscribing run on their own thread, not the UI thread; the thread is
		// kept so onDestroy can join it.
		subscriber = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					clientInterface = ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET);
					// CONNECTED is set once a client exists; SUBSCRIBED is set only after every
					// channel is subscribed. If the cache lists no channels, SUBSCRIBED is still
					// reached.
					updateConnectionState(Connectivity.CONNECTED);

					clientInterface.addClientConnectionListener(channelListener);
					for (Channel c : cr.listAllChannels()) {
						ChannelDescriptor cd = cr.validateMeta(c);
						// The descriptor is set before subscribing so onData does not drop that
						// channel's data; after the loop it holds the last channel's descriptor.
						channelListener.descriptor = cd;
						clientInterface.subscribe(channelListener, c.getName());
					}
					updateConnectionState(Connectivity.SUBSCRIBED);
				} catch (IOException e) {
					updateConnectionState(Connectivity.DISCONNECTED);
					Logger.error(e);
				} catch (InterruptedException e) {
					updateConnectionState(Connectivity.DISCONNECTED);
					Logger.error(e);
				} catch (RemoteException e) {
					// Assigned directly, so no listener is called; the previous state here is
					// never SUBSCRIBED, so no change that listeners report is skipped.
					applicationConnectivityState = Connectivity.CONNECTED;
					Logger.error(e);
				}

			}
		});
		subscriber.start();
	}

	public boolean isApplicationConnected() {
		return applicationConnectivityState == Connectivity.SUBSCRIBED;
	}

	@Override
	protected void onResume() {
		// After resuming, points the shared listener back at the visible screen's handler; the
		// home screen keeps whatever handler is set, which navigateToHome cleared.
		if (dashboardFragment != null) {
			dashboardFragment.setDelegateActivity(this);
			if (currentFragment == dashboardFragment) {
				channelListener.setHandler(dashboardFragment.handler);
			}
		}
		if (mapFragment != null) {
			if (currentFragment == mapFragment) {
				channelListener.setHandler(mapFragment.handler);
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The unsubscribe calls block, so like subscribeChannels they run on their own thread, once
		// subscribing has ended.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// subscriber is always started in onCreate, so join waits for any subscription
					// still in progress; clientInterface stays null if no client was obtained.
					subscriber.join();
					if (clientInterface != null) {
						for (Channel c : cr.listAllChannels()) {
							ChannelDescriptor cd = cr.validateMeta(c);
							channelListener.descriptor = cd;
							clientInterface.unsubscribe(channelListener, c.getName());
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		super.onDestroy();
	}

	/**
	 * Empty and without calling super, so the framework's view and fragment state is neither
	 * restored here nor saved in onSaveInstanceState.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void navigateToHome() {

		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			// The list is still empty at this point, so adding at INDEX_HOME is valid.
			connectivityListeners.add(INDEX_HOME, homeFragment);
		}

		if (currentFragment != homeFragment) {
			// The home screen takes no channel data. checkDashboard's dialog does not block, so
			// the swap below happens while the dialog is shown.
			channelListener.setHandler(null);
			checkDashboard();

			currentFragment = homeFragment;
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.container, homeFragment).commit();

			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			if (menu != null) {
				menu.findItem(R.id.action_navigate_dash).setVisible(true);
				menu.findItem(R.id.action_navigate_map).setVisible(true);
			}
		}

	}

	private void navigateToDashboard() {

		if (dashboardFragment == null) {
			dashboardFragment = new DashboardFragment();
		}

		if (currentFragment != dashboardFragment) {
			currentFragment = dashboardFragment;
			// The dashboard's handler is wired before the transaction commits, so data can reach
			// the fragment before it is attached.
			channelListener.setHandler(dashboardFragment.handler);
			dashboardFragment.setDelegateActivity(this);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.container, dashboardFragment).commit();

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if (menu != null) {
				menu.findItem(R.id.action_navigate_dash).setVisible(false);
				menu.findItem(R.id.action_navigate_map).setVisible(true);
			}
		}

	}

	private void navigateToMap() {

		if (mapFragment == null) {
			mapFragment = new MapFragment();
		}

		if (currentFragment != mapFragment) {
			// Leaving for the map also runs checkDashboard, so edits left on the dashboard prompt
			// the save dialog.
			channelListener.setHandler(mapFragment.handler);
			currentFragment = mapFragment;
			checkDashboard();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.container, mapFragment).commit();

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if (menu != null) {
				menu.findItem(R.id.action_navigate_map).setVisible(false);
				menu.findItem(R.id.action_navigate_dash).setVisible(true);
			}
		}

	}

	private void checkDashboard() {

		// Prompts only when a dashboard exists and has unsaved edits. Choosing Cancel leaves
		// isEdited true, so the prompt returns the next time the dashboard is left.
		if (dashboardFragment != null && dashboardFragment.isEdited) {
			AlertDialog.Builder dialogSave = new AlertDialog.Builder(MainActivity.this);
			dialogSave.setTitle(getString(R.string.msg_save_alert));
			dialogSave.setMessage(getString(R.string.msg_save_confirm));
			dialogSave.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// A layout whose name matches the default layout's name is not saved under
					// that name; the user is asked for a new name instead.
					if (dashboardFragment.currentLayout.getName().equals(DashboardFragment.getDefaultLayout().getName())) {
						AlertDialog.Builder dialogSaveAs = new AlertDialog.Builder(MainActivity.this);
						dialogSaveAs.setTitle(getString(R.string.menu_save_as));
						dialogSaveAs.setMessage(getString(R.string.msg_save_as));
						final EditText input = new EditText(MainActivity.this);
						dialogSaveAs.setView(input);

						dialogSaveAs.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String value = input.getText().toString();
								// An empty name is ignored. The preference and isEdited change
								// only when saveLayout returns true.
								if (value.length() > 0 && dashboardFragment.saveLayout(value)) {
									SharedPreferences mPreferences = getSharedPreferences(getString(R.string.app_name),
											MODE_PRIVATE);
									SharedPreferences.Editor editor = mPreferences.edit();

									editor.putString(getString(R.string.current_layout),
											dashboardFragment.currentLayout.getName());
									editor.commit();

									dashboardFragment.isEdited = false;
									Toast.makeText(MainActivity.this, getString(R.string.msg_layout_saved),
											Toast.LENGTH_LONG).show();
								}
							}
						});
						dialogSaveAs.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						dialogSaveAs.show();
					} else if (dashboardFragment.saveLayout(dashboardFragment.currentLayout.getName())) {
						dashboardFragment.isEdited = false;
						Toast.makeText(MainActivity.this, getString(R.string.msg_layout_saved), Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			dialogSave.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialogSave.show();
		}

	}
}
