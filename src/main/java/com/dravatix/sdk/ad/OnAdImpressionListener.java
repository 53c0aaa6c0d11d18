package com.dravatix.sdk.ad;

import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OnAdImpressionListener {

	private String mId;
	private long reportTime = -1;
	// No visible period has started until the first VISIBLE, so a first GONE reports nothing.
	private long time = Long.MAX_VALUE;
	private ReportHandler reportHandler;

	public OnAdImpressionListener(String id) {
		mId = id;
		reportHandler = ReportHandler.getInctance();
	}

	public void onVisibilityChanged(int visibility) {
		switch (visibility) {
		case View.INVISIBLE:
		case View.GONE:
			// report each visible period only once, and only if it lasted more than a second
			if (reportTime != time) {
				// Whole seconds, truncated. Visible from 10000 ms to 13500 ms reports 3. A period
				// of 1.9 s gives 1, nothing is sent, and the period stays open.
				long time = (System.currentTimeMillis() - this.time) / 1000;
				if (time > 1) {
					reportHandler.saveReport(mId, time + "", "I", getDate());
					Log.d("N2G_SDK", "report <I> " + mId + " <" + time + "> " + getDate() + " / " + time);
					// Remembers the reported start, so a repeated GONE without a new VISIBLE sends
					// nothing.
					reportTime = this.time;
					this.time = Long.MAX_VALUE;
				}
			}
			break;
		case View.VISIBLE:
			// A second VISIBLE restarts the period.
			time = System.currentTimeMillis();
			break;
		}
	}

	public String getDate() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		return formatter.format(calendar.getTime());
	}
}
