/*
 * A seek bar tied to the audio player view in the same parent. startOperation finds and caches the
 * player. Starting a drag pauses its MediaPlayer, each user-driven progress change seeks to that
 * value, and releasing resumes playback. onMeasure takes the bar's size from its layout params and
 * rebuilds the track and thumb drawables, stretching each thumb bitmap to the bar's height. The
 * click, touch, stop and sibling-reset callbacks do nothing.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.dravatix.sdk.R;

public class N2GPlayProgress extends SeekBar implements IN2GAudioView,IN2GView,SeekBar.OnSeekBarChangeListener,View.OnTouchListener,View.OnClickListener{

	/**
	 * Null until startOperation finds a sibling player, and every seek callback checks it before
	 * use.
	 */
	private N2GAudioPlayerView audioPlayerView;
	
	public N2GPlayProgress(Context context) {
		super(context);
		setOnSeekBarChangeListener(this);
		setOnClickListener(this);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams lps = getLayoutParams();
		if(lps!=null){
			setMeasuredDimension(lps.width, lps.height);
			// Keeps the bar at least as tall as its layout params.
			setMinimumHeight(lps.height);
			// This runs on every measure pass with layout params set, so the track drawable and
			// all four scaled thumb bitmaps are rebuilt on each layout.
			setProgressDrawable(getResources().getDrawable(R.drawable.dravatix_progress));
			Bitmap normal = ((BitmapDrawable)getResources().getDrawable(R.drawable.dravatix_thumb_normal)).getBitmap();
			Bitmap focused = ((BitmapDrawable)getResources().getDrawable(R.drawable.dravatix_thumb_focused)).getBitmap();
			Bitmap pressed = ((BitmapDrawable)getResources().getDrawable(R.drawable.dravatix_thumb_pressed)).getBitmap();
			Bitmap disabled = ((BitmapDrawable)getResources().getDrawable(R.drawable.dravatix_thumb_disabled)).getBitmap();
			// Width is kept and height is stretched to the bar, so a 20x30 thumb in a 60 px tall
			// bar becomes 20x60.
			normal = Bitmap.createScaledBitmap(normal, normal.getWidth(), lps.height, false);
			focused = Bitmap.createScaledBitmap(focused, focused.getWidth(), lps.height, false);
			pressed = Bitmap.createScaledBitmap(pressed, pressed.getWidth(), lps.height, false);
			disabled = Bitmap.createScaledBitmap(disabled, disabled.getWidth(), lps.height, false);
			StateListDrawable drawable = new StateListDrawable();
			// StateListDrawable picks the first matching entry, so the unpressed entry, which any
			// other state matches, comes last.
			drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(getResources(),focused));
			drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(),pressed));
			drawable.addState(new int[]{-android.R.attr.state_enabled}, new BitmapDrawable(getResources(),disabled));
			drawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getResources(),normal));
			setThumb(drawable);
			// An offset of 0 keeps the thumb from extending past the ends of the track.
			setThumbOffset(0);
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek the player, so progress set in code causes no seek; the value goes
		// straight to MediaPlayer.seekTo, which takes milliseconds, so the bar's max must be in
		// milliseconds of the track.
		if(fromUser && audioPlayerView!=null && audioPlayerView.getMediaPlayer()!=null){
			audioPlayerView.getMediaPlayer().seekTo(progress);
			seekBar.setProgress(progress);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Playback is paused while the thumb is dragged, so the position does not move under the
		// user's finger.
		if(audioPlayerView!=null && audioPlayerView.getMediaPlayer()!=null){
			audioPlayerView.getMediaPlayer().pause();
		}
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(audioPlayerView!=null && audioPlayerView.getMediaPlayer()!=null){
			// Playback resumes on release even if the player was paused before the drag started.
			audioPlayerView.getMediaPlayer().start();
		}
	}
	/**
	 * Never handles the event; returning false leaves touches to the seek bar.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public boolean isHidden() {
		return false;
	}
	@Override
	public void setHidden(boolean isHidden) {}
	@Override
	public String getIndex() {
		return null;
	}
	@Override
	public void setIndex(String index) {}
	@Override
	public void startOperation() {
		if(audioPlayerView == null){
			audioPlayerView = getAudioPlayerView();
		}
	}
	@Override
	public void stopOperation() {}
	@Override
	public void requestAllowInterceptTouchEvent() {}
	@Override
	public void passingTouchEventToParent(ViewParent parent) {}
	@Override
	public N2GAudioPlayerView getAudioPlayerView() {
		N2GAudioPlayerView view = null;
		ViewGroup parent = (ViewGroup)getParent();
		if(parent!=null){
			for (int i = 0; i < parent.getChildCount(); i++) {
				// The last player in child order wins, and null is returned without a parent.
				if(parent.getChildAt(i) instanceof N2GAudioPlayerView){
					view = (N2GAudioPlayerView)parent.getChildAt(i);
				}
			}
		}
		return view;
	}
	@Override
	public void anotherAudioViewStopOperation() {}
	@Override
	public void onClick(View v) {}
}
