package io.jalrivik.basic.util.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import io.jalrivik.basic.JalrivikApp;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and tells the current screen whether the device
 * is now connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityReceiver.class.getName();
    /**
     * Static, so one listener serves every receiver instance. JalrivikApp.setConnectivityListener
     * replaces it.
     */
    public static ConnectivityListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnected(context);
        Log.d(TAG, "Network connected: " + isConnected);
        // With no listener set, the change is only logged.
        if (listener != null) {
            listener.onConnectivityChanged(isConnected);
        }
    }

    /**
     * The state of the active network, read through the application. Before JalrivikApp has been
     * created there is no context to ask, and the device is reported as not connected.
     */
    public static boolean isConnected() {
        JalrivikApp app = JalrivikApp.getInstance();
        if (app == null) {
            return false;
        }
        return isConnected(app.getApplicationContext());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
