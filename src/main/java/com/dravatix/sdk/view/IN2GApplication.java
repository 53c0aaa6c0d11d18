/*
 * Supplies a video controller for a given context and video view.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.widget.VideoView;

public interface IN2GApplication {
	
	public IN2GVideoController getVideoController(Context context, VideoView videoView);
}
