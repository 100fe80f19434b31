/*
 * Turns connectivity broadcasts into one boolean for a single listener. Each onReceive asks
 * ConnectivityManager for the active network again rather than reading the intent's extras.
 */
package com.syvaria.valeanuandrei.toasted;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the network is connected each time connectivity changes.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public interface OnConnectivityChanged {
        void onConnectivityChanged(boolean connected);
    }

    private OnConnectivityChanged listener;

    public ConnectivityChangeReceiver(OnConnectivityChanged listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected, and so does a network that exists but is
        // not yet connected.
        listener.onConnectivityChanged(info != null && info.isConnected());
    }
}
