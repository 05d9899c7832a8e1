/*
 * Asks the connectivity service, through the held context, whether there is an active network and
 * whether it is connected. With no active network the answer is false.
 */
package de.cynotix.fbsnapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the active network is connected.
 */
public class InternetConnection {

	private Context context;

	public InternetConnection(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
