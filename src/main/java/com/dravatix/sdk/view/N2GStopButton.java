package com.dravatix.sdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stop control: a pause button whose click stops its audio player instead of pausing it.
 */
public class N2GStopButton extends N2GPauseButton{

	/**
	 * The path is handed to the pause button unchanged; this class keeps no state of its own.
	 */
	public N2GStopButton(Context context, String path) {
		super(context, path);
	}
	/**
	 * A pause button passes over every N2GPauseButton, this one too, so each pause button beside
	 * it is made to reset it after its own click.
	 */
	@Override
	public void startOperation() {
		super.startOperation();
		ViewGroup parent = (ViewGroup)getParent();
		for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
			final View view = parent.getChildAt(i);
			// N2GStopButton is itself an N2GPauseButton, so stop buttons are excluded here or they
			// would be rewired too.
			if(view instanceof N2GPauseButton && !(view instanceof N2GStopButton)){
				// Any earlier click listener on that pause button is replaced. Running
				// startOperation again replaces it again rather than adding a second one.
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((N2GPauseButton)view).onClick(v);
						stopOperation();
					}
				});
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Selection toggles on every click, and the other audio controls, pause buttons too, are
		// reset before the player is stopped.
		v.setSelected(!v.isSelected());
		anotherAudioViewStopOperation();
		ViewGroup parent = (ViewGroup)getParent();
		for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
			// Only this button is skipped, so other stop buttons in the same parent are stopped as
			// well.
			if(parent.getChildAt(i) instanceof N2GPauseButton && parent.getChildAt(i) != this){
				((N2GPauseButton)parent.getChildAt(i)).stopOperation();
			}
		}
		// When no player is linked, the click only toggles the selection and resets the others.
		N2GAudioPlayerView audioPlayerView = getAudioPlayerView();
		if(audioPlayerView!=null){
			audioPlayerView.stop();
		}
	}
}
