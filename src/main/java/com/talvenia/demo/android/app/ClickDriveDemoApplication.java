/*
 * Sets up the platform when the Android process starts. It fills shared-preferences-backed
 * properties with defaults, then initialises the platform and server connectivity from them and
 * installs a local channel cache. Finally it fetches the tracker client on a background AsyncTask.
 * The fetched client in tci is the only mutable state; initialiseIfNecessary, needsInitialisation
 * and getTrackerClientInterface all reach it under the instance lock. The UI thread shows a toast
 * once the fetch has set it.
 */
package com.talvenia.demo.android.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talvenia.droid.application.DroidApplication;
import com.talvenia.droid.channel.LocalChannelCache;
import com.talvenia.droid.client.properties.SharedPreferencesProperties;
import com.talvenia.platform.Application;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.client.ClientApplication;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.client.comms.application.tracker.TrackerClientInterface;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;

/**
 * The main application object. Basic initialization done here.
 */
public class ClickDriveDemoApplication extends DroidApplication {

    /**
     * Used three ways: as the preferences file name, as the default "app.name", and as the value
     * getName returns.
     */
    private static final String NAME = "ClickDriveDemo";
    private TrackerClientInterface tci;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("ClickDrive Demo Application Starting!");

        // Create properties
        SharedPreferencesProperties props = new SharedPreferencesProperties(
                super.getSharedPreferences(NAME, Context.MODE_PRIVATE));
        // The default is written only when the key is missing, so a stored name survives later
        // launches.
        if (!props.containsKey("app.name")) {
            props.setProperty("app.name", NAME);
        }

        // Init platform with default properties
        Application.init(props);

        // Init connectivity to platform server(s)
        if (!props.contains("remote.endpoints")) {
            // These defaults are written into props before ServerConnectivity.init below reads the
            // same object.
            props.setProperty("remote.endpoints", "Lab@192.168.1.101;Asia@203.0.113.10;US@203.0.113.20");
        }

        if (!props.contains("remote.port")) {
            props.setProperty("remote.port", "9091");
        }

        ServerConnectivity.init(props);

        // Create local channel cache
        LocalChannelCache lcc = new LocalChannelCache(ChannelRegistryFactory.initialChannelRegistry());
        // This runs in Application.onCreate, before any activity is created, so MainActivity and
        // OptionsActivity find this cache through ChannelRegistryFactory.localChannelCache().
        ChannelRegistryFactory.setLocalChannelCache(lcc);

        // Background initialisation of the tracker client.
        final AsyncTask<Void, Void, Void> init = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                initialiseIfNecessary();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread, so the toast can be shown here; a failed
                // fetch only leaves a log entry and tci stays null.
                if (!needsInitialisation()) {
                    Toast.makeText(getApplicationContext(), "Connected to server.", Toast.LENGTH_SHORT).show();
                }

            }

        };
        init.execute();
    }

    public boolean needsInitialisation() {
        synchronized (this) {
            return tci == null;
        }
    }

    public void initialiseIfNecessary() {
        try {
            synchronized (this) {
                // The lock is held for the whole client lookup, so the other two accessors wait
                // until it returns or throws; on any of the three exceptions tci keeps its
                // previous value.
                tci = (TrackerClientInterface) ClientApplication.getApplicationClientInterface();
            }
        } catch (IOException e) {
            Logger.error(e);
        } catch (InterruptedException e) {
            Logger.error(e);
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // task's thread still sees the interrupt.
            Thread.currentThread().interrupt();
        } catch (RemoteException e) {
            Logger.error(e);
        }
    }

    /**
     * Reads tci under the lock used by the other two methods.
     */
    public TrackerClientInterface getTrackerClientInterface() {
        synchronized (this) {
            return tci;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public String getName() {
        return NAME;
    }

}
