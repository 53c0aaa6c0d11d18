package com.dravatix.viewer.curling;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One sheet of the curl view: a bitmap or a plain colour on each side.
 */
public class CurlPage {
	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;

	private Bitmap mTextureFront;
	private Bitmap mTextureBack;
	private int mColorFront = 0xFFFFFFFF;
	private int mColorBack = 0xFFFFFFFF;

	/** The provider reuses its bitmaps, so the page keeps a copy. */
	public void setTexture(Bitmap texture, int side) {
		// A null texture clears that side, so only its colour is drawn.
		Bitmap copy = texture == null ? null : texture.copy(Bitmap.Config.ARGB_8888, false);
		// Any side other than SIDE_FRONT is treated as the back.
		if (side == SIDE_FRONT) {
			mTextureFront = copy;
		} else {
			mTextureBack = copy;
		}
	}

	public void setColor(int color, int side) {
		if (side == SIDE_FRONT) {
			mColorFront = color;
			// Setting a colour drops that side's texture, so the colour is not covered.
			mTextureFront = null;
		} else {
			mColorBack = color;
			mTextureBack = null;
		}
	}

	void draw(Canvas canvas, Rect bounds, int side) {
		Bitmap texture = side == SIDE_FRONT ? mTextureFront : mTextureBack;
		Paint paint = new Paint();
		paint.setColor(side == SIDE_FRONT ? mColorFront : mColorBack);
		// The colour is filled first. The bitmap is then stretched over the whole bounds on top of
		// it.
		canvas.drawRect(bounds, paint);
		if (texture != null) {
			canvas.drawBitmap(texture, null, bounds, null);
		}
	}
}
