/*
 * Horizontal thumbnail gallery that shifts itself left with a negative left margin and highlights
 * the thumbnail of the current page. setMode changes the margin rule and requests a new layout;
 * setCurrentPage stores the current thumb path and repaints the visible children, and drawing
 * repaints each child as it appears.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.RelativeLayout;

public class N2GMagazineThumbGallery extends Gallery {
    private String currentPageName;
    private int mode = N2GMagazineFragment.MODE_MAGAZINE;

    public N2GMagazineThumbGallery(Context context) {
        this(context, null);
    }

    public N2GMagazineThumbGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public N2GMagazineThumbGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundColor(Color.TRANSPARENT);
        setUnselectedAlpha(255f);
    }

    public void setMode(int m) {
        mode = m;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {
            // The cast requires the parent to give this view RelativeLayout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Half the measured width minus half the first child's width: width 800 and child 100
            // give 350, magazine mode lowers it to 335 for a left margin of -335, other modes keep
            // -350.
            int mWidth = getMeasuredWidth() / 2 - getChildAt(0).getWidth() / 2;

            if (mode == N2GMagazineFragment.MODE_MAGAZINE) {
                mWidth -= 15;
            } else if (mode == N2GMagazineFragment.MODE_BOOKMARK) {
                mWidth += 0;
            }

            params.setMargins(-mWidth, params.topMargin, params.rightMargin, params.bottomMargin);
            setLayoutParams(params);
        }
    }

    public void setCurrentPage(String thumbPath) {
        currentPageName = thumbPath;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            setHighLightByPageName(getChildAt(i));
        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Gallery calls this for each child as it is drawn, so recycled children get the right
        // highlight without a call to setCurrentPage.
        setHighLightByPageName(child);

        return super.getChildStaticTransformation(child, t);
    }

    private void setHighLightByPageName(View child) {
        // The tag is the thumb path set by the adapter; a child whose tag does not match the
        // current page loses any highlight background.
        String thumbPath = (child.getTag() != null) ? child.getTag().toString() : null;
        View highLightView = child.findViewById(R.id.relative_thumb_layout);

        if (!TextUtils.isEmpty(currentPageName) && currentPageName.equals(thumbPath)) {
            highLightView.setBackgroundResource(R.color.viewer_res_bg_thumb_highlight);
        } else {
            highLightView.setBackgroundDrawable(null);
        }
    }
}
