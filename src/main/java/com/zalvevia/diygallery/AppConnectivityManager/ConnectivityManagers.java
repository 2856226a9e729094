/*
 * Answers whether a network is up for the Context it was built with, by delegating to
 * ShareConstants.isOnline on each call.
 */
package com.zalvevia.diygallery.AppConnectivityManager;

import android.content.Context;

import com.zalvevia.diygallery.ShareConstants;

public class ConnectivityManagers {

	private Context context;

	public ConnectivityManagers(Context context) {
		this.context = context;
	}

	/**
	 * True when a network is up.
	 */
	public boolean GetNetworkInformation() {
		return ShareConstants.isOnline(context);
	}
}
