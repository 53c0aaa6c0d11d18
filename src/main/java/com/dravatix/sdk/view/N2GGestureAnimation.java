/*
 * Shows one frame of an image sequence on a SurfaceView and picks the frame from how far a finger
 * has dragged along one axis. The count, name and extension setters list the frame files that
 * exist. surfaceCreated starts a render thread, which decodes every frame into arrBitmap and then
 * asks scaleHandler for a debounced recompute of range, the pixels needed per frame step. The
 * thread then loops, drawing arrBitmap[currentIndex] stretched to the layout size until it is
 * interrupted. On the UI thread, onTouchEvent turns the drag distance divided by range into an
 * offset from the frame shown at touch-down, wrapping around when rotation is enabled. mHolder
 * serves as the lock around arrBitmap and range for both threads.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dravatix.sdk.N2GUtils;

import java.io.File;
import java.util.ArrayList;

public class N2GGestureAnimation extends SurfaceView implements IN2GGestureAnimation, SurfaceHolder.Callback
{
	private String index;
	
	private int itemCount = 0;
	private String itemName;
	private String itemExtension;
	
	private boolean isHidden;
	private boolean isVertical;
	private boolean isRotated;
	
	/**
	 * Stored 0-based; setStartFrame subtracts one from the 1-based value it receives.
	 */
	private int startFrame = 0;
	
	private SurfaceHolder mHolder;
	private ArrayList<String> arrSource;
	private ArrayList<Bitmap> arrBitmap;
	private GestureAnimationThread mThread;
	
	private String mPath;
	
	/**
	 * Stays 0 until startAutoScale runs, and onTouchEvent does no frame stepping while it is 0 or
	 * -1.
	 */
	private int range;
	/**
	 * Set by the touch listener on every event, before onTouchEvent runs, because the listener
	 * returns false. Cleared on UP or CANCEL.
	 */
	private boolean isGesture = false;
	/**
	 * Drawn centred, after scaling to fit, when the render thread starts and this is non-null; the
	 * decode fallbacks in the thread also assign it.
	 */
	private Bitmap firstBitmap;
	/**
	 * -1 means no frame has been chosen yet, so makeSource picks the middle one.
	 */
	private int currentIndex = -1;
	private int defaultIndex = 0;
	private int mWidth;
	private int mHeight;
	private int rawX;
	private int rawY;
	
	public N2GGestureAnimation(Context context, String path)
	{
		super(context);
		
		mPath = path;
		
		mHolder = getHolder();
		mHolder.addCallback(this);

		// A clickable view's super.onTouchEvent returns true, so MOVE and UP events keep arriving.
		setClickable(true);
		
		arrSource = new ArrayList<String>();
		arrBitmap = new ArrayList<Bitmap>();
		
		mThread = new GestureAnimationThread();
		
		setBackgroundColor(Color.TRANSPARENT);
		
		setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				isGesture = true;
				
				return false;
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// A Thread can be started only once, so a surface created again gets a new thread, which
		// loads the frames again into the emptied cache.
		if (mThread.getState() != Thread.State.NEW) {
			clearImageCache();
			firstBitmap = null;
			mThread = new GestureAnimationThread();
		}
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// The render loop checks isInterrupted(), so this ends drawing once the surface is gone.
		mThread.interrupt();
	}
	
	@Override
	public String getIndex() 
	{
		return this.index;
	}

	@Override
	public int getItemCount() 
	{
		return this.itemCount;
	}

	@Override
	public String getItemName() 
	{
		return this.itemName;
	}

	@Override
	public String getItemExtension() 
	{
		return this.itemExtension;
	}

	@Override
	public boolean isHidden() 
	{
		return this.isHidden;
	}

	@Override
	public void setHidden(boolean isHidden) 
	{
		this.isHidden = isHidden;
		// setHidden(false) only records the flag and does not make the view visible again.
		if(isHidden)
		{
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setIndex(String index) 
	{
		this.index = index;
	}

	@Override
	public void requestAllowInterceptTouchEvent() 
	{
		
	}

	@Override
	public void passingTouchEventToParent(ViewParent viewParent)
	{
		 N2GUtils.passingTouchEventToParent(viewParent);
	}

	@Override
	public void setItemCount(int count) 
	{
		this.itemCount = count;
		makeSource();
	}

	@Override
	public void setItemName(String name) 
	{
		this.itemName = name;
		makeSource();
	}

	@Override
	public void setItemExtension(String extension) 
	{
		this.itemExtension = extension;
		makeSource();
	}

	@Override
	public void startOperation() 
	{
		
	}

	@Override
	public void stopOperation() 
	{
		
	}

	@Override
	public void setVerticalDirection(boolean isVertical) 
	{
		this.isVertical = isVertical;
	}

	@Override
	public boolean isVerticalDirection() 
	{
		return isVertical;
	}

	@Override
	public void setRotation(boolean isRotated) 
	{
		this.isRotated = isRotated;
	}

	@Override
	public boolean isRotated() 
	{
		return isRotated;
	}
	
	@Override
	public void setStartFrame(int startFrame) 
	{
		// For example, setStartFrame(5) shows the fifth file at index 4. Calling it before the
		// files are listed also stops makeSource from choosing the middle frame, while
		// setStartFrame(0) leaves -1 so that the middle is chosen.
		this.currentIndex = this.startFrame = startFrame - 1;
	}
	
	@Override
	public int getStartFrame() 
	{
		return this.startFrame;
	}

	private void makeSource()
	{
		if(itemCount <= 0 || itemName == null || itemExtension == null)
		{
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < itemCount; i++)
		{
			sb.setLength(0);
			sb.append(mPath).append("/resources/").append(itemName).append(i+1).append(".").append(itemExtension);
			
			File file = new File(sb.toString());
			// Missing files are skipped, so the indexes refer only to the frames that exist.
			if(file.exists())
			{
				arrSource.add(file.getAbsolutePath());
			}
		}
		
		// For example, 7 listed files start at index 3.
		if(currentIndex == -1)
			currentIndex = arrSource.size()/2;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean result;
		
		((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
		
		if(ev.getPointerCount() > 1)	//multi touch
		{
			passingTouchEventToParent(getParent());
			result = false;
		} 
		else if(range == -1 || range == 0)	//not initialized yet
		{
			result = super.onTouchEvent(ev);
		}
		else
		{
			int action = ev.getAction();
			
			switch(action)
			{
				case MotionEvent.ACTION_DOWN:
					//현재 index 기억 - default
					defaultIndex = currentIndex;

					// Only the coordinate for the active axis is recorded.
					if(isVertical)
					{
						rawY = (int) ev.getRawY();
					}
					
					else
					{
						rawX = (int) ev.getRawX();
					}
					
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isGesture = false;
					
					break;
					
				case MotionEvent.ACTION_MOVE:
					/**
					 * 제스처 이미지가 세로 방향일 경우 
					 */
					int changedWidth = 0;
					int newIndex = 0;
					
					if(isVertical)
					{
						int y = ((int) ev.getRawY()) - rawY;
						changedWidth = y;
					}
					
					/**
					 * 가로 모드일 경우
					 */
					else
					{
						int x = ((int) ev.getRawX()) - rawX;
						
						changedWidth = x;
					}
					
					/**
					 * isGesture가 false이고 이동 거리의 절대값이 20보다 크면
					 * 상위 Parent로 motionEvent를 전달.
					 */
					if(!isGesture)
					{
						if(Math.abs(changedWidth) > 20)
						{
							N2GUtils.passingTouchEventToParent(getParent());
							return false;
						}
					}

					// Integer division truncates toward zero. With range 12, a drag of 50 px moves
					// 4 frames and a drag of -50 px moves -4 frames.
					changedWidth /= range;
					newIndex = defaultIndex + changedWidth;
					
					/**
					 * index가 0보다 작을 경우
					 * 회전 가능하면 마지막 이미지 쪽으로 순환
					 */
					if(newIndex < 0)
					{
						// For example, with 10 frames, defaultIndex 1 and a step of -3 give -2 +
						// 10 = 8. The start point moves to the current finger position so that
						// later moves measure from frame 8.
						if(isRotated)
						{
							newIndex += arrBitmap.size();
							
							if(isVertical)
							{
								rawY = (int) ev.getRawY();
							}
							else
							{
								rawX = (int) ev.getRawX();
							}
							
							defaultIndex = newIndex;
						}
						else
						{
							// Without rotation a drag before the first frame is not consumed, and
							// currentIndex keeps its last value.
							return false;
						}
					}
					/**
					 * index가 마지막 이미지를 넘을 경우
					 * 회전 가능하면 첫 이미지 쪽으로 순환
					 */
					else if(newIndex > arrBitmap.size() -1)
					{
						if(isRotated)
						{
							newIndex -= arrBitmap.size();
							
							if(isVertical)
							{
								rawY = (int) ev.getRawY();
							}
							else
							{
								rawX = (int) ev.getRawX();
							}
							
							defaultIndex = newIndex;
						}
						else
						{
							newIndex = arrBitmap.size() - 1;
							
							return false;
						}
					}
					
					//index 값 기억
					currentIndex = newIndex;
					
					break;
			}
			
			result = super.onTouchEvent(ev);
		}
		
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		mWidth = w;
		mHeight = h;

		// Message 0 does not compute range directly; it schedules a recompute 200 ms later.
		scaleHandler.sendEmptyMessage(0);
	}
	
	/**
	 * For example, a width of 1080 with 36 frames gives (1080/36)/3 = 10 px per frame. Fewer than
	 * 3 px per frame rounds down to 0, which onTouchEvent treats as not ready.
	 */
	private void startAutoScale()
	{
		synchronized (mHolder) 
  		{
			int mMaxSize = arrBitmap.size();

			if(mMaxSize > 0)
			{
				//세로 모드
				if(isVertical)
				{
					range = (int) ((mHeight/mMaxSize)/3);
				}
				//가로모드
				else
				{
					range = (int) ((mWidth/mMaxSize)/3);
				}
			}
		}
	}
	
	/**
	 * Message 0 cancels any pending message 1 and posts a new one 200 ms later, so a burst of size
	 * changes leads to a single recompute. Message 1 does nothing until frames are loaded.
	 */
	private Handler scaleHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			switch(msg.what)
			{
				case 0:
					removeMessages(1);
					sendEmptyMessageDelayed(1, 200);
					break;
					
				case 1:
					if(arrBitmap.size() > 0)
					{
						startAutoScale();
					}
					break;
			}
		}
	};
	
	@Override
	public void clearImageCache()
	{
		// The thread is interrupted before the bitmaps are recycled, so the loader and the draw
		// loop stop.
		if(mThread != null)
			mThread.interrupt();
		
		synchronized (mHolder) 
  		{
			for(Bitmap bitmap : arrBitmap)
			{
				try
				{
					// decodeFile can return null and add a null entry. The NullPointerException
					// that recycle throws on such an entry is caught here, and the loop goes on.
					bitmap.recycle();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			arrBitmap.clear();
		}
	}
	
	private class GestureAnimationThread extends Thread
	{
		@Override
		public void run()
		{
			//first image rendering
			if(firstBitmap != null)
			{
				Bitmap scaled = null;
		        Bitmap b = firstBitmap;
		        
		        int bw = b.getWidth();
		        int bh = b.getHeight();
		        // For example, an 800x600 bitmap in a 400x400 view uses scale min(0.5, 0.667) =
		        // 0.5. That gives 400x300, drawn at y = 50 to centre it.
		        final float scale = Math.min(((float)mWidth / (float)bw),
		        		((float)mHeight / (float)bh));
		        
				int newW = (int) (scale * bw);
				int newH = (int) (scale * bh);
				
				try
				{
					scaled  = Bitmap.createScaledBitmap( b, newW, newH, true);
				}
				catch (OutOfMemoryError ae)
				{
	            	ae.printStackTrace();
				}
				
				if(scaled != null)
				{
					// The original is recycled only after a scaled copy exists, so a failed
					// scaling keeps drawing the unscaled bitmap.
					firstBitmap.recycle();
					firstBitmap = scaled;
				}
			}
			
			if(firstBitmap != null)
			{
				Canvas canvas = mHolder.lockCanvas();
				if(canvas != null)
				{
					synchronized (mHolder) 
					{
						int cw = canvas.getWidth();
						int ch = canvas.getHeight();

						int x = (cw -firstBitmap.getWidth())/2;
						int y = (ch -firstBitmap.getHeight())/2;
						
						canvas.drawBitmap(firstBitmap, x, y, null);
					}
				}
				mHolder.unlockCanvasAndPost(canvas);
			}
			
			if(!isInterrupted())
			{
				int mMaxSize = arrSource.size();
				// Adds under the lock clearImageCache holds, and stops once it interrupts.
				for(int i = 0; i < mMaxSize && !isInterrupted(); i++)
				{
					Bitmap bitmap;
					try
					{
			    		// Frames are decoded at full size one by one, so drawing can start on
			    		// index 0 while later frames are still loading.
			    		bitmap = BitmapFactory.decodeFile(arrSource.get(i));
			    		synchronized (mHolder)
			    		{
			    			arrBitmap.add(bitmap);
			    		}
					}
					catch(OutOfMemoryError e)
					{
						N2GZoomView n2gZoomView = N2GUtils.findN2GZoomView(getParent());
			       		if(n2gZoomView != null)
			       		{
			       			n2gZoomView.notiScaleDown(N2GGestureAnimation.this);
			       		}
			       		
			       		try
						{
				       		BitmapFactory.Options options = new BitmapFactory.Options();
				       		options.inSampleSize = 2;
				       		firstBitmap = BitmapFactory.decodeFile(arrSource.get(i), options);
				       		synchronized (mHolder)
				       		{
				       			arrBitmap.add(firstBitmap);
				       		}
						}
						catch(OutOfMemoryError ee)
						{
							try
							{
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 4;
								firstBitmap = BitmapFactory.decodeFile(arrSource.get(i), options);
								synchronized (mHolder)
								{
									arrBitmap.add(firstBitmap);
								}
							}
							catch(OutOfMemoryError eee)
							{
								bitmap = null;
							}
						}					
					}
				}
			}		
			
			// Range is computed only after all frames are loaded, because it depends on
			// arrBitmap's size.
			if(!isInterrupted())
				scaleHandler.sendEmptyMessage(0);
			
			while(!this.isInterrupted())
			{
				Canvas canvas = null;

				try
				{
					canvas = mHolder.lockCanvas();
					if(canvas != null)
					{
						synchronized (mHolder) 
						{
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							Bitmap bitmap = null;
							// While frames are still loading, an index past the loaded count falls
							// back to frame 0.
							if(arrBitmap.size() > currentIndex)
							{
								bitmap = arrBitmap.get(currentIndex);
								
								//init params
								if(bitmap != null)
								{
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) N2GGestureAnimation.this.getLayoutParams();
									Rect originRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
									// The frame is stretched to the layout width and height
									// without keeping its aspect ratio.
									Rect finRect = new Rect(0,0,params.width,params.height);
									
									canvas.drawBitmap(bitmap, originRect, finRect, null);
								}
							}
							else
							{
								currentIndex = 0;
							}
						}
					}
					
					try
					{
						mHolder.unlockCanvasAndPost(canvas);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
}
