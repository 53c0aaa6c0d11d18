package com.dravatix.sdk.view;

import android.content.Context;
import android.view.View;

/**
 * Stop control: a pause button whose click stops its audio player instead of pausing it.
 */
public class N2GStopButton extends N2GPauseButton{

	public N2GStopButton(Context context, String path) {
		super(context, path);
	}
	@Override
	public void onClick(View v) {
		// Selection toggles on every click, and the other audio controls are reset before the
		// player is stopped.
		v.setSelected(!v.isSelected());
		anotherAudioViewStopOperation();
		N2GAudioPlayerView audioPlayerView = getAudioPlayerView();
		if(audioPlayerView!=null){
			audioPlayerView.stop();
		}
	}
}
