package com.dravatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.dravatix.sdk.N2GUtils;

/**
 * Stop control that finds its audio player among its siblings and stops it when clicked.
 */
public class N2GStopButton extends Button implements IN2GAudioView,IN2GView,IN2GSeletor,View.OnClickListener{

	private String mPath;
	private N2GAudioPlayerView audioPlayerView;
	public N2GStopButton(Context context, String path) {
		super(context);
		mPath = path;
		setOnClickListener(this);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams p = getLayoutParams();
		if(p!=null){
			// The size comes straight from the layout params, replacing the measured size.
			setMeasuredDimension(p.width, p.height);
		}
	}
	@Override
	public void setSelector(String normal, String pressed, String select) {
		StateListDrawable drawable = new StateListDrawable();
		// A null base path skips the whole selector; the background is left unchanged.
		if(mPath!=null){
			if(normal!=null){
				Bitmap normalBitmap = N2GUtils.getBitmap(mPath, normal);
				drawable.addState(new int[]{-android.R.attr.state_selected}, new BitmapDrawable(getResources(), normalBitmap));
			}
			if(pressed!=null){
				Bitmap pressedBitmap = N2GUtils.getBitmap(mPath, pressed);
				drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), pressedBitmap));				
			}
			if(select!=null){
				Bitmap seletedBitmap = N2GUtils.getBitmap(mPath, select);
				drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(getResources(), seletedBitmap));
			}
			setBackgroundDrawable(drawable);
		}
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
		// The player is looked up only once; later calls keep the first result, even a null one.
		if(audioPlayerView == null){
			audioPlayerView = getAudioPlayerView();
		}
	}
	@Override
	public void stopOperation() {
		setSelected(false);
	}

	@Override
	public void requestAllowInterceptTouchEvent() {
		
	}
	@Override
	public void passingTouchEventToParent(ViewParent parent) {
		N2GUtils.passingTouchEventToParent(parent);
	}
	@Override
	public void onClick(View v) {
		// Selection toggles on every click, and the other audio controls are reset before the
		// player is paused.
		v.setSelected(!v.isSelected());
		anotherAudioViewStopOperation();
		if(audioPlayerView!=null){
			audioPlayerView.stop();
		}
	}
	@Override
	public N2GAudioPlayerView getAudioPlayerView() {
		N2GAudioPlayerView audioPlayerView = null;
		ViewGroup parent = (ViewGroup)getParent();
		if(parent!=null && parent.getChildCount()>0){
			for (int i = 0; i < parent.getChildCount(); i++) {
				// If several players share the parent, the last one in child order is used.
				if(parent.getChildAt(i) instanceof N2GAudioPlayerView){
					audioPlayerView = (N2GAudioPlayerView)parent.getChildAt(i);
				}
			}
		}
		return audioPlayerView;
	}
	@Override
	public void anotherAudioViewStopOperation() {
		ViewGroup parent = (ViewGroup)getParent();
		if(parent!=null && parent.getChildCount()>0){
			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				// Every other audio view in the same parent, including play buttons, gets
				// stopOperation, which deselects them. This cast needs each of them to also
				// implement IN2GView.
				if(!(view instanceof N2GStopButton) && view instanceof IN2GAudioView){
					((IN2GView)view).stopOperation();
				}
			}
		}
	}
}
