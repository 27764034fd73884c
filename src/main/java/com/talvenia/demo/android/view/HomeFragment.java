package com.talvenia.demo.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.talvenia.demo.android.app.ApplicationConnectivityListener;
import com.talvenia.demo.android.app.MainActivity;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.app.adapter.DemoInfoListItem;
import com.talvenia.demo.android.app.adapter.DemoListItem;
import com.talvenia.demo.android.app.adapter.DemoSectionHeader;
import com.talvenia.demo.android.app.adapter.DemoSelectListAdapter;
import com.talvenia.demo.android.app.data.DemoInfo;
import com.talvenia.platform.client.comms.RemoteEndpoint;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.utils.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Home list of demos. It shows server status, and on resume it waits for onApplicationConnected
 * before finishing setup.
 */
public class HomeFragment extends SherlockListFragment implements
		ApplicationConnectivityListener {
	/**
	 * Upper bound for a single wait on the connected condition before the timeout dialog is shown.
	 */
	private static final long CONNECTION_WAIT_TIME = 10000L; // 10s


	/**
	 * lock guards isConnected. onApplicationConnected signals connected, and the background task
	 * in onResume awaits it.
	 */
	private Lock lock = new ReentrantLock();
	private Condition connected = lock.newCondition();
	private Condition dialogHidden = lock.newCondition();
	private boolean isConnected = false;
	private boolean abort = false;

	/**
	 * The connection wait that onResume starts and its progress dialog; onPause cancels and
	 * dismisses them, as they belong to this screen's activity.
	 */
	private AsyncTask<Void, Void, Boolean> connectionWait;
	private ProgressDialog dialog = null;

	private DemoSelectListAdapter listAdapter;
	private TextView serverConnectivity;
	private TextView demoRunning;

	/*
	 * TODO: The demo information is being hardcoded to begin with. We will need
	 * to fetch this from the server during startup once connected. We can then
	 * start a new demo if one hasn't been configured.
	 */
	private DemoInfo demoInfoList[] = { new DemoInfo("VW Touran 1.4TSi",
			new Date(), "Happy Drive around town", "Singapore") };

	/**
	 * A null server is shown as disconnected. These copies let onCreateView restore the status
	 * text after the view is rebuilt.
	 */
	private String serverConnectivityText = null;
	private String demoRunningText = "n/a";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.home_layout, null);
		serverConnectivity = (TextView) mainView
				.findViewById(R.id.txtServerConnectivity);
		demoRunning = (TextView) mainView.findViewById(R.id.txtDemoRunning);
		// The views were just looked up, so push the last remembered status into them.
		updateServerDetails(serverConnectivityText, demoRunningText);
		List<DemoListItem> demoInformation = new ArrayList<DemoListItem>();

		/*
		 * TODO: Month will need to be determined and also populating the demos
		 * as we need to get information from the server.
		 */
		demoInformation.add(new DemoSectionHeader("March 2013"));
		// The adapter renders by position, so the order matters: header, its demos, then the next
		// header.
		for (DemoInfo di : demoInfoList) {
			demoInformation.add(new DemoInfoListItem(di));
		}
		demoInformation.add(new DemoSectionHeader("Future demos..."));

		listAdapter = new DemoSelectListAdapter(this.getActivity(),
				R.layout.demo_list_layout, R.layout.demo_section_header_layout,
				demoInformation);

		setListAdapter(listAdapter);

		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check if we are connected and show the server connectivity status
		if (!((MainActivity) getActivity()).isApplicationConnected()) {
			// The wait runs off the UI thread. The progress and timeout dialogs are handled on the
			// UI thread in onPreExecute and onPostExecute.
			connectionWait = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					// We need to give it a bit of time to establish a
					// connection
					try {
						lock.lock();
						// Waits once. A timeout, or any wakeup with isConnected still false, ends
						// as failure.
						while (!isConnected) {
							connected.await(CONNECTION_WAIT_TIME,
									TimeUnit.MILLISECONDS);
							if (!isConnected) {
								return false;
							} else {
								break;
							}
						}
					} catch (InterruptedException e) {
						Logger.log(e);
					} finally {
						// Released in finally so the early return false also frees the lock.
						lock.unlock();
					}

					// We get this far and we have a connection
					return true;
				}

				@Override
				protected void onPreExecute() {
					// This indeterminate dialog cannot be cancelled by the user; it stays up until
					// onPostExecute, or onPause.
					dialog = ProgressDialog.show(getActivity(), "Connecting",
							"Please wait...", true);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (dialog != null) {
						dialog.dismiss();
					}

					if (result) {
						RemoteEndpoint ep = ServerConnectivity
								.getConnectedEndpoint();
						// With no endpoint, the status text keeps its previous value.
						if (ep != null) {
							updateServerDetails(ep.getLocation(),
									"VW Touran 1.4 TSi");
						}

						// Connection established, lets go
						completeInitialisation();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(R.string.alert_connection_timout_title);
						builder.setMessage(R.string.alert_connection_timout_message);
						// The dialog cannot be dismissed without a button, so the user must pick
						// retry or cancel.
						builder.setCancelable(false);

						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										abort = false;
										// Retry reruns the whole check. If the activity already
										// reports a connection, no new task starts.
										onResume();
									}
								});
						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										abort = true;
									}
								});

						builder.create().show();
					}

				}
			}.execute();
		} else if (ServerConnectivity.getConnectedEndpoint() != null) {
			// Connected before this screen resumed: no task waits, so show the server here.
			updateServerDetails(ServerConnectivity.getConnectedEndpoint().getLocation(), "VW Touran 1.4 TSi");
		}

	}

	/**
	 * This may run before onCreateView or after the views are gone. The TextViews are
	 * null-checked, and the stored values appear on the next onCreateView.
	 */
	private void updateServerDetails(String server, String demo) {
		// Remember the values so they can be shown once the views exist
		serverConnectivityText = server;
		demoRunningText = demo;

		StringBuilder sb = new StringBuilder();
		// For example, null gives "Disconnected!", and "Paris" gives "Connected to Paris".
		if (server == null) {
			sb.append("Disconnected!");
		} else {
			sb.append("Connected to ");
			sb.append(server);
		}
		if (serverConnectivity != null) {
			serverConnectivity.setText(sb.toString());
		}
		if (demoRunning != null) {
			demoRunning.setText(demo);
		}

	}

	@Override
	public void onPause() {
		// onResume starts the wait again while the application is not connected.
		if (connectionWait != null) {
			connectionWait.cancel(true);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void completeInitialisation() {
	}

	@Override
	public void onApplicationConnected() {
		Logger.log("HomeFragment noticed application is connected");
		try {
			lock.lock();
			// isConnected is set under the lock before signalling, so a woken waiter sees true.
			// onApplicationDisconnected sets it back to false.
			isConnected = true;
			connected.signalAll();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void onApplicationDisconnected() {
		Logger.log("HomeFragment noticed application is disconnected");
		try {
			lock.lock();
			isConnected = false;
		} finally {
			lock.unlock();
		}
		// The callback may come from another thread, so the view update is posted to the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateServerDetails(null, "n/a");
			}
		});
	}

}
