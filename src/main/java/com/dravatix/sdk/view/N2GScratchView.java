/*
 * A scratch card view. startOperation loads the back image and draws the front image into a
 * mutable bitmap of the design size, and onDraw stretches both over the view. Each move event
 * erases a stroke on the front bitmap, which uncovers the back. stopOperation drops the bitmaps,
 * so the card is blank and ignores touches until it is started again, and that start also restores
 * the front.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dravatix.sdk.N2GUtils;

/**
 * Scratch card: the finger erases the front image and shows the back image beneath it.
 */
public class N2GScratchView extends View implements IN2GScratchView {

	private String mPath;
	private String index;
	private String action;
	private boolean isHidden;
	private int mWidth;
	private int mHeight;
	private String frontImage;
	private String backImage;
	private Bitmap mBack;
	private Bitmap mFront;
	private Canvas mFrontCanvas;
	private Paint mErasePaint;
	private float lastX;
	private float lastY;

	public N2GScratchView(Context context, String path) {
		super(context);
		mPath = path;
		mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR turns every pixel under the stroke transparent in the front bitmap.
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		// The width is in front-bitmap pixels and scales with the view: a 40 px stroke on a
		// 200-wide bitmap shown 400 px wide looks 80 px wide.
		mErasePaint.setStrokeWidth(40);
	}

	/** Design width of the card, in the page's units. */
	public void setWidth(String width) {
		// A value that is not an integer throws NumberFormatException.
		mWidth = Integer.parseInt(width);
	}

	public void setHeight(String height) {
		mHeight = Integer.parseInt(height);
	}

	public void setFrontImage(String front) {
		frontImage = front;
	}

	public void setBackgroundImage(String back) {
		backImage = back;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void startOperation() {
		mBack = N2GUtils.getBitmap(mPath, backImage);
		// The size is clamped to at least 1 because createBitmap rejects zero; a card whose size
		// was never set gets a 1x1 front.
		mFront = Bitmap.createBitmap(Math.max(1, mWidth), Math.max(1, mHeight), Bitmap.Config.ARGB_8888);
		mFrontCanvas = new Canvas(mFront);
		// A missing front image leaves the front fully transparent, so the back shows at once.
		Bitmap front = N2GUtils.getBitmap(mPath, frontImage);
		if (front != null) {
			mFrontCanvas.drawBitmap(front, null, new Rect(0, 0, mFront.getWidth(), mFront.getHeight()), null);
		}
		invalidate();
	}

	@Override
	public void stopOperation() {
		mBack = null;
		mFront = null;
		mFrontCanvas = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect bounds = new Rect(0, 0, getWidth(), getHeight());
		if (mBack != null) {
			canvas.drawBitmap(mBack, null, bounds, null);
		}
		if (mFront != null) {
			canvas.drawBitmap(mFront, null, bounds, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A stopped or not yet laid out card takes no touch, which also keeps the divisions below
		// from dividing by zero.
		if (mFrontCanvas == null || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		// Keeps the parent from taking over the gesture while the user scratches.
		getParent().requestDisallowInterceptTouchEvent(true);
		// Maps view coordinates to front-bitmap pixels: a 200x100 bitmap in a 400x200 view halves
		// them, so a touch at (300, 50) erases at (150, 25).
		float scaleX = (float) mFront.getWidth() / getWidth();
		float scaleY = (float) mFront.getHeight() / getHeight();
		float x = ev.getX() * scaleX;
		float y = ev.getY() * scaleY;
		// Only moves draw; a down event just sets the start point of the first stroke.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mFrontCanvas.drawLine(lastX, lastY, x, y, mErasePaint);
			invalidate();
		}
		lastX = x;
		lastY = y;
		return true;
	}

	@Override
	public boolean isHidden() {
		return isHidden;
	}

	@Override
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
		if (isHidden) {
			// Hiding only makes the view invisible; setHidden(false) does not make it visible
			// again.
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
