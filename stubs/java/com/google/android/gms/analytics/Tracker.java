/* Stand-in for Google Analytics' Tracker: keeps the screen name and the hits it is sent. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private String mScreenName;
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<String, String>(hit);
		kept.put("screenName", mScreenName);
		mHits.add(kept);
	}
}
