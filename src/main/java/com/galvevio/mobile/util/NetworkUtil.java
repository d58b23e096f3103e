package com.galvevio.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvevio.mobile.AnyCheckApplication;

public class NetworkUtil {

	/**
	 * The current connection: -1 none, 1 Wi-Fi, 2 mobile, 3 any other kind.
	 */
	public static int getNetworkerStatus() {
		ConnectivityManager manager = (ConnectivityManager) AnyCheckApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return 1;
		case ConnectivityManager.TYPE_MOBILE:
			return 2;
		default:
			return 3;
		}
	}
}
