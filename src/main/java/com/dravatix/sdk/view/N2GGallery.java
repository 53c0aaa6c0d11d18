/*
 * Shows a horizontally paged set of images whose files are named from the base path, the item
 * name, a 1-based number and the extension. Setting the count, name and extension rebuilds the
 * adapter once all three are valid, and the adapter decodes each file when its view is requested.
 * Touch handling sends multi-touch, mostly vertical drags and drags past the first or last item to
 * the parent. The drags past an end rely on the edge flags that getEdgePosition records at
 * touch-down. onFling caps the fling speed. After startOperation finds a sibling page control
 * whose target equals this view's index, selections are forwarded to it.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravatix.sdk.N2GUtils;

import java.util.ArrayList;

public class N2GGallery extends Gallery implements IN2GAdapterView, AdapterView.OnItemSelectedListener
{
	private N2GGalleryAdapter mAdapter;
	
	private boolean isHidden;
	private String index;
	
	private int itemCount = 0;
	private String itemName;
	private String itemExtension;
	
	/**
	 * Set by requestAllowInterceptTouchEvent and cleared when an intercept is disallowed.
	 * onInterceptTouchEvent steals a gesture only while this is true and Gallery itself wants to
	 * intercept.
	 */
	private boolean interceptMotion;
	/**
	 * Screen coordinates of the drag's start point, compared with later MOVE events to detect a
	 * mostly vertical drag.
	 */
	private int rawX;
	private int rawY;
	
	private N2GPageControlView pageControlView;
	
	//following 3 variables are used in onTouchEvent method
	private boolean isFirstMotion = true;
    private String mPath;
	private GestureDetector mDetector;
	
	//following variables are used in OnFling method
    private static int REACH_NONE = 0x00;
    /**
     * Bit flags combined in mPosition: left edge is 0x10 and right edge is 0x01, so a gallery with
     * a single item can carry both at once.
     */
    private static int REACH_LEFT_EDGE = 0x01 << 4;
    private static int REACH_RIGHT_EDGE = 0x01;
    /**
     * Sum of the distanceX values that onScroll has received since getEdgePosition last reset it
     * to zero.
     */
    private float mDistanceX;
    private float mDeceleration;
    private int mPosition = REACH_NONE;
	
	public N2GGallery(Context context, String path) 
	{
		super(context);
		
		mPath = path;
		
		//To make the image completely visible
		setUnselectedAlpha(255.0f);
		setSpacing(0);
		
		//Used in onTouchEvent method
		mDetector = N2GUtils.makeGestureDetector(this);
		
		//Used in OnFling method
		final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // Works as the deceleration a in v = sqrt(2·a·d), which onFling uses to find the highest
        // speed that travels no farther than the remaining width.
        mDeceleration = 849.3932f
                * ppi                                 // pixels per inch
                * ViewConfiguration.getScrollFriction();		
	}
	
	/**
	 * @see android.widget.Gallery
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// The incoming specs are ignored, and the size comes only from the layout params. Those
		// must be RelativeLayout.LayoutParams, or the cast throws.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();
		int w = MeasureSpec.makeMeasureSpec(param.width, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(param.height, MeasureSpec.EXACTLY);
		
		int count = getChildCount();
		
		if(count > 0)
		{
			for(int i = 0; i < count; i++)
			{
				View childView = getChildAt(i);
				
				childView.measure(w, h);
				// Gives every child the gallery's full size so that each item fills one page.
				childView.setLayoutParams(new Gallery.LayoutParams(param.width, param.height));
			}
		}
		
		// Gallery's own onMeasure() still has to run when onMeasure() is overridden.
		super.onMeasure(w, h);
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) 
	{
		super.setLayoutParams(params);
		
		// Makes the adapter rebuild its views, because getView copies the gallery's current width
		// and height into each ImageView.
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean isHidden() 
	{
		return isHidden;
	}

	@Override
	public void setHidden(boolean isHidden) 
	{
		this.isHidden = isHidden;
		
		// Only hiding changes visibility; setHidden(false) records the flag and leaves the
		// visibility as it is.
		if(isHidden)
		{
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public String getIndex() 
	{
		return index;
	}

	@Override
	public void setIndex(String index) 
	{
		this.index = index;
	}
	
	@Override
	public void startOperation()
	{
		setOnItemSelectedListener(this);
		
		// The lookup runs only until a page control is found. It also needs the view to be
		// attached, because getParent() is null before that.
		if(pageControlView == null)
		{
			ViewGroup parentView = (ViewGroup) getParent();
			
			if(parentView != null)
			{
				for(int i = 0, count = parentView.getChildCount(); i < count; i++)
				{
					View childView = parentView.getChildAt(i);
					if(childView instanceof N2GPageControlView)
					{
						// Only a page control whose target equals this view's index is taken. If
						// several match, the last one in child order is kept.
						if(index != null && index.equals(((N2GPageControlView)parentView.getChildAt(i)).getTarget()))
						{
							pageControlView = (N2GPageControlView) parentView.getChildAt(i);
						}
					}
				}
			}
		}		
	}
	
	@Override
	public void stopOperation()
	{
		
	}

	@Override
	public void setItemCount(int count)
	{
		this.itemCount = count;
		makeAdapter();
	}

	@Override
	public int getItemCount()
	{
		return itemCount;
	}

	@Override
	public void setItemName(String name)
	{
		this.itemName = name;
		makeAdapter();
	}

	@Override
	public String getItemName()
	{
		return this.itemName;
	}

	@Override
	public void setItemExtension(String item)
	{
		this.itemExtension = item;
		makeAdapter();
	}

	@Override
	public String getItemExtension()
	{
		return this.itemExtension;
	}
	
	private void makeAdapter()
	{
		// Returns until all three values are valid, so the setters may be called in any order. For
		// example, count 3, name "page" and extension "jpg" give <path>/resources/page1.jpg
		// through page3.jpg.
		if(itemCount <= 0 || itemName == null || itemExtension == null)
		{
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		ArrayList<String> arrSource = new ArrayList<String>();
		
		for(int i = 0; i < itemCount; i++)
		{
			sb.setLength(0);
			sb.append(mPath).append("/resources/").append(itemName).append(i+1).append(".").append(itemExtension);
			arrSource.add(sb.toString());
		}
		
		// Each successful call replaces the adapter with a new one built from a fresh list.
		mAdapter = new N2GGalleryAdapter(getContext(), arrSource);
		setAdapter(mAdapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The super call always runs so that Gallery keeps tracking the gesture, even when the
		// result is ignored.
		boolean result = super.onInterceptTouchEvent(ev);
		
        return interceptMotion && result;
	}
	
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) 
	{
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		
		// A request to allow interception does not set the flag here; only
		// requestAllowInterceptTouchEvent does.
		if(disallowIntercept)
		{
			interceptMotion = false;
		}
	}
	
	@Override
	public void requestAllowInterceptTouchEvent() 
	{
		interceptMotion = true;
	}
	
	@Override
	public void passingTouchEventToParent(ViewParent viewParent)
	{
		 N2GUtils.passingTouchEventToParent(viewParent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{	
		/**
		 * 1) prevent multi-touch event
		 * 2) prevent gallery action if Adapter is null.
		 */
    	if(ev.getPointerCount() > 1 || mAdapter == null)
		{
			passingTouchEventToParent(getParent());
			
			return false;
		}
		
		// Asks ancestors not to intercept, which also clears interceptMotion through the override
		// above.
		requestDisallowInterceptTouchEvent(true);
		
		int action = ev.getAction();
		
		switch(action)
		{
			case MotionEvent.ACTION_DOWN:
				isFirstMotion = true;
				// Edge flags are refreshed at every touch-down, so each new gesture judges the
				// edges from the current selection.
				getEdgePosition();
				
				rawX = (int) ev.getRawX();
				rawY = (int) ev.getRawY();
				
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isFirstMotion = true;
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				// The first MOVE only resets the start point, and the direction test starts with
				// the second MOVE.
				if(isFirstMotion)
				{
					rawX = (int) ev.getRawX();
					rawY = (int) ev.getRawY();
				}
				else
				{
					int currX = (int) ev.getRawX();
					int currY = (int) ev.getRawY();
					
					// For example, moveX = 10 and moveY = 45 give 10 + 30 = 40 < 45, so the drag
					// goes to the parent. With moveY = 40 the gallery keeps it.
					int moveX = currX - rawX;
					int moveY = currY - rawY;
					
					// mostly vertical movement goes to the parent
					if(Math.abs(moveX) + 30 < Math.abs(moveY))
					{
						passingTouchEventToParent(getParent());
						
						return false;
					}
				}
				
				isFirstMotion = false;
				
				break;
		}
		
		// The detector sees every event that the gallery keeps, before Gallery's own handling
		// runs.
		mDetector.onTouchEvent(ev);
		
		return super.onTouchEvent(ev);
	}
	
	//Used in OnFling method
    private int getEdgePosition() 
    {
    	mPosition = REACH_NONE;
        mDistanceX = 0.0f;

        int count = mAdapter.getCount();
        int current = getSelectedItemPosition();

        int widthView = getChildCount();

        if (widthView > 0) 
        {
            // An edge counts only when the first or last child is aligned at left 0, not while the
            // gallery is partway between items.
            if (getChildAt(0).getLeft() == 0 || getChildAt(widthView - 1).getLeft() == 0) 
            {
                if (current == 0) 
                {
                    mPosition |= REACH_LEFT_EDGE;
                }

                if (current == count - 1) 
                {
                    mPosition |= REACH_RIGHT_EDGE;
                }
            }
        }
        
        return mPosition;
    }

    /**
     * Limits the fling velocity so that a fling moves at most one item.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) 
    {
        // For example, a width of 1080 with 300 px already scrolled leaves 780 px. The speed is
        // then capped at sqrt(2·mDeceleration·780) in whichever direction the fling goes.
        float toMoveDistance = getWidth() - Math.abs(mDistanceX);
        
        float maxVelocity = (float) Math.sqrt(2 * mDeceleration * toMoveDistance);
        float revisedVelocityX;
        
        if (velocityX > 0) 
        {
            revisedVelocityX = Math.min(velocityX, maxVelocity);
        } 
        else 
        {
            // Zero and negative velocities take this branch; max(0, -maxVelocity) leaves a zero
            // velocity at zero.
            revisedVelocityX = Math.max(velocityX, -maxVelocity);
        }

        return super.onFling(e1, e2, revisedVelocityX, velocityY);
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) 
    {
        mDistanceX += distanceX;
        
        int action = e2.getAction();
        
        if(action == MotionEvent.ACTION_DOWN)
        {
        	getEdgePosition();
        }
        else if(action == MotionEvent.ACTION_MOVE)
        {
            // A move with no recorded edge, or with a zero component on either axis, scrolls
            // normally.
            if (distanceX == 0.0f || distanceY == 0.0f || mAdapter == null 
            		|| mPosition == REACH_NONE) 
            {
    	        return super.onScroll(e1, e2, distanceX, distanceY);
            }
            
            // A drag that is vertical by more than 5 px goes to the parent.
            if(Math.abs(distanceY) > Math.abs(distanceX) + 5.0f)
            {
            	passingTouchEventToParent(getParent());
            	
            	return false;
            }
            
            int size = mAdapter.getCount();
            int current = getSelectedItemPosition();

            if (current == 0) 
            {
                // A negative distanceX shows earlier items, so dragging that way on the first item
                // goes to the parent when the left edge was recorded.
                if (distanceX < 0.0f) 
                {
                    if ((mPosition & REACH_LEFT_EDGE) == REACH_LEFT_EDGE) 
                    {
                    	passingTouchEventToParent(getParent());
                            
                        return false;
                    }
                }
            } 
            else if (current == size - 1) 
            {
                if (distanceX > 0.0f) 
                {
                    if ((mPosition & REACH_RIGHT_EDGE) == REACH_RIGHT_EDGE) 
                    {
                    	passingTouchEventToParent(getParent());
                        
                    	return false;
                    }
                }
            }

            // Once a move is kept, the edge flags clear, and the rest of the gesture scrolls
            // normally until the next touch-down.
            mPosition = REACH_NONE;
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The page control stays null until startOperation finds a matching sibling, and until
		// then selections are not forwarded.
		if(pageControlView != null)
		{
			pageControlView.select(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
	
	private class N2GGalleryAdapter extends BaseAdapter
	{
		private Context mContext;
		private ArrayList<String> arrSource;
		
		public N2GGalleryAdapter(Context context, ArrayList<String> source)
		{
			mContext = context;
			arrSource = source;
		}
		
		@Override
		public int getCount() 
		{
			return arrSource.size();
		}

		@Override
		public Object getItem(int positon) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView imageView;
			
			if(convertView == null)
			{
				imageView = new ImageView(mContext);
			}
			else
			{
				imageView = (ImageView) convertView;
			}
			
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();			
			try
			{			
				// Decodes the file again on every call, at full size, with no cache.
				bitmap = BitmapFactory.decodeFile(arrSource.get(position));
			}
			catch(OutOfMemoryError e)
			{
				// When memory runs out, the enclosing zoom view is told to scale down. The decode
				// is then retried at a quarter and then a sixteenth of the pixels, using
				// inSampleSize 2 and 4.
				N2GZoomView n2gZoomView = N2GUtils.findN2GZoomView(getParent());
	       		if(n2gZoomView != null)
	       		{
	       			n2gZoomView.notiScaleDown(N2GGallery.this);
	       		}
	       		
	   			try
				{
		   			options.inSampleSize = 2;
		       		bitmap = BitmapFactory.decodeFile(arrSource.get(position), options);
				}
				catch(OutOfMemoryError ee)
				{
					try
					{
						options.inSampleSize = 4;
						bitmap = BitmapFactory.decodeFile(arrSource.get(position), options);
					}
					catch(OutOfMemoryError eee)
					{
						bitmap = null;
					}
				}	       		
			}
			
			// If every decode fails, the ImageView keeps whatever bitmap it had, including one
			// left from a recycled view.
			if(bitmap != null)
				imageView.setImageBitmap(bitmap);
			
			// This needs the gallery's RelativeLayout.LayoutParams, just as onMeasure does.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) N2GGallery.this.getLayoutParams();
			imageView.setLayoutParams(new Gallery.LayoutParams(param.width, param.height));
			
			return imageView;
		}
	}
}
