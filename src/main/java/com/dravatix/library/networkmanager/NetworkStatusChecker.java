/*
 * Reports Wi-Fi and mobile connectivity by asking ConnectivityManager afresh on every call. The
 * static flags keep the last values read. Each method returns the value it has just written, so a
 * stale cached flag never decides a result. A single eagerly created instance is reached through
 * me(), and the flags are shared by every caller.
 */
package com.dravatix.library.networkmanager;

import android.content.Context;

public class NetworkStatusChecker 
{
	/**
	 * Created once at class load; the private constructor leaves me() as the way to reach it.
	 */
	public static NetworkStatusChecker _instance = new NetworkStatusChecker();
	
	private static boolean isWifiAvailable;					// WIFI가 사용 가능인지
	private static boolean isWifiConnected;					// WIFI가 접속중인지
	private static boolean isMobileAvailable;				// 3G가 접속 가능인지
	private static boolean isMobileConnected;				// 3G가 접속중인지
	
	private NetworkStatusChecker() {}
	
	public static NetworkStatusChecker me() {
		return _instance;
	}
	
	/**
	 * Refreshes all four cached flags and returns true when Wi-Fi or mobile is connected. Being
	 * only available is not enough, and a type the device does not report (null info) counts as
	 * neither.
	 */
	public boolean isEnabledNetwork(Context con)
	{
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
		if(info != null)
		{
			isWifiAvailable = info.isAvailable();
			isWifiConnected = info.isConnected();
		}
		else
		{
			isWifiAvailable = false;
			isWifiConnected = false;
		}
		
		info = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);	// 3G Network
		if(info != null)
		{
			isMobileAvailable = info.isAvailable();
			isMobileConnected = info.isConnected();
		}
		else
		{
			isMobileAvailable = false;
			isMobileConnected = false;
		}
		
		if(isWifiConnected == true || isMobileConnected == true)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Available means a connection is possible, not that one exists; isConnectedWifi answers the
	 * latter.
	 */
	public boolean isEnabledWifi(Context con)
	{
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
		if(info != null)
		{
			isWifiAvailable = info.isAvailable();
		}
		else
		{
			isWifiAvailable = false;
		}
		
		return isWifiAvailable;
	}
	
	public boolean isConnectedWifi(Context con)
	{
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
		if(info != null)
		{
			isWifiConnected = info.isConnected();
		}
		else
		{
			isWifiConnected = false;
		}
		
		return isWifiConnected;
	}
	
	/**
	 * Same check as isEnabledWifi, for the mobile network type.
	 */
	public boolean isEnabled3G(Context con)
	{
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
		if(info != null)
		{
			isMobileAvailable = info.isAvailable();
		}
		else
		{
			isMobileAvailable = false;
		}
		
		return isMobileAvailable;
	}
	
	public boolean isConnected3G(Context con)
	{
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
		if(info != null)
		{
			isMobileConnected = info.isConnected();
		}
		else
		{
			isMobileConnected = false;
		}
		
		return isMobileConnected;
	}
	
	/**
	 * Counts the mobile type as supported when the device reports it in a known state. Unlike the
	 * other checks, it leaves the cached flags untouched.
	 */
	public boolean is3GSupported(Context con) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
		if (info != null) {
			if (info.getState() != android.net.NetworkInfo.State.UNKNOWN)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

}
