/*
 * An ImageView that sizes itself to keep an aspect ratio, taken from the "imageRatio" attribute or
 * else from the drawable's intrinsic size. One dimension is fixed from the layout params or
 * measure spec and the other is scaled from it; in the remaining cases the default ImageView
 * measurement stands. FIT_XY then stretches the image to fill the measured box.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AutoScaleImageView extends ImageView {
	private String ratio;

	public AutoScaleImageView(Context context) {
		this(context, null);
	}

	public AutoScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_XY);
		
		if (attrs!= null) {
			// Read with no namespace, so the attribute must be written without a prefix in layout
			// XML.
			ratio = attrs.getAttributeValue(null, "imageRatio");
		}
		
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 
		int iWidth = 0;
		int iHeight = 0;		
 
		// "imageRatio" is given as "<width>x<height>"
		if (ratio != null) {
			try {
				// For example "16x9" gives 16 and 9; a malformed value leaves a part at 0, which
				// falls through to the drawable size.
				iWidth = Integer.parseInt(ratio.split("x")[0]);
				iHeight = Integer.parseInt(ratio.split("x")[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Drawable dr = getDrawable();
		if ((iWidth <= 0 || iHeight <= 0) && dr != null) {
			iWidth = dr.getIntrinsicWidth();
			iHeight = dr.getIntrinsicHeight();
		}
 
		// A drawable with no intrinsic size reports -1, which passes this check but fails the
		// positive check below, so the default measurement is used.
		if(0 != iWidth && 0 != iHeight) {
			// if width or height is not defined, keeping scaling
			ViewGroup.LayoutParams vglp = getLayoutParams();
			int width = 0;
			int height = 0;
 
			if(null != vglp && iWidth > 0 && iHeight > 0) {
				int w = vglp.width;
				int h = vglp.height;
				if (w == ViewGroup.LayoutParams.WRAP_CONTENT && h == ViewGroup.LayoutParams.WRAP_CONTENT)
				{
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
				else
				{
					if (w == ViewGroup.LayoutParams.MATCH_PARENT)
					{
						w = MeasureSpec.getSize(widthMeasureSpec);
					}
					else if (h == ViewGroup.LayoutParams.MATCH_PARENT)
					{
						h = MeasureSpec.getSize(heightMeasureSpec);
					}

					if (w > 0)
					{
						width = w;
						// For example a 16x9 ratio with width 320 gives scale 20 and height 180.
						float scale = width / (float)iWidth;
						height = (int)(iHeight * scale);
					}
					else if (h > 0)
					{
						height = h;
						float scale = height / (float)iHeight;
						width = (int)(iWidth * scale);
					}
					else
					{
						// A weight-style size of 0 in a LinearLayout takes that dimension from the
						// measure spec; if no branch applies, the view measures 0 by 0.
						if (vglp instanceof LinearLayout.LayoutParams)
						{
							if (w == 0)
							{
								width = MeasureSpec.getSize(widthMeasureSpec);
								float scale = width / (float)iWidth;
								height = (int)(iHeight * scale);
							}
							else if (h == 0)
							{
								height = MeasureSpec.getSize(heightMeasureSpec);
								float scale = height / (float)iHeight;
								width = (int)(iWidth * scale);
							}
						}
					}
					setMeasuredDimension(width, height);
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
