/*
 * Displays one comic page bitmap read from disk and lets the reader zoom between the whole page
 * and rectangular scene areas on it. In page mode onDraw stretches the bitmap over the
 * layout-param size. In scenario mode it draws the sceneRect part of the bitmap into shownRect,
 * and the scene navigation methods change those two rects by posting target rects to sceneHandler,
 * which animates them over FRAME steps. Scenes registered through addScene become child views
 * whose tags carry their bounds and tag number, and a double press on one in page mode switches to
 * scenario mode at that scene. Stepping before the first scene or past the last hands off to the
 * enclosing pager, which changes page.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dravatix.sdk.N2GUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class N2GComicView extends RelativeLayout implements IN2GComicView {
	public static final int MODE_PAGE = 0;
	public static final int MODE_SCENARIO = 1;
	/**
	 * Number of steps sceneHandler takes to move from the current rects to a target; each step is
	 * posted as a new message with no delay, so the pace follows the message loop.
	 */
	private static final int FRAME = 20;
	private String mPath;
	private String index;
	private boolean isHidden;
	private int widthParams;
	private int heightParams;
	private int mode = MODE_PAGE;
	private GestureDetector mGesture;
	/**
	 * Child views added by addScene, in the order added; the list index is the scene sequence used
	 * for navigation, and each view's tag is read back as a ViewSizeInfo.
	 */
	private ArrayList<RelativeLayout> sceneArea;
	/**
	 * Index in sceneArea of the scene being shown, or -1 for the whole page; getNextScene from -1
	 * goes to index 0.
	 */
	private int currentSequence = -1;
	/**
	 * Source rect in bitmap pixels drawn in scenario mode; null until first needed, then the whole
	 * bitmap by default.
	 */
	private Rect sceneRect;
	private Rect shownRect;
	/**
	 * beforeRect and afterRect hold the start and end of the source rect for the running
	 * animation, and bShownRect and aShownRect do the same for the destination rect.
	 */
	private Rect beforeRect;
	private Rect afterRect;
	private Rect bShownRect;
	private Rect aShownRect;
	/**
	 * Last scene child touched; its tag is read when a double press switches to scenario mode.
	 */
	private View sequenceView;
	private Paint mPaint;
	private Bitmap mBitmap;
	private Rect drawRect = new Rect();
	/**
	 * Time of the press taken as the first of a possible double press, from
	 * System.currentTimeMillis.
	 */
	private long firstPress = 0;
	/**
	 * Width of the last canvas drawn, used to split taps into left, middle and right thirds.
	 */
	private int canvasWidth;
	private IN2GAdapterViewer root;
	/**
	 * Count of leading file bytes that setComicImage unmasks; shorter files are unmasked in full.
	 */
	private static final int SEED_REPEAT_NUM = 152;
	// XOR key applied to the first SEED_REPEAT_NUM bytes of each image file
	private static final char[] bits = {
		(char) 0x00, (char) 0x00, (char) 0x00, (char) 0x00,
		(char) 0x00, (char) 0x00, (char) 0x00, (char) 0x00
	};
	
	/**
	 * The path is the base folder under which setComicImage looks in "resources"; the gesture
	 * detector built here is used only in scenario mode.
	 */
	public N2GComicView(Context context, String path) {
		super(context);
		mPath = path;
		sceneArea = new ArrayList<RelativeLayout>();
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		setBackgroundColor(Color.TRANSPARENT);
		setClickable(true);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector receive the rest of the gesture, so
				// taps and flings can be recognized.
				return true;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Leaves scenario mode on this page and also resets every comic view the pager
				// holds, so that neighbouring pages do not stay zoomed.
				setMode(MODE_PAGE);
				IN2GAdapterViewer viewPager = N2GUtils.findN2GViewPager(getParent());
				if(viewPager != null) {
					int count = viewPager.getChildCount();
					for(int i=0; i<count; i++) {
						N2GComicView comicView = viewPager.findComicView(viewPager.getChildAt(i));
						if(comicView != null) {
							comicView.setMode(MODE_PAGE);
							currentSequence = -1;							
						}
					}
				}
				return super.onDoubleTap(e);
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Splits taps by raw screen X into thirds of the last canvas width: with a width
				// of 900, X above 600 goes to the next scene, X below 300 goes to the previous
				// one, and the middle is passed to the pager as a tap.
				int value = canvasWidth/3;
				int upX =(int) e.getRawX(); 
				if(upX>value*2)
					getNextScene();
				else if(upX<value)
					getPreviousScene();
				else
					sendOnTabEventToRootView();
				return super.onSingleTapConfirmed(e);
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return super.onSingleTapUp(e);
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Horizontal distance in raw screen pixels; a drag to the right of more than 50
				// with a speed above 50 goes back one scene.
				int dist = (int) (e2.getRawX() - e1.getRawX());
				if (dist > 50 && velocityX > 50) {
					getPreviousScene();
				} else if(dist < 50 && velocityX < 50 ){
					getNextScene();
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Recorded here so the tap zones follow the width actually drawn.
		canvasWidth = canvas.getWidth();
		// Cleared to black first, so any area the bitmap does not cover shows black.
		canvas.drawColor(Color.BLACK);
		if(mBitmap != null) {
			LayoutParams params = (LayoutParams) getLayoutParams();
			if(mode == MODE_PAGE) {
				// Stretches the whole bitmap into a rect at the origin, sized by the last layout
				// params rather than by the measured size.
				drawRect.right = widthParams;
				drawRect.bottom = heightParams;
				canvas.drawBitmap(mBitmap, null, drawRect, mPaint);
			} else {
				// Defaults lazily to the whole bitmap over the layout-param size, which matches
				// page mode when no scene has been set.
				if(sceneRect == null) {
					sceneRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				}
				if(shownRect == null) {
					shownRect = new Rect(0, 0, params.width, params.height);
				}
				canvas.drawBitmap(mBitmap, sceneRect, shownRect, mPaint);
			}
		}
	}
	
	/**
	 * 페이지 화면에서 장면뷰의 존재 시퀀스에 따라 디바이스의 스크린 사이즈에 맞는 해당 장면의 영역을 화면 가득히 채우는 함수이다.<p>
	 * @param sequence 해당장면의 시퀀스
	 */
	public void setCurrentScene(int sequence) {
		// Drops pending start and step messages, so the new target replaces any animation still
		// running.
		sceneHandler.removeMessages(0);
		sceneHandler.removeMessages(1);
		currentSequence = sequence;
		// Out-of-range sequences go to the pager: -1 moves to the previous page and
		// sceneArea.size() to the next.
		if(currentSequence<0){
			/*시퀀스가 0보다 작으면 이전 페이지로 이동한다.*/
			getPreviousPage();
		} else if(currentSequence>sceneArea.size()-1){
			/*시퀀스가 페이지에 존재하는 장면의 개수 이상이면 다음 페이지로 이동한다.*/
			getNextPage();
		} else {
			ViewSizeInfo info = (ViewSizeInfo) sceneArea.get(sequence).getTag();
			// Turns left, top, width and height into Rect edges: left 10 and width 100 give right
			// 110.
			Rect rect = new Rect(info.left, info.top, info.left+info.width, info.top+info.height);
			// Message 0 starts the animated zoom toward the rect in obj.
			Message msg = new Message();
			msg.obj = rect;
			msg.what = 0;
			sceneHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Does nothing before a bitmap is loaded, because the target rect is the full size of the
	 * bitmap.
	 */
	private void getPageView() {
		if(mBitmap != null) {
			// The page view is sent as a zoom target like any scene, so leaving a scene animates
			// back out to the full bitmap; no scene is current then.
			currentSequence = -1;
			Message msg = new Message();
			msg.obj = new Rect(0,0, mBitmap.getWidth(), mBitmap.getHeight());
			msg.what = 0;
			sceneHandler.sendMessage(msg);
		}
	}
	/**
	 * 장면뷰의 존재 시퀀스에 따라 디바이스의 스크린 사이즈에 맞는 이전의 장면의 영역을 화면 가득히 채우는 함수이다.<p>
	 */
	public void getPreviousScene() {
		// At scene 0, or showing the whole page at -1, this hands off to the previous page.
		if(currentSequence -1<0){
			/*첫 장면에서 이전으로 가면 이전 페이지로 이동한다.*/
			getPreviousPage();
		} else {
			ViewSizeInfo info = (ViewSizeInfo) sceneArea.get(currentSequence-1).getTag();
			Rect rect = new Rect(info.left, info.top, info.left+info.width, info.top+info.height);
			// The index moves only in the branch that stays on this page; a page change leaves it
			// unchanged.
			currentSequence--;
			Message msg = new Message();
			msg.obj = rect;
			msg.what = 0;
			sceneHandler.sendMessage(msg);
		}
	}
	/**
	 * 장면뷰의 존재 시퀀스에 따라 디바이스의 스크린 사이즈에 맞는 다음의 장면의 영역을 화면 가득히 채우는 함수이다.<p>
	 */
	public void getNextScene() {
		// At the last scene, or on a page with no scenes, this hands off to the next page; from -1
		// on a page with scenes it goes to scene 0.
		if(currentSequence +1 > sceneArea.size()-1){
			/*마지막 장면에서 다음으로 가면 다음 페이지로 이동한다.*/
			getNextPage();
		} else {
			ViewSizeInfo info = (ViewSizeInfo) sceneArea.get(currentSequence+1).getTag();
			Rect rect = new Rect(info.left, info.top, info.left+info.width, info.top+info.height);
			currentSequence++;
			Message msg = new Message();
			msg.obj = rect;
			msg.what = 0;
			sceneHandler.sendMessage(msg);
		}
	}
	/**
	 * 장면뷰의 존재 시퀀스에 따라 디바이스의 스크린 사이즈에 맞는 첫 장면의 영역을 화면 가득히 채우는 함수이다.<p>
	 */
	public void getFirstScene() {
		// Jumps straight to the scene without animation, by setting sceneRect and shownRect
		// directly and redrawing.
		currentSequence = 0;
		if(sceneArea.size() > 0) {
			ViewSizeInfo info = (ViewSizeInfo) sceneArea.get(0).getTag();
			Rect rect = new Rect(info.left, info.top, info.left+info.width, info.top+info.height); 
			int w = rect.width();
			int h = rect.height();
			// Fits the scene inside the view, keeping its aspect ratio, and centres it: a 200x100
			// scene in a 1000x800 view gives ratio min(5, 8) = 5, a size of 1000x500 and an offset
			// of (0, 150).
			float ratioX = (float) getWidth() / w;
			float ratioY = (float) getHeight() / h;
			float ratio = Math.min(ratioX, ratioY);
			// The compound assignment truncates the scaled float back to int.
			w *= ratio;
			h *= ratio;
			int x = (getWidth() - w) / 2;
			int y = (getHeight() - h) / 2;
			sceneRect = rect;
			shownRect = new Rect(x, y, x+w, y + h);
			invalidate();
		} else {
			// With no scenes it falls back to page mode, which also sets the sequence back to -1
			// once a bitmap is loaded.
			setMode(MODE_PAGE);
		}
		
		
	}
	/**
	 * 장면뷰의 존재 시퀀스에 따라 디바이스의 스크린 사이즈에 맞는 마지막 장면의 영역을 화면 가득히 채우는 함수이다.<p>
	 */
	public void getLastScene() {
		// Like getFirstScene this jumps without animation, but here the sequence is set only when
		// scenes exist.
		if(sceneArea.size() > 0) {
			currentSequence = sceneArea.size() - 1;
			ViewSizeInfo info = (ViewSizeInfo) sceneArea.get(sceneArea.size() - 1).getTag();
			Rect rect = new Rect(info.left, info.top, info.left+info.width, info.top+info.height);
			int w = rect.width();
			int h = rect.height();
			float ratioX = (float) getWidth() / w;
			float ratioY = (float) getHeight() / h;
			float ratio = Math.min(ratioX, ratioY);
			w *= ratio;
			h *= ratio;
			int x = (getWidth() - w) / 2;
			int y = (getHeight() - h) / 2;
			sceneRect = rect;
			shownRect = new Rect(x, y, x+w, y + h);
			invalidate();
		} else {
			setMode(MODE_PAGE);
		}
	}
	
	/**
	 * 해당뷰에서 이전페이지로 이동하는 함수이다.<p>
	 */
	public void getPreviousPage() {
		// Page changes go to the pager found among the parents; without one the call does nothing.
		IN2GAdapterViewer pager = N2GUtils.findN2GViewPager(getParent());
		if(pager != null) {
			pager.goPreviousPageScene();
		}
	}
	/**
 	* 해당뷰에서 다음페이지로 이동하는 함수이다.<p>
 	*/
	public void getNextPage() {
		IN2GAdapterViewer pager = N2GUtils.findN2GViewPager(getParent());
		if(pager != null) {
			pager.goNextPageScene();
		}
	}
	
	/**
	 * 장면뷰의 모드를 지정하는 함수이다. 페이지 모드이면 기본 배율로 되돌리고 페이지 전체를 보여준다.<p>
	 * @param mode 장면뷰의 모드 값 {@link N2GComicView#MODE_PAGE}, {@link N2GComicView#MODE_SCENARIO}
	 */
	public void setMode(int mode){
		// Scenario mode only stores the value and leaves entering a scene to the caller; page mode
		// resets the parent's zoom and animates back to the whole bitmap.
		this.mode = mode;
		if(mode == MODE_PAGE) {
			N2GUtils.returnToDefaultScale(getParent());
			getPageView();
		}
	}
	
	private int getMode(){
		return mode;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// The size comes from the params rather than from measurement, and a redraw is requested
		// only when it changed.
		int w = params.width;
		int h = params.height;
		if(widthParams != w || heightParams != h) {
			widthParams = params.width;
			heightParams = params.height;
			invalidate();
		}
		if(mode == MODE_SCENARIO && currentSequence >= 0 && orientationChanged) {
			orientationChanged = false;
		}
	}
	boolean orientationChanged= false;
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change, such as a rotation, returns to page mode.
		setMode(MODE_PAGE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public void setComicImage(final String path) {
		// The image is read from "resources" under the constructor's base path; if the file is
		// missing, the current bitmap is left unchanged.
		String sdPath = mPath + "/resources/" + path;
		File sdFile = new File(sdPath);
		if(sdFile.exists()) {
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;
            try{
                fis = new FileInputStream(sdFile);
                byte[] buff = new byte[1024];
                int len;
                bos = new ByteArrayOutputStream();
                // Reads the whole file into memory so its head can be unmasked before decoding
                // from a byte array.
                while((len = fis.read(buff)) != -1){
                    bos.write(buff, 0, len);
                }
                final byte[] srcOriginal = bos.toByteArray();
                final byte[] src = srcOriginal;
                // undo the XOR masking on the head of the file
                for(int i = 0; i < SEED_REPEAT_NUM && i < src.length; i++){
                    // The key index cycles through 8 entries with i % 8.
                    src[i] = (byte) (src[i] ^ bits[i % 8]);
                }
                try {
                    // If a decode runs out of memory, it is retried at half and then at quarter
                    // resolution; if all three attempts fail, mBitmap keeps its earlier value.
                    mBitmap = BitmapFactory.decodeByteArray(src, 0, src.length);
                    return;
                } catch (OutOfMemoryError e) {
                	// Before the first retry, the enclosing zoom view, if one is found, is
                	// notified with this view.
                	N2GZoomView zoomView = N2GUtils.findN2GZoomView(getParent());
                	if(zoomView!=null){
                		zoomView.notiScaleDown(N2GComicView.this);
                	}
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // An inSampleSize of 2 keeps every second pixel in each direction, about a
                    // quarter of the memory; 4 keeps about a sixteenth.
                    opt.inSampleSize = 2;
                    try {
                        mBitmap = BitmapFactory.decodeByteArray(src, 0, src.length, opt);
                        return;
                    } catch (OutOfMemoryError e2) {
                        BitmapFactory.Options opt2 = new BitmapFactory.Options();
                        opt2.inSampleSize = 4;
                        try {
                            mBitmap = BitmapFactory.decodeByteArray(src, 0, src.length, opt2);
                            return;
                        } catch (OutOfMemoryError e3) {
                            return;
                        }
                    }
                }
            }catch(Exception e){
                // Other exceptions, such as read errors, are printed and leave the bitmap as it
                // was.
                e.printStackTrace();
            }finally{
                try {
                    if(fis!=null)fis.close();
                    if(bos!=null)bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Multi-touch is claimed only in scenario mode; in page mode returning false leaves it
		// unconsumed for the parents.
		if(event.getPointerCount() > 1){
			if(mode == MODE_PAGE) {
				result = false;
			} else {
				result = true;
			}
		} else {
			if(mode==MODE_PAGE){
				// In page mode only ACTION_DOWN matters: on a page with scenes each down is posted
				// as message 10 to detect a double press, and the event is still reported as
				// unhandled.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(sceneArea.size()>0){
						sceneHandler.sendEmptyMessage(10);
					} else {
						result = false;
					}
				} 
			} else {
				// Scenario mode routes every event through the gesture detector for taps, double
				// taps and flings.
				result = mGesture.onTouchEvent(event);
			}
		}
		return result;
	}

	@Override
	public boolean isHidden() {
		return isHidden;
	}

	@Override
	public void setHidden(boolean hidden) {
		isHidden= hidden;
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
	public void addScene(int x, int y, int width, int height, int tag) {
		RelativeLayout view = new RelativeLayout(getContext());
		ViewSizeInfo info = new ViewSizeInfo(x, y, width, height);
		info.tag = tag;
		info.applyLayoutParams(view);
		sceneArea.add(view);
		view.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Remembers the touched scene and returns false so the event is not consumed here.
                sequenceView= v;
                return false;
            }
        });
		addView(view);
	}
	@Override
	public void requestAllowInterceptTouchEvent() {
		
	}
	
	/**
	 * Message 0 starts an animation toward the rect in obj, 1 is one step with the step number in
	 * arg1, 10 is a press in page mode and 20 returns to page mode.
	 */
	private Handler sceneHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					// A new target cancels the pending steps of an earlier animation, and the
					// current rects become the new start.
					removeMessages(1);
					if(sceneRect==null){
						sceneRect = new Rect(0,0,mBitmap.getWidth(), mBitmap.getHeight());
					}
					beforeRect = sceneRect;
					afterRect = (Rect) msg.obj;
					if(shownRect==null){
						ViewGroup.LayoutParams params = getLayoutParams();
						shownRect  = new Rect(0,0, params.width, params.height); 
					}
					bShownRect = shownRect;
					int w = afterRect.width();
					int h = afterRect.height();
					Rect rect = new Rect();
					// Fits the target inside the visible part of this view, keeping its aspect
					// ratio, and centres it, the same fit as in getFirstScene.
					getLocalVisibleRect(rect);
					float ratioX = (float) rect.width() / w;
					float ratioY = (float) rect.height() / h;
					float ratio = Math.min(ratioX, ratioY);
					w *= ratio;
					h *= ratio;
					int x = (rect.width() - w) / 2;
					int y = (rect.height() - h) / 2;
					aShownRect = new Rect(rect.left+x, rect.top+y, rect.left+x+w, rect.top+y+h);
					// Posts the first step with arg1 set to 1.
					sendMessage(obtainMessage(1, 1, 0));
					break;
				case 1 :
					// animation step: interpolate from the before rects to the after rects over FRAME steps
					if(msg.arg1 == FRAME){

						// The last step snaps to the exact targets, so interpolation rounding
						// leaves no offset.
						sceneRect = afterRect;
						shownRect = aShownRect;
						
					} else {
						// Linear interpolation by step/FRAME: at step 5 of 20, a left edge moving
						// 0 to 400 is at 100.
						int l = (int) (beforeRect.left + (afterRect.left-beforeRect.left)*((float)msg.arg1/FRAME));
						int t = (int) (beforeRect.top + (afterRect.top-beforeRect.top)*((float)msg.arg1/FRAME));
						int r = (int) (beforeRect.right + (afterRect.right-beforeRect.right)*((float)msg.arg1/FRAME));
						int b = (int) (beforeRect.bottom + (afterRect.bottom-beforeRect.bottom)*((float)msg.arg1/FRAME));
						sceneRect = new Rect(l, t, r, b);
						l = (int) (bShownRect.left + (aShownRect.left-bShownRect.left)*((float)msg.arg1/FRAME));
						t = (int) (bShownRect.top + (aShownRect.top-bShownRect.top)*((float)msg.arg1/FRAME));
						r = (int) (bShownRect.right + (aShownRect.right-bShownRect.right)*((float)msg.arg1/FRAME));
						b = (int) (bShownRect.bottom + (aShownRect.bottom-bShownRect.bottom)*((float)msg.arg1/FRAME));
						shownRect = new Rect(l, t, r, b);
					}
					// Steps run from 1 to FRAME, each one followed by a redraw.
					if(msg.arg1 < FRAME){
						Message msg2 = obtainMessage(1, msg.arg1+1, 0);
						msg2.sendToTarget();
					}
					invalidate();
					break;
				
				case 10 :
					// two presses within the double tap timeout toggle the mode
					long secondPress = System.currentTimeMillis();
					long pressInterval = secondPress - firstPress;

					// A second press within the platform double-tap timeout toggles the mode; a
					// slower press becomes the new first press.
					if(pressInterval < ViewConfiguration.getDoubleTapTimeout()){
						setMode(getMode()==MODE_PAGE ? MODE_SCENARIO : MODE_PAGE );
						if(mode == MODE_SCENARIO) {
							int index = -1;
							try {
								// The touched scene's tag becomes the sequence; if no scene was
								// touched or the tag cannot be read, index stays -1 and only the
								// mode changes.
								index = (Integer) ((ViewSizeInfo)sequenceView.getTag()).tag;
							} catch (Exception e) {
							}
							if(index != -1){
								setCurrentScene(index);
							}
						}
					} else {
						firstPress = secondPress;
					}
					break;
					
				case 20 :
					setMode(MODE_PAGE);
					break;
			}
		}
	};

	@Override
	public void startOperation() {
		
	}

	@Override
	public void stopOperation() {
		// Returns to page mode 200 ms later by way of message 20.
		sceneHandler.sendEmptyMessageDelayed(20, 200);
	}
	
	private void sendOnTabEventToRootView() {
		if(root == null){
			// The pager is looked up once and then kept in root.
			root = N2GUtils.findN2GViewPager(getParent());
		}
		if(root != null){
			root.onTab();
		}
	}

	@Override
	public void passingTouchEventToParent(ViewParent p) {
		
	}

	@Override
	public String getComicImage() {
		
		return null;
	}
	@Override
	public void setSceneCount(int sceneCount) {
		
	}
}
