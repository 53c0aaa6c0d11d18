/*
 * Plays a frame animation made from numbered image files as the drawable of this image view. The
 * setters for count, name, extension and duration each rebuild the AnimationDrawable once all four
 * are set. The rebuild loads files from "resources" under the base path and gives each frame an
 * equal share of the duration. startOperation shows and starts the drawable after offset
 * milliseconds, and stopOperation cancels that, stops the drawable and clears the image.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

public class N2GFrameAnimation extends N2GImageView implements IN2GFrameAnimation {
	private int itemCount;
	private String itemName;
	private String itemExtension;
	/**
	 * -1 marks the duration as not yet set, and makeAnimationSource waits until it changes.
	 */
	private int duration = -1;
	private boolean isOneshot = true;
	/**
	 * Delay in milliseconds between startOperation and the start of playback.
	 */
	private int offset = 100;
	private String mPath;
	private AnimationDrawable animDrawable;
	public N2GFrameAnimation(Context context, String path) {
		super(context, path);
		mPath = path;
		animDrawable = new AnimationDrawable();
		
	}

	@Override
	public void setItemCount(int count) {
		this.itemCount = count;
		makeAnimationSource();
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public void setItemName(String fileName) {
		this.itemName = fileName;
		makeAnimationSource();
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	@Override
	public void setItemExtension(String extension) {
		this.itemExtension = extension;
		makeAnimationSource();
	}

	@Override
	public String getItemExtension() {
		return itemExtension;
	}

	@Override
	public void setDuration(int time) {
		this.duration = time;
		makeAnimationSource();
	}

	@Override
	public int getDuration() {
		return duration;
	}

	private void makeAnimationSource() {
		// Frames are built only once count, name, extension and duration are all set; each later
		// setter call builds them again in a new drawable.
		if(itemCount > 0 && itemName != null && itemExtension != null && duration != -1)
		{
			animDrawable = new AnimationDrawable();
			animDrawable.setOneShot(isOneshot);
			// Integer division: 1000 ms over 3 frames gives 333 each, and a share that rounds down
			// to 0 becomes 1 ms.
			int durationTmp = duration /  itemCount;
			durationTmp = durationTmp==0? 1: durationTmp;
			StringBuilder strPathBuilder = new StringBuilder();
			for( int index = 0 ; index < itemCount ; index++)
			{
			    strPathBuilder.setLength(0);
			    strPathBuilder.append(mPath);
			    strPathBuilder.append("/resources/");
			    strPathBuilder.append(itemName);
			    // Frame files are numbered from 1: name "walk", 3 frames and extension "png" give
			    // walk1.png, walk2.png and walk3.png.
			    strPathBuilder.append(index+1);
			    strPathBuilder.append(".");
			    strPathBuilder.append(itemExtension);
				try {
				    Drawable drawable = BitmapDrawable.createFromPath(strPathBuilder.toString());
					// Files that cannot be loaded are skipped, so the animation can have fewer
					// frames than itemCount.
					if(drawable != null)
					    animDrawable.addFrame(drawable, durationTmp);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} 
		}
	}

	@Override
    public void setOneshot(boolean isOnce) {
		this.isOneshot = isOnce;
		// Applied to the current drawable and kept for later rebuilds.
		animDrawable.setOneShot(isOnce);
	}

	@Override
	public boolean isOneshot() {
		return isOneshot;
	}

	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void startOperation() {
		super.startOperation();
		// Playback starts through mHandler after offset milliseconds, which stopOperation can
		// cancel before it begins.
		mHandler.sendEmptyMessageDelayed(0, offset);
	}

	@Override
	public void stopOperation() {
		super.stopOperation();
		mHandler.removeMessages(0);
		animDrawable.stop();
		setImageDrawable(null);
	}
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The drawable is attached only at start time, so whichever build is current at that
			// moment is the one that plays.
			setImageDrawable(animDrawable);
			animDrawable.start();
		};
	};
}
