/*
 * Supplies page textures to a CurlView. The constructor maps each page's source through the
 * ViewBinder into a list of image paths that lines up with the pages by index. updatePage asks
 * loadBitmap to draw the image at an index onto a white, page-sized bitmap. getComicImage reads
 * the file into memory, XORs its leading bytes with the bits key and decodes it, retrying at
 * smaller sizes when memory runs out. In two-page mode the previous index goes on a page's front
 * and the current one on its back, and getPageCount adjusts the count to match.
 */
package com.dravatix.viewer.curling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dravatix.sdk.view.ViewBinder;
import com.dravatix.viewer.N2GViewerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CurlPageProvider implements CurlView.PageProvider {

	/**
	 * Only bytes 0 to 151 are XORed, each with bits[i % 8], so the 8-char key repeats 19 times.
	 */
	private static final int SEED_REPEAT_NUM = 152;
	// XOR key applied to the first SEED_REPEAT_NUM bytes of each image file (placeholder values).
	private final char[] bits = new char[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	private Context mContext;
	private CurlView mCurlView;
	private ArrayList<N2GViewerActivity.Page> arrContents;
	private ArrayList<String> filePathList;
	// Bitmap resources.
	private Bitmap front = null;
	/**
	 * front and back hold the bitmap most recently loaded for each side; loadBitmap replaces them
	 * rather than drawing into them.
	 */
	private Bitmap back = null;
	private ViewBinder binder;

	public CurlPageProvider(Context context, CurlView curlView, ArrayList<N2GViewerActivity.Page> arrContents) {
		mContext = context;
		mCurlView = curlView;
		binder = new ViewBinder(mContext);
		// 콘텐츠 담기
		if (arrContents != null) {
			this.arrContents = arrContents;
		} else {
			this.arrContents =  new ArrayList<N2GViewerActivity.Page>();
		}
		// Each entry shares its index with arrContents, so loadBitmap(index) reads the image for
		// that page.
		if (filePathList == null) {
			filePathList  = new ArrayList<String> ();
			for (int i=0; i < this.arrContents.size(); i++) {
				filePathList.add(binder.getComicBackground(this.arrContents.get(i).source));	
			}
		}
	}

	@Override
	public int getPageCount() {
		// 두쪽보기 모드일때는 홀수개를 리턴하게됨...
		if (mCurlView.getViewMode() == CurlView.SHOW_TWO_PAGES) {
			// Even counts drop one page and odd counts keep all: 6 pages give 5, 7 give 7, and an
			// empty list gives max(0, -1) = 0.
			boolean isOdd = ((arrContents.size() % 2 == 1) ? true : false);
			return Math.max(0, arrContents.size() - (1 - (isOdd ? 1 : 0)));
		} 
		// 그 외에는 목차 개수 모두 리턴
		else {
			return arrContents.size();
		}
	}

	/**
	 * Compares pagePath with only the file-name part of each source and returns the first match;
	 * an empty pagePath or no match gives 0, the same as the first page.
	 */
	public int getPositionByPageName(String pagePath) {
		int pos = 0;
		if (!TextUtils.isEmpty(pagePath)) {
			int numPage = arrContents.size();
			for (int i = 0; i < numPage; i++) {
				String file = arrContents.get(i).source;
				if (!TextUtils.isEmpty(file)) {
					File f1 = new File(file);
					if (pagePath.equals(f1.getName())) {
						pos = i;
						break;
					}
				}
			}

		}
		return pos;
	}

	public Bitmap getComicImage (String path) {
		Bitmap mBitmap = null;
	    FileInputStream fis = null;
	    ByteArrayOutputStream bout = null;
	    File file = new File(path);
	    if ( !file.exists() )
	        return mBitmap;
	    try {
	        fis = new FileInputStream(file);
	        byte[] buffer = new byte[1024];
	        int readBytes = 0;
	        bout = new ByteArrayOutputStream();
	        while( true ) {
	            readBytes = fis.read(buffer);
	            if ( readBytes == -1 )
	                break;
	            bout.write(buffer, 0, readBytes);
	        }
	        byte[] byteImage = bout.toByteArray();
	        // Files shorter than SEED_REPEAT_NUM bytes stop at their own length through the break.
	        for(int i=0; i < SEED_REPEAT_NUM ; i++){
	            if(i < byteImage.length){
	            	byteImage[i] = (byte)(byteImage[i] ^ bits[i%8]);
	            }else break;
	        }
	        
	        try {
	            mBitmap = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
	        } catch ( OutOfMemoryError e ) {
	            
	        	// After an OutOfMemoryError the decode is retried at half, then quarter,
	        	// resolution; if all three fail, mBitmap stays null.
	        	try {
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inSampleSize = 2;
		            mBitmap = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length, options);
		        } catch ( OutOfMemoryError ex ) {
		            
		        	try {
			            BitmapFactory.Options options = new BitmapFactory.Options();
			            options.inSampleSize = 4;
			            mBitmap = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length, options);
			        } catch ( OutOfMemoryError exc ) {}
		        }
        
	        }

	    } catch ( Exception e ) {
	        // Read failures are logged and the method returns null.
	        e.printStackTrace();
	    } finally {
	        try {
	            if ( fis != null )
	                fis.close();
	            if ( bout != null )
	                bout.close();
	        } catch ( IOException e ) {
	            e.printStackTrace();
	        }                 
	    }
	    return mBitmap;
	}	
	
	// 비트맵을 만들어서 리턴함.
	private Bitmap loadBitmap(Bitmap curBitmap, int width, int height, int index) {
		try {
			// Makes a new white RGB_565 bitmap of the page size; the bitmap passed in is not
			// reused.
			curBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			curBitmap.eraseColor(0xFFFFFFFF);
			Canvas canvas = new Canvas(curBitmap);
	
			// An index past the path list returns null, which then becomes the caller's front or
			// back field.
			if (index >= filePathList.size()) {
				return null;
			}
			Drawable d = new BitmapDrawable(mContext.getResources(), getComicImage(filePathList.get(index)));
			int margin = 7;
			int border = 3;
			Rect r = new Rect(margin, margin, width - margin, height - margin);
	
			// Fits the image inside a 7-pixel margin and a 3-pixel border. For a 400x600 page and
			// an 800x1600 image, the frame is 386x586, so the width is first 380 and the height
			// 760. That exceeds 580, so the height is clamped to 580 and the width becomes 290.
			// Centring puts the frame at left 52, right 348, top 7, bottom 593.
			int imageWidth = r.width() - (border * 2);
			int imageHeight = imageWidth * d.getIntrinsicHeight()
					/ d.getIntrinsicWidth();
			if (imageHeight > r.height() - (border * 2)) {
				imageHeight = r.height() - (border * 2);
				imageWidth = imageHeight * d.getIntrinsicWidth()
						/ d.getIntrinsicHeight();
			}
	
			r.left += ((r.width() - imageWidth) / 2) - border;
			r.right = r.left + imageWidth + border + border;
			r.top += ((r.height() - imageHeight) / 2) - border;
			r.bottom = r.top + imageHeight + border + border;
	
			Paint paint = new Paint();
			paint.setColor(0xFFC0C0C0);
			// In two-page mode a gray line runs down the left edge at x = 0, from the top to the
			// frame's bottom.
			if (mCurlView.getViewMode() == CurlView.SHOW_TWO_PAGES) canvas.drawLine(0, 0, 0, r.bottom, paint);
	
			// Moves the frame in by border so the image fills the inner area: 55 to 345 by 10 to
			// 590 in the example above.
			r.left += border;
			r.right -= border;
			r.top += border;
			r.bottom -= border;
	
			d.setBounds(r);
			d.draw(canvas);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return curBitmap;
	}

	@Override
	public void updatePage(CurlPage page, int width, int height, int index) {
		// Negative indexes get off-white on both sides and load no image.
		if (index < 0) {
			page.setColor(Color.rgb(250, 250, 250), CurlPage.SIDE_FRONT);
			page.setColor(Color.rgb(250, 250, 250), CurlPage.SIDE_BACK);
			return;
		} 
		// 한쪽 보기모드일때는 front만 제대로 세팅해주고 나머지는 그냥 하얀색.
		else if (mCurlView.getViewMode() == CurlView.SHOW_ONE_PAGE) {
			front = loadBitmap(front, width, height, index);
			page.setTexture(front, CurlPage.SIDE_FRONT);
			page.setColor(Color.rgb(250, 250, 250), CurlPage.SIDE_BACK);
		} 
		// 두쪽 보기모드: 이전 페이지는 앞면, 현재 페이지는 뒷면
		else {
			// Index 0 has no previous page, so its front is plain off-white.
			if (index - 1 < 0) {
				page.setColor(Color.rgb(250, 250, 250), CurlPage.SIDE_FRONT);
			} else {
				front = loadBitmap(front, width, height, index - 1);
				page.setTexture(front, CurlPage.SIDE_FRONT);
			}
			back = loadBitmap(back, width, height, index);
			page.setTexture(back, CurlPage.SIDE_BACK);

		}
	}
}
