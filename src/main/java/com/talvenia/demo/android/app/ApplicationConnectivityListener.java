package com.talvenia.demo.android.app;

/**
 * Receives connectivity events from the application.
 */
public interface ApplicationConnectivityListener {
    /**
     * Invoked when application is connected.
     */
    void onApplicationConnected();

    /**
     * Invoked when application is disconnected.
     */
    void onApplicationDisconnected();
}
