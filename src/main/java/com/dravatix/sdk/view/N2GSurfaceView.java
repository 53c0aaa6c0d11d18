/*
 * Plays a page video in a VideoView whose settings, such as source, autoplay, repeat count,
 * fill-after, controller and hidden, are given through the IN2GSurfaceView setters before
 * startOperation runs. startOperation picks a network URI for sources starting with http or rtsp,
 * otherwise a file path built from the content path, N2GData.PATH_RES and the source. It starts
 * playback at once only with autoplay set. Each completion is counted against the repeat count to
 * choose between replaying and rewinding, and stopOperation ends playback. initScroll asks an
 * IN2GApplication context for a video controller when the controller flag is set.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.VideoView;

import com.dravatix.sdk.N2GData;
import com.dravatix.sdk.N2GUtils;

/**
 * Video of a page: a file under the content's resources folder or an http/rtsp address. Its
 * controller comes from the activity or the application (IN2GActivity / IN2GApplication).
 */
public class N2GSurfaceView extends VideoView implements IN2GSurfaceView, MediaPlayer.OnCompletionListener {

	private static final String TAG = "MobiSurfaceView";

	private String mPath;
	private String source;
	private String index;
	private boolean isHidden;
	private boolean autoPlay;
	private boolean controller;
	private boolean fullScreen;
	private boolean fillAfter;
	private int repeatCount;
	private int playCount;
	/**
	 * Stays null until initScroll finds an IN2GApplication on the context or its application
	 * context; it is asked for at most once.
	 */
	private IN2GVideoController mController;

	public N2GSurfaceView(Context context, String path) {
		super(context);
		mPath = path;
		setOnCompletionListener(this);
	}

	/**
	 * Layout params replace the measured size only when both are positive, so MATCH_PARENT or
	 * WRAP_CONTENT keep what VideoView measured.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams p = getLayoutParams();
		if (p != null && p.width > 0 && p.height > 0) {
			setMeasuredDimension(p.width, p.height);
		}
	}

	/**
	 * Runs once the view is in its page: the controller adds itself beside the video.
	 */
	public void initScroll() {
		// The controller flag must be set before this runs; a later call with a controller already
		// held does nothing.
		if (controller && mController == null) {
			Context context = getContext();
			if (context instanceof IN2GApplication) {
				mController = ((IN2GApplication) context).getVideoController(context, this);
			} else if (context.getApplicationContext() instanceof IN2GApplication) {
				mController = ((IN2GApplication) context.getApplicationContext()).getVideoController(context, this);
			}
		}
	}

	@Override
	public void startOperation() {
		if (source == null) {
			return;
		}
		// Resetting here makes each start count its repeats from zero again.
		playCount = 0;
		if (source.startsWith("http") || source.startsWith("rtsp")) {
			setVideoURI(Uri.parse(source));
		} else {
			setVideoPath(mPath + N2GData.PATH_RES + source);
		}
		if (autoPlay) {
			start();
		}
	}

	@Override
	public void stopOperation() {
		stopPlayback();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// repeatcount is the number of plays in all; -1 plays for ever.
		playCount++;
		// With repeatCount 3, the first and second completions (playCount 1 and 2) restart the
		// video, and the third stops it. A count of 0 or 1 plays the video once.
		if (repeatCount < 0 || playCount < repeatCount) {
			start();
		} else if (!fillAfter) {
			// Without fill-after the video rewinds to its start; with it, playback stays at the
			// end.
			seekTo(0);
		}
		if (N2GData.DEBUG) Log.d(TAG, "completed " + playCount + " of " + repeatCount);
	}

	@Override
	public boolean isAutoPlay() {
		return autoPlay;
	}

	@Override
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public boolean hasController() {
		return controller;
	}

	@Override
	public void setController(boolean controller) {
		this.controller = controller;
	}

	@Override
	public int getRepeatCount() {
		return repeatCount;
	}

	@Override
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	@Override
	public boolean isFullScreen() {
		return fullScreen;
	}

	@Override
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	@Override
	public boolean isFillAfter() {
		return fillAfter;
	}

	@Override
	public void setFillAfter(boolean fillAfter) {
		this.fillAfter = fillAfter;
	}

	@Override
	public boolean isHidden() {
		return isHidden;
	}

	@Override
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
		// Passing false clears the flag but leaves the visibility unchanged.
		if (isHidden) {
			setVisibility(INVISIBLE);
		}
	}

	@Override
	public String getIndex() {
		return index;
	}

	@Override
	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public void requestAllowInterceptTouchEvent() {
	}

	@Override
	public void passingTouchEventToParent(ViewParent parent) {
		N2GUtils.passingTouchEventToParent(parent);
	}
}
