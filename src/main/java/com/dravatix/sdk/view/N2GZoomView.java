/*
 * Hosts one scaled content view inside a RelativeLayout that always fills its parent, fitting that
 * content to the available area, letting a two-finger pinch step the scale and letting one-finger
 * drags pan content that is larger than the area. Size events (onMeasure, onSizeChanged,
 * stopOperation) call resizing, which computes the fit scale from the first child's ViewSizeInfo
 * tag and calls startScale; startScale rewrites layout params through the whole subtree and then
 * alignLayout centres or clamps each direct child. Touch state (rawX/rawY, zoomDistance,
 * isZoomMode, interceptMotion, isFirstMotion) is shared by dispatchTouchEvent,
 * onInterceptTouchEvent, onTouchEvent and moveTo. Start and stop requests are forwarded down the
 * hierarchy, ad visibility is reported to an impression listener, advertisements reload a
 * landscape or portrait layout file on rotation, and the back key is offered to web views first.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dravatix.sdk.N2GUtils;
import com.dravatix.sdk.ad.OnAdImpressionListener;

import java.io.File;

public class N2GZoomView extends RelativeLayout implements IN2GView {
	/**
	 * Area size used for fitting and clamping, taken from the parent's measured size in onMeasure
	 * or from this view's own size in onSizeChanged; both stay 0 until one of those runs.
	 */
	private int mWidth, mHeight;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * DEFAULT_SCALE is the fit scale from resizing; SCALE is the current scale, which a pinch
	 * moves in ZOOM_RANGE steps within MIN_SCALE and MAX_SCALE.
	 */
	private float DEFAULT_SCALE, SCALE;
	/**
	 * Static, so shared by every instance; it is multiplied into the bounds only when resizing
	 * runs, so a change applies at the next resize.
	 */
	public static float MAX_SCALE_VALUE = 1.5f;
	public static float MIN_SCALE_VALUE = 1.0f;
	private float MAX_SCALE, MIN_SCALE;
	/**
	 * Set once onMeasure has done its first fit; onSizeChanged and onConfigurationChanged clear it
	 * so the next measure pass fits again.
	 */
	private boolean initScaled;
	private GestureDetector mDetector;
	/**
	 * Last raw screen position; drag deltas in onTouchEvent are measured from it.
	 */
	private int rawX, rawY;
	private int zoomDistance;
	/**
	 * Returned by onInterceptTouchEvent; set whenever two pointers are seen and cleared on up,
	 * cancel or a disallow request.
	 */
	private boolean interceptMotion;
	private N2GAlert alert;
	private boolean isAdvertisement = false;
	boolean fitWidth = false;
	private static final float ZOOM_RANGE = 0.1f;
	private boolean isZoomMode = false;
	/**
	 * True until the first accepted move of a gesture; moveTo uses it to hand an edge-pushing
	 * first drag to the parent.
	 */
	private boolean isFirstMotion = true;
	private boolean hasBookmark = false;
	private String mPath;
	private String contentName;
	/**
	 * Also passed to the ViewBinder that rebuilds ad content in onConfigurationChanged.
	 */
	private OnScaleDownListener scaleListener;

	public interface OnScaleDownListener {
		public void onScaleDown(View v);
	}

	public N2GZoomView(Context context) {
		this(context, null);
	}

	/**
	 * Path and name are kept only when the file exists; otherwise both become empty strings, so
	 * getContentPath never returns null and the endsWith checks in onConfigurationChanged have a
	 * value to test.
	 */
	public N2GZoomView(Context context, String filePath) {
		super(context);

		setClickable(true);

		if (filePath != null) {
			File f = new File(filePath);
			if (f.exists()) {
				mPath = f.getAbsolutePath();
				contentName = f.getName();
			}
		}

		if (mPath == null)
			mPath = "";
		if (contentName == null)
			contentName = "";

		mDetector = N2GUtils.makeGestureDetector(this);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		super.setLayoutParams(params);
	}

	@Override
	public void addView(View v) {
		super.addView(v);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() == 2) {
			interceptMotion = true;

			final int action = ev.getAction();

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				isZoomMode = true;
				int tempX = (int) (ev.getX(1) - ev.getX(0));
				int tempY = (int) (ev.getY(1) - ev.getY(0));
				zoomDistance = (int) Math.sqrt(Math.pow(tempX, 2)
						+ Math.pow(tempY, 2));
				break;
			}
		} else if (isAdvertisement) {
			interceptMotion = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		rawX = (int) ev.getRawX();
		rawY = (int) ev.getRawY();

		return interceptMotion;
	}

	/**
	 * True only when the first child is an IN2GView whose params are wider or taller than the
	 * area; for example, a 1620-pixel-wide child in a 1080-pixel-wide area is moveable.
	 */
	private boolean isMoveable() {
		boolean moveable = false;

		if (getChildCount() > 0) {
			View v = getChildAt(0);
			if (v instanceof IN2GView) {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				if (params.width > mWidth || params.height > mHeight) {
					moveable = true;
				}
			}
		}
		return moveable;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);

		if (getParent() != null && getParent() instanceof ViewGroup) {
			((ViewGroup) getParent())
					.requestDisallowInterceptTouchEvent(true);
		}

		if (disallowIntercept)
			interceptMotion = false;
	}

	/**
	 * Content that fits is handed to the parent through N2GUtils; content that overflows makes
	 * this view intercept so it can pan.
	 */
	public void requestAllowInterceptTouchEvent() {
		if (!isMoveable()) {
			passingTouchEventToParent(getParent());
		} else {
			interceptMotion = true;
		}
	}

	@Override
	public void passingTouchEventToParent(ViewParent p) {
		N2GUtils.passingTouchEventToParent(p);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		View parent = (View) getParent();
		if (!initScaled && parent != null) {
			int width = parent.getMeasuredWidth();
			int height = parent.getMeasuredHeight();

			if (width > 0 && height > 0 && getChildCount() > 0) {
				mWidth = width;
				mHeight = height;

				View mChild = getChildAt(0);

				Object tag = mChild.getTag();
				if (tag != null && tag instanceof ViewSizeInfo) {
					resizing((ViewSizeInfo) tag);
				}
				initScaled = true;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		initScaled = false;
		if (w > 0 && h > 0 && (w != mWidth || h != mHeight) && getChildCount() > 0) {
			mWidth = w;
			mHeight = h;

			View mChild = getChildAt(0);

			Object tag = mChild.getTag();
			if (tag != null && tag instanceof ViewSizeInfo) {
				resizing((ViewSizeInfo) tag);
			}
		}
	}

	public static void setMaxScale(float value) {
		MAX_SCALE_VALUE = value;
	}

	public static void setMinScale(float value) {
		MIN_SCALE_VALUE = value;
	}

	/**
	 * After the next resizing both bounds equal the default scale, so pinch steps are clamped
	 * straight back to it.
	 */
	public static void stopZoom() {
		MAX_SCALE_VALUE = 1.0f;
		MIN_SCALE_VALUE = 1.0f;
	}

	/**
	 * 자식 뷰의 원래 크기와 현재 영역 크기로 기본 배율을 계산하고 스케일을 적용한다.
	 */
	private void resizing(ViewSizeInfo viewSizeInfo) {
		// Width scale first: a 1080x1920 area with 720x1000 design content gives 1.5, and the
		// height scale 1.92 does not lower it, so the result is 1.5.
		float scale = (float) mWidth / viewSizeInfo.width;

		orientation = getResources().getConfiguration().orientation;
		// The height scale is also considered unless fitWidth is set in portrait, and then only
		// when the context is not an IN2GApplication, the view is an advertisement, or the
		// orientation is portrait; a non-ad IN2GApplication in landscape therefore fits to width
		// only.
		if (!(fitWidth && orientation == Configuration.ORIENTATION_PORTRAIT)
				&& (!(getContext() instanceof IN2GApplication)
						|| isAdvertisement || orientation == Configuration.ORIENTATION_PORTRAIT)) {
			float heightScale = (float) mHeight / viewSizeInfo.height;
			scale = Math.min(scale, heightScale);
		}

		DEFAULT_SCALE = scale;

		SCALE = DEFAULT_SCALE;
		// Example: a default of 1.5 with value factors 1.5 and 1.0 gives bounds 2.25 and 1.5.
		MAX_SCALE = SCALE * MAX_SCALE_VALUE;
		MIN_SCALE = SCALE * MIN_SCALE_VALUE;
		startScale();
	}

	/**
	 * startScale(View) returns true in every case, so each direct child is rescaled. Alignment
	 * runs now and once more after work already queued on the UI thread.
	 */
	public void startScale() {
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			boolean recursion = startScale(child);

			if (recursion)
				continue;
			if (getContext() instanceof IN2GActivity) {
				break;
			}
		}

		alignLayout();
		post(new Runnable() {

			@Override
			public void run() {
				alignLayout();
			}
		});
	}

	/**
	 * 자식 뷰의 비율을 스케일링 한다.
	 * 
	 * @param child
	 *            스케일 적용 대상이 되는 자식 뷰
	 * @return 항상 true
	 */
	private boolean startScale(View child) {
		// Scaled params come from the child's ViewSizeInfo; for direct children the margins set
		// here are replaced later by alignLayout.
		if (child != null) {
			Object tag = child.getTag();
			if (tag != null && tag instanceof ViewSizeInfo) {
				ViewSizeInfo viewSizeInfo = (ViewSizeInfo) tag;
				RelativeLayout.LayoutParams params = viewSizeInfo
						.getLayoutParams(SCALE);

				if (child.getParent() == this) {
					params.leftMargin = (int) (child.getLeft() * SCALE);
					params.topMargin = (int) (child.getTop() * SCALE);
				}

				child.setLayoutParams(params);
			}

			if (child instanceof ViewGroup) {
				int childCount = ((ViewGroup) child).getChildCount();

				for (int i = 0; i < childCount; i++) {
					View chChild = ((ViewGroup) child).getChildAt(i);
					startScale(chChild);
				}
				// For scroll views the first child must be a RelativeLayout, since the cast fails
				// otherwise. Each tagged child's unscaled bottom edge (top plus height) is
				// recorded in coorY.
				if (child instanceof N2GScrollView) {
					ViewGroup scrollChild = (ViewGroup) child;

					RelativeLayout rl = (RelativeLayout) scrollChild
							.getChildAt(0);
					int count = rl.getChildCount();
					View[] chlds = new View[count];
					int[] coorY = new int[count];
					for (int i = 0; i < count; i++) {
						chlds[i] = rl.getChildAt(i);
						tag = chlds[i].getTag();
						if (tag != null && tag instanceof ViewSizeInfo) {
							ViewSizeInfo vs = (ViewSizeInfo) tag;
							coorY[i] = vs.top + vs.height;
							vs.getLayoutParams(SCALE);
						}
					}
					// 바로 위 뷰의 아래쪽에 붙어 있던 뷰는 스케일 후에도 이어 붙인다.
					for (int i = 0; i < count; i++) {
						tag = chlds[i].getTag();
						if (tag != null && tag instanceof ViewSizeInfo) {
							ViewSizeInfo targetVS = (ViewSizeInfo) tag;
							for (int j = 0; j < count; j++) {
								if (i == j)
									continue;
								if (targetVS.top == coorY[j]) {
									RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) chlds[i]
											.getLayoutParams();
									RelativeLayout.LayoutParams tm = (RelativeLayout.LayoutParams) chlds[j]
											.getLayoutParams();
									pm.topMargin = tm.topMargin + tm.height;
									chlds[i].requestLayout();
								}
							}
						}
					}
				} else if (child instanceof N2GHorizontalScrollView) {
					ViewGroup scrollChild = (ViewGroup) child;

					RelativeLayout rl = (RelativeLayout) scrollChild
							.getChildAt(0);
					int count = rl.getChildCount();
					View[] chlds = new View[count];
					int[] coorX = new int[count];
					for (int i = 0; i < count; i++) {
						chlds[i] = rl.getChildAt(i);
						tag = chlds[i].getTag();
						if (tag != null && tag instanceof ViewSizeInfo) {
							ViewSizeInfo vs = (ViewSizeInfo) tag;
							coorX[i] = vs.left + vs.width;
							vs.getLayoutParams(SCALE);
						}
					}
					// 바로 왼쪽 뷰의 오른쪽에 붙어 있던 뷰는 스케일 후에도 이어 붙인다.
					for (int i = 0; i < count; i++) {
						tag = chlds[i].getTag();
						if (tag != null && tag instanceof ViewSizeInfo) {
							ViewSizeInfo targetVS = (ViewSizeInfo) tag;
							for (int j = 0; j < count; j++) {
								if (i == j)
									continue;
								if (targetVS.left == coorX[j]) {
									RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) chlds[i]
											.getLayoutParams();
									RelativeLayout.LayoutParams tm = (RelativeLayout.LayoutParams) chlds[j]
											.getLayoutParams();
									pm.leftMargin = tm.leftMargin + tm.width;
									chlds[i].requestLayout();
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Each direct child narrower than the area is centred; a wider one is clamped so it covers the
	 * area edge to edge. Example with mWidth 1080: width 1620 at x -700 ends at 920 and moves to
	 * -540; width 720 goes to 180. Heights are handled the same way, and a BookmarkView is raised
	 * above its siblings.
	 */
	public void alignLayout() {
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child
						.getLayoutParams();

				int x = params.leftMargin;
				int y = params.topMargin;
				int width = params.width;
				int height = params.height;

				if (width > mWidth) {
					if (x > 0) {
						x = 0;
					}
					if (x + width < mWidth) {
						x = mWidth - width;
					}
				} else {
					x = (mWidth - width) / 2;
				}

				if (height > mHeight) {
					if (y > 0) {
						y = 0;
					}
					if (y + height < mHeight) {
						y = mHeight - height;
					}
				} else {
					y = (mHeight - height) / 2;
				}

				params.leftMargin = x;
				params.topMargin = y;
				child.setLayoutParams(params);

				if (child instanceof BookmarkView)
					child.bringToFront();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		super.onTouchEvent(event);

		if (getParent() != null) {
			((ViewGroup) getParent())
					.requestDisallowInterceptTouchEvent(true);
		}

		final int action = event.getAction();
		int pointerCount = event.getPointerCount();
		boolean flag = true;

		if (pointerCount == 2) {
			isZoomMode = true;
		}
		if (pointerCount > 2) {
			return false;
		}

		mDetector.onTouchEvent(event);
		if (getContext() instanceof N2GNewWindow) {
			return flag;
		}

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			rawX = (int) event.getRawX();
			rawY = (int) event.getRawY();
			isFirstMotion = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			isZoomMode = true;
			int tempX = (int) (event.getX(1) - event.getX(0));
			int tempY = (int) (event.getY(1) - event.getY(0));
			zoomDistance = (int) Math.sqrt(Math.pow(tempX, 2)
					+ Math.pow(tempY, 2));
			break;
		case MotionEvent.ACTION_MOVE:
			// Pinch works only for non-ad content in portrait. Each move compares the finger
			// distance with the previous one: growth above 1 pixel adds 0.1 and shrinkage
			// subtracts 0.1, clamped to the bounds. From 1.5 with a maximum of 2.25, eight
			// widening moves reach 2.25.
			if (!isAdvertisement && isZoomMode && pointerCount == 2
					&& orientation == Configuration.ORIENTATION_PORTRAIT) {
				tempX = (int) (event.getX(1) - event.getX(0));
				tempY = (int) (event.getY(1) - event.getY(0));
				int dist = (int) (Math.sqrt(Math.pow(tempX, 2)
						+ Math.pow(tempY, 2)));
				int dss = dist - zoomDistance;

				if (dss > 1) {
					SCALE += ZOOM_RANGE;
					if (SCALE > MAX_SCALE)
						SCALE = MAX_SCALE;
					startScale();
				} else if (dss < -1) {
					SCALE -= ZOOM_RANGE;
					if (SCALE < MIN_SCALE)
						SCALE = MIN_SCALE;
					startScale();
				}
				zoomDistance = dist;
				break;
			}
			// After a pinch, panning stays off until the gesture ends or another action, such as
			// one finger lifting, reaches the default branch.
			if (isZoomMode) {
				break;
			}

			int currentRawX = (int) event.getRawX();
			int currentRawY = (int) event.getRawY();

			int dx = currentRawX - rawX;
			int dy = currentRawY - rawY;

			// Moves under 20 pixels on both axes keep the old baseline, so small movements add up
			// until one crosses the threshold.
			if (Math.abs(dx) < 20 && Math.abs(dy) < 20) {
				break;
			}

			boolean isUseful = false;
			rawX = currentRawX;
			rawY = currentRawY;

			// When moveTo refuses the drag, the gesture goes to the parent instead.
			if (isMoveable()) {
				isUseful = moveTo(dx, dy);

				if (!isUseful)
					passingTouchEventToParent(getParent());
				isFirstMotion = false;

				alignLayout();
			} else {
				passingTouchEventToParent(getParent());
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isZoomMode = false;
			interceptMotion = false;
			isFirstMotion = true;
			break;
		default:
			isZoomMode = false;
			break;
		}
		return flag;
	}

	/**
	 * Returns false at once if a child fits on both axes. Positions are clamped so they stay
	 * between the area size minus the content size and 0. On the first move, a drag that mostly
	 * follows an axis and pushes content already within 5 pixels of that edge is refused. Example:
	 * mWidth 1080, width 1620, x -3, dx 30, dy 5 gives tempX 27, so it is refused. A mostly
	 * horizontal drag on content narrower than the area is refused too. Margins change only when
	 * accepted.
	 */
	private boolean moveTo(int dx, int dy) {
		boolean isUseful = true;
		int childCount = getChildCount();

		if (childCount < 1) {
			isUseful = false;
		} else {
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (child instanceof IN2GView) {
					ViewGroup.LayoutParams params = child.getLayoutParams();
					if (params != null
							&& params instanceof RelativeLayout.LayoutParams) {
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) params;
						int x = rlp.leftMargin;
						int y = rlp.topMargin;
						int width = rlp.width;
						int height = rlp.height;

						if (width <= mWidth && height <= mHeight) {
							return false;
						}

						int tempX = x + dx;
						int tempY = y + dy;

						if (width > mWidth) {
							if (dx != 0) {
								if (tempX > 0) {
									if (isFirstMotion && x >= -5
											&& Math.abs(dx) > Math.abs(dy)) {
										isUseful = false;
									}
									tempX = 0;
								}
								if (tempX + width < mWidth) {
									if (isFirstMotion && x + width >= mWidth - 5
											&& Math.abs(dx) > Math.abs(dy)) {
										isUseful = false;
									}
									tempX = mWidth - width;
								}
							}
							x = tempX;
						} else {
							if (Math.abs(dx) > Math.abs(dy)) {
								isUseful = false;
							}
						}

						if (height > mHeight) {
							if (dy != 0) {
								if (tempY > 0) {
									if (isFirstMotion && y >= -5
											&& Math.abs(dx) < Math.abs(dy)) {
										isUseful = false;
									}
									tempY = 0;
								}
								if (tempY + height < mHeight) {
									if (isFirstMotion && y + height >= mHeight - 5
											&& Math.abs(dx) < Math.abs(dy)) {
										isUseful = false;
									}
									tempY = mHeight - height;
								}
							}
							y = tempY;
						}

						if (isUseful) {
							rlp.leftMargin = x;
							rlp.topMargin = y;

							child.setLayoutParams(rlp);
						}
					}
				}
			}
		}
		return isUseful;
	}

	public boolean isAdvertisement() {
		return isAdvertisement;
	}

	public void setAdvertisement(boolean isAdvertisement) {
		this.isAdvertisement = isAdvertisement;
	}

	public void performTab() {
	}

	public void performDoubleTab() {
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public void setHidden(boolean isHidden) {

	}

	@Override
	public String getIndex() {
		return null;
	}

	@Override
	public void setIndex(String index) {

	}

	/**
	 * startOperation is called on every IN2GView descendant; the helper's impression check sits
	 * outside its null test, so with an ad listener set VISIBLE is reported once per visited view.
	 */
	@Override
	public void startOperation() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			startOperation(child);
		}
	}

	private void startOperation(View child) {
		if (child != null) {
			if (child instanceof IN2GView) {
				((IN2GView) child).startOperation();
			}

			if (child instanceof ViewGroup) {
				int childCount = ((ViewGroup) child).getChildCount();
				for (int i = 0; i < childCount; i++) {
					View chChild = ((ViewGroup) child).getChildAt(i);
					startOperation(chChild);
				}
			}
		}
		if (isAdvertisement && mAdImpressionListener != null) {
			mAdImpressionListener.onVisibilityChanged(View.VISIBLE);
		}
	}

	@Override
	public void stopOperation() {

		int childCount = getChildCount();
		if (childCount != 0) {
			for (int i = childCount - 1; i >= 0; i--) {
				View chChild = getChildAt(i);
				if (i == 0) {
					Object tag = chChild.getTag();
					if (tag != null && tag instanceof ViewSizeInfo) {
						resizing((ViewSizeInfo) tag);
					}
					stopOperation(chChild);
				} else {
					removeViewAt(i);
				}
			}
		}
		setScaleDefault();
	}

	/**
	 * Unlike stopOperation, this keeps every child and the current scale; N2GWebView descendants
	 * get onlyStopOperation instead of stopOperation.
	 */
	public void onlyStopOperation() {
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			onlyStopOperation(child);
		}
	}

	private void onlyStopOperation(View v) {

		if (v != null) {
			if (v instanceof N2GWebView) {
				((N2GWebView) v).onlyStopOperation();
			} else if (v instanceof IN2GView) {
				((IN2GView) v).stopOperation();
			}
			if (v instanceof ViewGroup) {
				int childCount = ((ViewGroup) v).getChildCount();
				for (int i = 0; i < childCount; i++) {
					View chChild = ((ViewGroup) v).getChildAt(i);
					onlyStopOperation(chChild);
				}
			}

		}
		if (isAdvertisement && mAdImpressionListener != null) {
			mAdImpressionListener.onVisibilityChanged(View.GONE);
		}
	}

	private void stopOperation(View v) {
		if (v != null) {
			if (v instanceof IN2GView) {
				((IN2GView) v).stopOperation();
			}

			if (v instanceof ViewGroup) {
				int childCount = ((ViewGroup) v).getChildCount();
				for (int i = 0; i < childCount; i++) {
					View chChild = ((ViewGroup) v).getChildAt(i);
					stopOperation(chChild);
				}
			}
		}
		if (isAdvertisement && mAdImpressionListener != null) {
			mAdImpressionListener.onVisibilityChanged(View.GONE);
		}
	}

	/**
	 * Consulted only while isAdvertisement is true.
	 */
	private OnAdImpressionListener mAdImpressionListener;

	public void setOnAdImpressionListener(OnAdImpressionListener listener) {
		mAdImpressionListener = listener;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (isAdvertisement && mAdImpressionListener != null) {
			if (hasWindowFocus && !(getContext() instanceof IN2GActivity)) {
				mAdImpressionListener.onVisibilityChanged(View.VISIBLE);
			}

			if (!hasWindowFocus) {
				mAdImpressionListener.onVisibilityChanged(View.GONE);
			}
		}

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (isAdvertisement && mAdImpressionListener != null) {
			if (visibility == View.VISIBLE
					&& !(getContext() instanceof IN2GActivity)) {
				mAdImpressionListener.onVisibilityChanged(visibility);
			}

			if (visibility != View.VISIBLE) {
				mAdImpressionListener.onVisibilityChanged(visibility);
			}
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopOperation();
	}

	/**
	 * Undoes pinch zoom without recomputing the fit or its bounds.
	 */
	public void setScaleDefault() {
		SCALE = DEFAULT_SCALE;
		startScale();
	}

	public String getContentPath() {
		return mPath;
	}

	public String getContentName() {
		return contentName;
	}

	/**
	 * Adds at most one bookmark until removeBookmark clears the flag; the flag is set even when
	 * there is no child. The 58x85 view sits at design coordinates (content width minus 100,
	 * content top), for example left 620 for 720-wide content, and is tagged so startScale scales
	 * it with the content.
	 */
	public void makeBookmark(int resId) {

		if (!hasBookmark) {
			BookmarkView temp = new BookmarkView(getContext());
			temp.setBackgroundResource(resId);

			if (getChildCount() > 0) {
				View child = getChildAt(0);
				Object tag = child.getTag();
				if (tag != null) {
					ViewSizeInfo info = (ViewSizeInfo) tag;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							58, 85);
					params.leftMargin = info.width - 100;
					params.topMargin = info.top;

					new ViewSizeInfo(params.leftMargin, params.topMargin, 58,
							85).applyLayoutParams(temp);
					((ViewGroup) child).addView(temp);
					temp.bringToFront();
					startScale();
				}
			}
			hasBookmark = true;
		}
	}

	/**
	 * 현재 실행중인 컨텐츠에서 북마크 뷰를 제거한다.
	 */
	public void removeBookmark() {
		// Cleared first, so makeBookmark can add a bookmark again even when none is found to
		// remove.
		hasBookmark = false;

		if (getChildCount() > 0) {
			View child = getChildAt(0);
			if (child instanceof ViewGroup) {
				int count = ((ViewGroup) child).getChildCount();
				for (int i = 0; i < count; i++) {
					View bndView = ((ViewGroup) child).getChildAt(i);
					if (bndView instanceof BookmarkView) {
						((ViewGroup) child).removeView(bndView);
					}
				}
			}
		}
	}

	public class BookmarkView extends View {
		public BookmarkView(Context context) {
			super(context);
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		initScaled = false;
		orientation = newConfig.orientation;
		if (isAdvertisement) {
			String newPath = null;

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (mPath.endsWith("_h.xml")) {
					newPath = mPath.replace("_h.xml", ".xml");
				}
			} else {
				if (!mPath.endsWith("_h.xml")) {
					newPath = mPath.replace(".xml", "_h.xml");
				}
			}

			if (newPath != null) {
				File file = new File(newPath);
				if (file.exists()) {
					ViewBinder binder = new ViewBinder(getContext(),
							scaleListener);
					View v = binder.getViewByPath(file.getAbsolutePath());
					if (v != null && v instanceof ViewGroup) {
						mPath = file.getAbsolutePath();
						contentName = file.getName();

						removeAllViews();

						View child = ((ViewGroup) v).getChildAt(0);
						((ViewGroup) v).removeAllViews();
						addView(child);
						child.bringToFront();

						if (child instanceof IN2GView) {
							Rect rectgf = new Rect();
							getGlobalVisibleRect(rectgf);

							DisplayMetrics dm = getResources()
									.getDisplayMetrics();
							// The new content is started only when this view's visible rectangle
							// begins at x 0 or later and ends within the larger screen dimension
							// plus 100 pixels.
							if (rectgf.left >= 0
									&& rectgf.right <= Math.max(
											dm.widthPixels, dm.heightPixels) + 100) {
								N2GUtils.startOperation((IN2GView) child);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Takes effect at the next resizing.
	 */
	public void setFitWidth(boolean fitWidth) {
		this.fitWidth = fitWidth;
	}

	public void setAlert(N2GAlert alert) {
		this.alert = alert;
	}

	public boolean hasAlert() {
		return alert != null;
	}

	public N2GAlert getAlert() {
		return alert;
	}

	public void setOnScaleDownListener(OnScaleDownListener l) {
		this.scaleListener = l;
	}

	public OnScaleDownListener getOnScaleDownListener() {
		return scaleListener;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	public void notiScaleDown(View v) {
		if (this.scaleListener != null)
			this.scaleListener.onScaleDown(v);
	}

	/** 이 뷰를 포함한 하위 계층의 웹뷰가 뒤로가기를 먼저 처리했다면 true를 반환한다. */
	private boolean onInterceptBackPressed() {
		return onInterceptBackPressed(this);
	}

	/**
	 * Depth-first search that stops at the first web view that handles back; a web view's own
	 * children are not searched.
	 */
	private boolean onInterceptBackPressed(View v) {
		if (v != null) {
			if (v instanceof N2GWebView) {
				N2GWebView webView = (N2GWebView) v;
				boolean intercepted = webView.onInterceptBackPressed();
				if (intercepted)
					return intercepted;
			} else if (v instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) v;
				int childCount = viewGroup.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = viewGroup.getChildAt(i);
					boolean intercepted = onInterceptBackPressed(child);
					if (intercepted)
						return intercepted;
				}
			}
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isConsumed = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
			isConsumed = onInterceptBackPressed();
		return isConsumed ? true : super.dispatchKeyEvent(event);
	}
}
