/*
 * Records a click on one ad id as a report entry, with the current time as its date.
 */
package com.dravatix.sdk.ad;

import android.util.Log;

import com.dravatix.sdk.N2GData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OnAdClickListener {

	private String mId;
	private ReportHandler reportHandler;

	public OnAdClickListener(String id) {
		mId = id;
		reportHandler = ReportHandler.getInctance();
	}

	public void onClickEvent() {
		// A click is stored with duration "0" and type "C".
		reportHandler.saveReport(mId, "0", "C", getDate());
		if (N2GData.DEBUG) {
			Log.d("N2G_SDK", "report <C> " + mId + " <0> " + getDate());
		}
	}

	public String getDate() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		return formatter.format(calendar.getTime());
	}
}
