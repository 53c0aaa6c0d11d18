/*
 * Static helpers for device facts and logging. Debug lines print only after setDebug(true), while
 * both Error overloads always log.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 단말 정보(망 종류, 제조사, 모델)와 SDK 로그.
 */
public class PhoneManager {
	private static boolean isDebug = false;

	public static void setDebug(boolean debug) {
		isDebug = debug;
	}

	public static void Debug(String tag, String msg) {
		if (isDebug) Log.d(tag, msg);
	}

	public static void Error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void Error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/**
	 * @return 0 Wi-Fi, 1 3G, 2 4G (LTE), -1 no connection
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network or a network that is not connected all give -1.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// A mobile network with the LTE subtype gives 2, and every other mobile subtype gives
			// 1.
			return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? 2 : 1;
		}
		// Any other connected type, not only Wi-Fi, reports 0.
		return 0;
	}

	public static String getBrand(Context context) {
		// The context is not used; the brand comes from Build.
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
