/*
 * Reports whether the active network is connected.
 */
package com.qualazo.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkStatus {
	Context context;

	public NetworkStatus(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no active network; a network that is still connecting
		// counts as unavailable.
		return info != null && info.isConnected();
	}
}
