/*
 * Classifies the active connection as an int code: 0 when there is none or it is not connected, 2
 * for Wi-Fi or Ethernet, 1 for mobile subtypes 0 to 2, 3 for mobile subtypes of 3 and up, and 5
 * for any other case.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvetro.meitubao.utils.networkutil.AppTu;

public class NetworkUtil {

	public static int getNetworkType() {
		int netType = 0;
		// Reads the service through the application from AppTu, so no caller Context is needed.
		ConnectivityManager conMan = (ConnectivityManager) AppTu.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conMan.getActiveNetworkInfo();
		if (ni != null) {
			int nType = ni.getType();

			if (ni.isConnected()) {
				if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = 2;
				} else if (nType == ConnectivityManager.TYPE_ETHERNET) {
					netType = 2;
				} else if (nType == ConnectivityManager.TYPE_MOBILE) {
					netType = 1;
					int nSubType = ni.getSubtype();
					if (nSubType >= 3) {
						netType = 3;
					} else {
						if (nSubType == 2 || nSubType == 1 || nSubType == 0) {
							netType = 1;
						} else {
							netType = 5;
						}
					}
				} else if (nType <= 5 && nType >= 3) {
					int nSubType = ni.getSubtype();
					netType = 5;
				} else {
					netType = 5;
				}
			}

		}

		return netType;

	}


}
