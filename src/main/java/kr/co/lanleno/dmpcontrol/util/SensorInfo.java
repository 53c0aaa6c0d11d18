/*
 * Keeps a Context and empty slots for a sensor manager, accelerometer and listener; construction
 * stores the context, then passes the WebView to reqiSensor, and both reqiSensor and unreqiSensor
 * have empty bodies.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

public class SensorInfo {
	protected static final String TAG = "SensorInfo";

	Context context = null;

	/**
	 * These three fields start null and no method here assigns them.
	 */
	private SensorManager mSensorManager = null;
	private Sensor mAccelSensor = null;
	private SensorEventListener mSensorEventListener = null;
	
	public SensorInfo(Context context, WebView webview) {
		// The context is stored before reqiSensor runs, so reqiSensor can already read it.
		this.context = context;
		reqiSensor(webview);
	}

	private void reqiSensor(final WebView webview) {
	}

	public void unreqiSensor() {
	}
}
