package com.dravatix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.dravatix.sdk.view.IN2GAdapterViewer;
import com.dravatix.sdk.view.IN2GView;
import com.dravatix.sdk.view.N2GZoomView;
import com.dravatix.viewer.Utils;

import java.io.File;

/**
 * Helpers shared by the SDK views: tap handling, touch hand-off, start and stop of view trees,
 * bitmaps and sizes.
 */
public class N2GUtils {

	/**
	 * A tap reaches the nearest pager above v as onTab, a double tap as onDoubleTab.
	 */
	public static GestureDetector makeGestureDetector(final View v) {
		// The delayed tap-confirm messages are posted to a main-looper handler.
		return new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claims every down so the detector tracks each gesture through to its tap
				// callbacks.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				IN2GAdapterViewer pager = findN2GViewPager(v.getParent());
				if (pager != null) {
					pager.onTab();
				}
				// Reports the tap as handled only when a pager was found above v.
				return pager != null;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				IN2GAdapterViewer pager = findN2GViewPager(v.getParent());
				if (pager != null) {
					pager.onDoubleTab();
				}
				return pager != null;
			}
		}, new Handler(Looper.getMainLooper()));
	}

	/**
	 * Lets the nearest N2G view above take over the rest of the gesture: its disallow flag is
	 * cleared so that it is asked to intercept the next event.
	 */
	public static void passingTouchEventToParent(ViewParent parent) {
		while (parent != null) {
			if (parent instanceof IN2GView) {
				// ViewGroup passes this request up, so every view above also loses its disallow
				// flag. Then this view's own intercept flag is armed, and a later disallow(true)
				// resets it.
				parent.requestDisallowInterceptTouchEvent(false);
				((IN2GView) parent).requestAllowInterceptTouchEvent();
				// Only the nearest IN2GView takes over; views above it are not armed.
				return;
			}
			parent = parent.getParent();
		}
	}

	public static void startOperation(IN2GView v) {
		operate((View) v, true);
	}

	public static void stopOperation(IN2GView v) {
		operate((View) v, false);
	}

	public static void resumeOperation(IN2GView v) {
		operate((View) v, true);
	}

	/**
	 * Windows stopped the old way had only their sounds paused; starting them again restarts them.
	 */
	public static void resumeOperationForOldVersion(IN2GView v) {
		operate((View) v, true);
	}

	/**
	 * Depth-first: a view is started or stopped before its children. A view that is both IN2GView
	 * and ViewGroup gets its own call and then its children's.
	 */
	private static void operate(View v, boolean start) {
		if (v instanceof IN2GView) {
			if (start) {
				((IN2GView) v).startOperation();
			} else {
				((IN2GView) v).stopOperation();
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				operate(group.getChildAt(i), start);
			}
		}
	}

	public static void clearImageCache(View v) {
		Utils.clearImageCache(v);
	}

	/**
	 * Decodes rootPath/resources/fileName; null when it is missing or cannot be decoded.
	 */
	public static Bitmap getBitmap(String rootPath, String fileName) {
		return Utils.getBitmapFromFile(new File(rootPath + N2GData.PATH_RES + fileName));
	}

	public static View getDefaultCloseButton(Context c) {
		Button button = new Button(c);
		button.setText("X");
		button.setTextColor(Color.WHITE);
		// Translucent black: alpha 200 of 255.
		button.setBackgroundColor(Color.argb(200, 0, 0, 0));
		button.setPadding(0, 0, 0, 0);
		return button;
	}

	public static float convertDpToPixel(float dp, Context c) {
		return Utils.convertDpToPixel(dp, c);
	}

	public static N2GZoomView findN2GZoomView(ViewParent p) {
		// p itself counts; returns null when no N2GZoomView is found up to the root.
		while (p != null && !(p instanceof N2GZoomView)) {
			p = p.getParent();
		}
		return (N2GZoomView) p;
	}

	public static IN2GAdapterViewer findN2GViewPager(ViewParent p) {
		// p itself counts; returns null when no pager is found up to the root.
		while (p != null && !(p instanceof IN2GAdapterViewer)) {
			p = p.getParent();
		}
		return (IN2GAdapterViewer) p;
	}

	public static void returnToDefaultScale(ViewParent p) {
		// Does nothing when p has no N2GZoomView above it.
		N2GZoomView zoomView = findN2GZoomView(p);
		if (zoomView != null) {
			zoomView.setScaleDefault();
		}
	}
}
