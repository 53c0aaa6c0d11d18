/*
 * Collects a title, a message, a direction and buttons, then shows them as a non-cancelable
 * Android alert dialog. Each button holds its text together with an action and a source. When a
 * shown button is pressed, its action and source go to the listener passed to show().
 */
package com.dravatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;

public class N2GAlert implements DialogInterface.OnClickListener {
	public static interface OnN2GAlertListener {
		public void onClick(String action, String source);
	}

	private OnN2GAlertListener mListener;

	private class AlertButton {
		public String text;
		public String action;
		public String source;
		
		public AlertButton(String text, String action, String source) {
			this.text = text;
			this.action = action;
			this.source = source;
		}
	}

	private ArrayList<AlertButton> arrButtons;
	private String title;
	private String message;
	private String direction;

	public N2GAlert() {
		arrButtons = new ArrayList<AlertButton>();
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	/**
	 * Only the exact, case-sensitive string "forward" counts, so a null or any other direction
	 * gives false.
	 */
	public boolean isForward () {
		return "forward".equals(direction);
	}
	
	public void setAction(String text, String action, String source) {
		arrButtons.add(new AlertButton(text, action, source));
	}

	public void show(Activity activity, N2GAlert.OnN2GAlertListener listener) {
		// The listener is kept for onClick and is replaced on each call to show.
		mListener = listener;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);

		builder.setMessage(message);

		int size = arrButtons.size();
		for (int i = 0; i < size; i++) {
			AlertButton button = arrButtons.get(i);
			// The first button becomes negative, the second neutral and the third positive;
			// buttons added after the third are never shown.
			if (i == 0)
				builder.setNegativeButton(button.text, this);
			else if (i == 1)
				builder.setNeutralButton(button.text, this);
			else if (i == 2)
				builder.setPositiveButton(button.text, this);
		}

		// The dialog cannot be dismissed with back or an outside touch, so it closes only through
		// its buttons.
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Clicks are ignored until show() has set a listener.
		if (mListener == null)
			return;
		
		AlertButton button = null;
		
		// The button constant picks the list slot that show() gave it; for example, BUTTON_NEUTRAL
		// reads index 1. Any other value leaves button null, and nothing is reported.
		switch (which) {
		case AlertDialog.BUTTON_NEGATIVE:
			button = arrButtons.get(0);
			break;

		case AlertDialog.BUTTON_NEUTRAL:
			button = arrButtons.get(1);
			break;

		case AlertDialog.BUTTON_POSITIVE:
			button = arrButtons.get(2);
			break;
		}
		
		if (button != null)
			mListener.onClick(button.action, button.source);
	}
}
