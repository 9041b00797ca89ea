/*
 * Reports connectivity through one lazily created shared instance bound to the app context.
 * checkNetwork gives a yes or no answer, and getNetwork gives the raw type name of the active
 * network. getNetState gives a label, and isWifi and is3G compare against it.
 */
package com.solralix.snake.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.solralix.snake.SolraLixSnakeApp;

public class NetUtil {
	private static NetUtil instance;
	private Context context;

	private NetUtil(Context context) {
		this.context = context;
	}

	/**
	 * False when there is no active network; otherwise whatever that network reports as available.
	 */
	public boolean checkNetwork() {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		return netSataus;
	}

	public String getNetState() {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		String typename = "none";
		// Gives "none" when nothing is active, where getNetwork gives an empty string instead.
		if (conMan.getActiveNetworkInfo() == null) {
			typename = "none";
		} else {
			typename = conMan.getActiveNetworkInfo().getTypeName();
			// Only a mobile link is relabelled; other type names, such as the wifi one, pass
			// through unchanged.
			if (typename != null && typename.equalsIgnoreCase("mobile")) {
				TelephonyManager mTelephonyMgr = (TelephonyManager) context
						.getApplicationContext().getSystemService(
								Context.TELEPHONY_SERVICE);
				int type = mTelephonyMgr.getNetworkType();
				// GPRS, EDGE, CDMA and 1xRTT count as 2g; every other telephony type, including
				// unknown, becomes 3g.
				switch (type) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					typename = "2g";
					break;
				default:
					typename = "3g";
				}
			}
		}
		return typename;
	}
	/**
	 * The argument is ignored, and the instance always wraps SolraLixSnakeApp.app.
	 */
	public static NetUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetUtil(SolraLixSnakeApp.app);
		}
		return instance;
	}

	public String getNetwork() {
		String netSataus = "";
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			netSataus = cwjManager.getActiveNetworkInfo().getTypeName();
		return netSataus;
	}

	public static boolean isWifi(Context ctx) {
		String netTypeStr = NetUtil.getInstance(ctx).getNetState();
		// Matches both spellings, ignoring case, because the label is the platform's own type
		// name.
		boolean isNetworkWifi = netTypeStr.equalsIgnoreCase("wifi")
				|| netTypeStr.equalsIgnoreCase("wi-fi");
		return isNetworkWifi;
	}

	public static boolean is3G(Context ctx) {
		// True for every mobile link whose type is not in the 2g list.
		return NetUtil.getInstance(ctx).getNetState()
				.equalsIgnoreCase("3g");
	}
}
