/*
 * Scroll view that plays an entrance slide of its first child each time startOperation runs, with
 * an optional fade-in, a background colour and a start delay, and only then lets the user scroll.
 * startOperation wraps a TranslateAnimation in an AnimationSet and runs it as a layout animation.
 * The set's listener flips isAnimationing, which onTouchEvent requires before it hands touches to
 * ScrollView. Each gesture's start is recorded, and the gesture is given to the parent through
 * N2GUtils when a drag is clearly sideways, or clearly vertical while the scroll is clamped at an
 * edge. interceptMotion, set by the request methods, decides whether this view may take touches
 * from its children.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.dravatix.sdk.N2GUtils;

/**
 * A vertical scroller that slides its first child in from the bottom ("up") or the top on
 * startOperation and accepts user scrolling only after that slide has finished.
 */
public class N2GVerticalAutoSpreadView extends ScrollView implements IN2GAutoSpreadView {

	/**
	 * Built by N2GUtils for this view and fed every single-pointer event in onTouchEvent.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * False until requestAllowInterceptTouchEvent runs, and cleared again by any disallow request.
	 */
	private boolean interceptMotion;
	/**
	 * False from construction and while a slide runs, true once it ends; onTouchEvent lets
	 * ScrollView scroll only while it is true.
	 */
	private boolean isAnimationing;
	
    private boolean isHidden;
    private String index;
    
    private String direction;
    private int offset;
    private int duration;
    private boolean fadeIn;
	private String bgColor;
	private boolean bgVisible;
    
    /**
     * Snapshot of the gesture start, written by registFirstMotionEvent and compared against on
     * each MOVE.
     */
    private int firstRawX;
	private int firstRawY;
	private int firstScrollX;
	private int firstScrollY;
	private int distanceX;
	private int distanceY;
	/**
	 * Set after UP or CANCEL, so a MOVE that arrives without a DOWN takes a new snapshot first.
	 */
	private boolean isFirstMotion;
	private boolean isOverScrollY;
	
