/*
 * A vertical ScrollView that claims each gesture from its parent, then measures the drag from its
 * start point. It hands the drag back when it is clearly sideways, or clearly vertical while the
 * scroll is clamped at an end and has barely moved. Its size comes from its layout params. Taps
 * reach the enclosing pager through the shared gesture detector. It intercepts its children's
 * touches only after a child has handed the gesture over.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.dravatix.sdk.N2GUtils;

/**
 * A plain vertical scroller that passes multi-touch and clearly off-axis drags to its parent; it
 * has no start or stop behaviour.
 */
public class N2GScrollView extends ScrollView implements IN2GView{

	private GestureDetector mGestureDetector;
	private boolean interceptMotion;
	
    private boolean isHidden;
    private String index;
    
    private int firstRawX;
	private int firstRawY;
	private int firstScrollX;
	private int firstScrollY;
	private int distanceX;
	private int distanceY;
	private boolean isFirstMotion;
	private boolean isOverScrollY;
	
    public N2GScrollView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(false);
        setFillViewport(true);
        // Both Exception and Error are caught, so a platform that cannot set the over-scroll mode
        // still builds the view.
        try{
        	this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }catch (Exception e) {
		}catch (Error e) {
		}
        mGestureDetector = N2GUtils.makeGestureDetector(this);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if(params != null){
        	// The size comes from the layout params, so the content can be larger than the view.
        	this.setMeasuredDimension(params.width, params.height);
        }
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = super.onInterceptTouchEvent(ev);
		// Intercepts only when ScrollView itself would and a child has handed over the gesture.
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
		if(ev.getPointerCount() > 1){
			passingTouchEventToParent(this.getParent());
			return false;
		}else{
			((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(true);
			// The parent has just been told not to intercept, so the hand-offs below are its only
			// way to get the gesture back.
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				registFirstMotionEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// Only an up or cancel sets isFirstMotion, so a move that arrives without a down
				// seen here starts a new measurement.
				if(isFirstMotion){
					registFirstMotionEvent(ev);
					break;
				}
				int deltaRawX = Math.abs((int)ev.getRawX()-firstRawX);
				int deltaRawY = Math.abs((int)ev.getRawY()-firstRawY);
				int curScrollX = getScrollX();
				int curScrollY = getScrollY();
				// The offsets are from the starting scroll position and are added again on each
				// move: offsets of 10, 20 and 30 on three moves make a distance of 60.
				int deltaX = Math.abs(curScrollX - firstScrollX);
				int deltaY = Math.abs(curScrollY - firstScrollY);
				distanceX += deltaX; 
				distanceY += deltaY; 
				
				// hand the gesture to the parent when this view has barely scrolled
				// and the finger moves clearly along one axis
				if(distanceY < 50 && deltaRawY > deltaRawX+50 && isOverScrollY){
					// The vertical hand-off also needs isOverScrollY, so it happens only while the
					// scroll is clamped at its top or bottom.
					passingTouchEventToParent(this.getParent());
					return false;
				}
				
				// A sideways drag: a finger 120 px across and 30 px down gives 120 > 80, so the
				// parent gets the gesture while distanceX is under 50.
				if(distanceX < 50 && deltaRawX > deltaRawY+50){
					passingTouchEventToParent(this.getParent());
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Falls through to default; the next move without a down starts a new measurement.
				isFirstMotion = true;
			default:
				break;
			}
			
			mGestureDetector.onTouchEvent(ev); 
			// ScrollView does the actual scrolling for every event that is not handed off.
			return super.onTouchEvent(ev);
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
        // clampedY is true when the last scroll hit the top or bottom; the start of a new gesture
        // clears it.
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
    		// Hiding only makes the view invisible; setHidden(false) does not show it again.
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
    
    @Override
    public void startOperation(){
    }
    
    @Override
    public void stopOperation(){
    }
	
}