    public N2GVerticalAutoSpreadView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(false);
        setFillViewport(true);
        // Exceptions and errors from this call are swallowed, so the view keeps its default
        // over-scroll mode if the call fails.
        try{
        	this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }catch (Exception e) {
		}catch (Error e) {
		}
        mGestureDetector = N2GUtils.makeGestureDetector(this);
	}
	
	/**
	 * Whenever layout params exist, their width and height replace the measured size.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if(params != null){
        	this.setMeasuredDimension(params.width, params.height);
        }
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = super.onInterceptTouchEvent(ev);
		// Intercepts only when the parent has allowed it and ScrollView itself wants the gesture.
		return interceptMotion && ret;
	}
	
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		if(disallowIntercept){
			interceptMotion = false;
		}
	}
	
	@Override
	public void requestAllowInterceptTouchEvent() {
		interceptMotion = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Multi-touch is never handled here; it is passed up and refused.
		if(ev.getPointerCount() > 1){
			passingTouchEventToParent(this.getParent());
			return false;
		}else{
			((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(true);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				registFirstMotionEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if(isFirstMotion){
					registFirstMotionEvent(ev);
					break;
				}
				// Finger movement is measured from the gesture start. distanceX and distanceY add
				// the scroll offset from the start again on every MOVE, so three moves that are
				// each 10px from the start add up to 30.
				int deltaRawX = Math.abs((int)ev.getRawX()-firstRawX);
				int deltaRawY = Math.abs((int)ev.getRawY()-firstRawY);
				int curScrollX = getScrollX();
				int curScrollY = getScrollY();
				int deltaX = Math.abs(curScrollX - firstScrollX);
				int deltaY = Math.abs(curScrollY - firstScrollY);
				distanceX += deltaX; 
				distanceY += deltaY; 
				
				// hand the gesture to the parent when this view has barely scrolled
				// and the finger moves clearly along one axis
				if(distanceY < 50 && deltaRawY > deltaRawX+50 && isOverScrollY){
					passingTouchEventToParent(this.getParent());
					return false;
				}
				
				// A finger moved 120px sideways and 30px down gives 120 > 80, so with under 50px
				// of horizontal scrolling the gesture goes to the parent.
				if(distanceX < 50 && deltaRawX > deltaRawY+50){
					passingTouchEventToParent(this.getParent());
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Falls into default, which only breaks.
				isFirstMotion = true;
			default:
				break;
			}
			
			// The detector sees the event even when scrolling is refused below.
			mGestureDetector.onTouchEvent(ev);
			// Short-circuits, so ScrollView gets no events at all until the first slide has
			// finished.
			return isAnimationing && super.onTouchEvent(ev);
		}
	}
	
	private void registFirstMotionEvent(MotionEvent ev){
		isFirstMotion  = false;
		isOverScrollY = false;
		distanceX = 0;
		distanceY = 0;
		firstRawX = (int) ev.getRawX();
		firstRawY = (int) ev.getRawY();
		firstScrollX = getScrollX();
		firstScrollY = getScrollY();
	}
	
	@Override  
	protected void onOverScrolled(int scrollX, int scrollY,  
            boolean clampedX, boolean clampedY) {  
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY); 
        // clampedY is true when the scroll was stopped at either vertical edge. The touch logic
        // above treats that as permission to pass vertical swipes up.
        isOverScrollY = clampedY;
	}

	@Override
	public void passingTouchEventToParent(ViewParent parent){
		N2GUtils.passingTouchEventToParent(parent);
	}
    
    @Override
    public boolean isHidden(){
    	return isHidden;
    }
    
    @Override
    public void setHidden(boolean isHidden){
    	this.isHidden = isHidden;
    	if(isHidden){
    		this.setVisibility(View.INVISIBLE);
    	}
    }
    
    @Override
	public String getIndex() {
		return index;
	}
    
    @Override
    public void setIndex(String index){
    	this.index = index;
    }
    
    /**
     * direction must be non-null here; only "up" moves the scroll, and ScrollView clamps
     * getHeight() to its range, so the view rests at the child's bottom.
     */
    @Override
	public void onAnimationEnd() {
		if(direction.equals("up")){
    		scrollTo(0, getHeight());
    	}
	}
    
    @Override
    public void startOperation(){
    	// Starts every slide from the top, whatever was scrolled before.
    	scrollTo(0, 0);
    	// Only "black" and "white" are recognised; any other value, null included, gives a
    	// transparent background.
    	if("black".equals(bgColor)){
    		setBackgroundColor(Color.BLACK);
		}else if("white".equals(bgColor)){
			setBackgroundColor(Color.WHITE);
		}else{
			setBackgroundColor(0x00000000);
		}
    	
    	// The fade runs on the view itself and uses the same duration and delay as the slide.
    	if(fadeIn){
    		AlphaAnimation ani = new AlphaAnimation(0,1);
    		ani.setDuration(duration);
    		ani.setStartOffset(offset);
    		startAnimation(ani);
    	}

    	// The first child must exist and be a ViewGroup, and direction must be set.
    	ViewGroup child = (ViewGroup) this.getChildAt(0);

		// When the background is hidden, the child starts half a height closer, so only half the
		// height is left blank.
		float additionHeight = bgVisible?0:this.getHeight()/2;

		Animation animation = null;

    	// "up" moves the child from the bottom edge to the position where its bottom edge meets
    	// the view's bottom edge, and onAnimationEnd scrolls there. Any other value slides in from
    	// the top to 0.
    	if(direction.equals("up")){
			// With a height of 800, a child of 2000 and the background hidden, additionHeight is
			// 400, so the child moves from 400 to -1200.
			animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, this.getHeight() - additionHeight,
					TranslateAnimation.ABSOLUTE, this.getHeight() - child.getHeight());
    	}else{
			// With a height of 800 and the background hidden, the child starts at -400 and ends at
			// 0; with the background shown it starts at -800.
			animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, -this.getHeight()+additionHeight,
					TranslateAnimation.ABSOLUTE, 0);
    	}
       
        // The argument true makes the set share one interpolator with its animations; its duration
        // and offset override theirs.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(duration);
        animationSet.setStartOffset(offset);
        animationSet.addAnimation(animation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isAnimationing = false;
			}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				isAnimationing = true; 
			}
		});
        // A delay of 0 starts the set on every child together.
        LayoutAnimationController layoutAnimation = new LayoutAnimationController(animationSet, 0);
        this.setLayoutAnimation(layoutAnimation);
        this.startLayoutAnimation();
    }
    
    @Override
    public void stopOperation(){
    	// Only resets the scroll position.
    	scrollTo(0, 0);
    }
    
    @Override
	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public void setDirection(String direction) {
		this.direction = direction;
	}

	@Override
	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	@Override
	public void setBgVisible(boolean bgVisible) {
		this.bgVisible = bgVisible;
	}

	@Override
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	
}
