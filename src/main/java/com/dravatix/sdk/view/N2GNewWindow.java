/*
 * Full-screen activity that shows one piece of content over a dimmed backdrop, chosen by the
 * "mode" extra: a video for "MobiSurfaceView", a timed advertisement for "loading", an
 * advertisement with a close button shown at once for "popupAd", and otherwise a page file under
 * path/pages picked for the current orientation. onCreate builds the view into the shared
 * RelativeLayout parent, and onConfigurationChanged later swaps the page file when the other
 * orientation's file exists. In loading mode a delayed message to closeButtonHandler either closes
 * the window or, once dispatchTouchEvent has recorded a touch in triggerAction, shows the close
 * button. finish and the rotation swap stop any N2GZoomView children before those views go away.
 */
package com.dravatix.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.dravatix.sdk.N2GData;
import com.dravatix.sdk.N2GUtils;
import com.dravatix.sdk.ad.ADHandler;
import com.dravatix.sdk.ad.Slot;
import com.dravatix.sdk.db.AdDBAdapter;

import java.io.File;
import java.util.List;

public class N2GNewWindow extends Activity{
         
        private String mode;
        private String path;
        private String source;
        private boolean isAd;
 
        /**
         * Set by every touch dispatched to this window; the loading timer reads it to choose
         * between closing the window and showing the close button.
         */
        private boolean triggerAction = false;
 
 
        private RelativeLayout parent;
 
        /**
         * Created only in the loading and popupAd modes and null otherwise, which onBackPressed
         * and onConfigurationChanged allow for.
         */
        private View btnClose;
 
 
 
        @Override
        protected void onCreate(Bundle savedInstanceState){
        	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        	super.onCreate(savedInstanceState);
            parent = new RelativeLayout(this);
            parent.setGravity(Gravity.CENTER);
            parent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // An alpha of 175 out of 255 gives a partly see-through black backdrop.
            parent.setBackgroundColor(Color.argb(175,0,0,0));
            
            setContentView(parent);
        	
            Intent mIntent = this.getIntent();
            
            mode = mIntent.getStringExtra("mode");
            source = mIntent.getStringExtra("source");
            path = mIntent.getStringExtra("path");
            isAd = mIntent.getBooleanExtra("isAd", false);
            
            View view = null;
            LayoutParams params = null;
            
            if("MobiSurfaceView".equals(mode)){
            	initMobiSurfaceView();
            }
 else if("loading".equals(mode)){
                // The close button is 40dp square at the top right, 5dp in from the edge, and
                // starts hidden; the timer below decides whether it ever appears.
                btnClose = N2GUtils.getDefaultCloseButton(this);
                btnClose.setVisibility(View.GONE);
                int closeKey = (int) N2GUtils.convertDpToPixel( 40 , this);
                params = new LayoutParams(closeKey, closeKey);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = (int) N2GUtils.convertDpToPixel( 5 , this);
                btnClose.setLayoutParams(params);

                // Seconds before the timer fires, or 5 when the extra is missing.
                int duration = mIntent.getIntExtra("duration", 5);
                
                parent.addView(btnClose);
                btnClose.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                            N2GNewWindow.this.finish();
                    }
                });
                
                if(mIntent.getBooleanExtra("database", false)){
                	// The lock is the Object class itself, which any other code in the process may
                	// also lock on, so this database read is serialized with theirs.
                	synchronized (Object.class) {
						AdDBAdapter adDBAdapter = new AdDBAdapter(this);
						adDBAdapter.open();
						List<Slot> slotList = adDBAdapter.getSlotObjectByIssue(mIntent.getStringExtra("issue_id"));
						for(Slot slot:slotList){
							// The first slot whose ID equals source is bound, and later matches
							// are ignored.
							if(slot.getSlotID().equals(source)){
								ViewBinder mViewBinder = new ViewBinder(this);
								view = mViewBinder.getViewBySlot(slot);
								break;
							}
						}
						adDBAdapter.close();
					}
                	
                	// If no slot matched, or binding gave no view, the window shows a toast and
                	// ends before the timer is posted.
                	if(view == null){
						Toast.makeText(this, "Loading advertisement fail (database error)", Toast.LENGTH_SHORT).show();
						this.finish();
						return;
					}
                }else{
                    ADHandler adHandler = ADHandler.getInstance();
 
                    // Without the database flag, the view comes from the ADHandler singleton,
                    // looked up by issue ID and source.
                    view = adHandler.getAdView(mIntent.getStringExtra("issue_id"), source);
 
                    if (view != null && view instanceof N2GZoomView) {
                    	path = ((N2GZoomView) view).getContentPath();
                    }
                }
                
                
                if (view != null) {
                    if (view instanceof N2GZoomView) {
                        ((N2GZoomView) view).setAdvertisement(true);
                    }
                    parent.addView(view);
                    if (view instanceof IN2GView) {
                        ((IN2GView) view).startOperation();
                    }
                } else {
                        finish();
                }
 
                Message msgClos = new Message();
                msgClos.obj = btnClose;
                msgClos.what = 0;
                // Fires after duration seconds, so 5 gives 5000 ms; what is 0, the code that
                // onDestroy removes.
                closeButtonHandler.sendMessageDelayed(msgClos , duration * 1000);
                // Keeps the close button above the ad view, which was added after it.
                btnClose.bringToFront();
            } else if("popupAd".equals(mode)){
	                ADHandler adHandler = ADHandler.getInstance();
	                view = adHandler.getAdView(mIntent.getStringExtra("issue_id"), source);
	                
	                if (view != null) {
	                	// Only a zoom view has a content path and an ad flag; any IN2GView starts.
	                	if (view instanceof N2GZoomView) {
	                		path = ((N2GZoomView) view).getContentPath();
	                	}
	                	
                    	// Here the ad flag follows the isAd extra, while loading mode always marks
                    	// a zoom view as an advertisement.
                    	if(isAd && view instanceof N2GZoomView){
                    		 ((N2GZoomView) view).setAdvertisement(true);
                    	}
	                    parent.addView(view);
	                    if (view instanceof IN2GView) {
	                    	((IN2GView) view).startOperation();
	                    }
	                } else {
	                    finish();
	                }
	                
	                // Added after the content so it lies on top; it is 40dp at the top left and
	                // visible at once.
	                btnClose = N2GUtils.getDefaultCloseButton(this);
	                int key = (int) N2GUtils.convertDpToPixel( 40 , this);
	                params = new LayoutParams(key, key);
	                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                btnClose.setLayoutParams(params);
	                parent.addView(btnClose);
	                btnClose.setOnClickListener(new View.OnClickListener(){
	                        public void onClick(View v){
	                                N2GNewWindow.this.finish();
	                        }
	                });
            } else{
                    // switch to the "_h" (landscape) or plain (portrait) page file for the current orientation
                    String replaceSource = null;
                    // Needs a non-null source: in portrait "page_h.xml" becomes "page.xml", and in
                    // landscape "page.xml" becomes "page_h.xml".
                    if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            if(source.endsWith("_h.xml")){
                                    replaceSource = source.replace("_h.xml", ".xml");
                            }
                    }else{
                            if(!source.endsWith("_h.xml")){
                                    replaceSource = source.replace(".xml", "_h.xml");
                            }
                    }
                    File replaceFile = new File(path+"/pages/"+replaceSource);
 
                    // The other file is used only if it exists under path/pages; otherwise the
                    // original source loads.
                    if(replaceSource != null && replaceFile.exists()){
                            source = replaceSource;
                    }
 
                    ViewBinder mViewBinder = new ViewBinder(this);
                    view = mViewBinder.getViewByPath(path+"/pages/"+source);
                    if (view != null) {
                    	if(isAd && view instanceof N2GZoomView){
                    		 ((N2GZoomView) view).setAdvertisement(true);
                    	}
                        parent.addView(view);
                        // Unlike the other modes, only a zoom view is started here.
                        if (view instanceof N2GZoomView) {
                            ((N2GZoomView) view).startOperation();
                        }
                    } else {
                            finish();
                    }
 
            } 
        }
 
        @Override
        public void onBackPressed(){
                // In loading mode the back key is ignored until the close button is visible; other
                // modes, or a missing button, keep the normal back behaviour.
                if(!"loading".equals(mode) || btnClose == null || btnClose.getVisibility() == View.VISIBLE){
                        super.onBackPressed();
                }
        }
 
        private void initMobiSurfaceView(){
                try{
                        // Video gets an opaque black background instead of the dimmed backdrop.
                        parent.setBackgroundColor(0xff000000);
                        N2GSurfaceView surfaceView = new N2GSurfaceView(this, path);
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        surfaceView.setLayoutParams(params);
 
                        // Sources that start with http (https included) or rtsp stream from a URI;
                        // anything else, a null source included, is read as a file under
                        // path/resources.
                        if ((source != null) && ((source.startsWith("http")) || (source.startsWith("rtsp"))))
                        {
                                surfaceView.setVideoURI(Uri.parse(source));
                        }
                        else
                        {
                                String filePath = path + "/resources/" + source;
                                surfaceView.setVideoPath(filePath);
                        }
                        surfaceView.setController(true);
                        surfaceView.setAutoPlay(true);
                        parent.addView(surfaceView);
                        // If the application implements IN2GApplication, it is given the activity
                        // and the surface view before playback starts.
                        if(getApplicationContext() instanceof IN2GApplication){
                                ((IN2GApplication)getApplicationContext()).getVideoController(this, surfaceView);
                        }
                        surfaceView.start();
                }catch(Exception e){
                        e.printStackTrace();
                        finish();
                }
        }
 
 
 
 
        @Override
        public void finish(){
        	// Zoom views are stopped before super.finish, and the close timer's finish call comes
        	// through here too.
        	int count = parent.getChildCount();
    		for(int i=0;i<count;i++){
    			View view = parent.getChildAt(i);
    			if(view != null && view instanceof N2GZoomView){
    				((N2GZoomView)view).stopOperation();
    			}
    		}
            super.finish();
            // Set after finishing so that both the leaving and the revealed window use the
            // fade-out animation.
            overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_out);
        }
 
        /**
         * Called only for configuration changes the activity handles itself. It applies the same
         * _h.xml swap as onCreate, so turning "p.xml" to landscape loads "p_h.xml" if that file
         * exists; source must be non-null.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig){
                super.onConfigurationChanged(newConfig);
                String replaceSource = null;
                if(newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT){
                	if(source.endsWith("_h.xml")){
            			replaceSource = source.replace("_h.xml", ".xml");
            		}
                }else{
                    if(!source.endsWith("_h.xml")){
                            replaceSource = source.replace(".xml", "_h.xml");
                    }
                }
                if(N2GData.DEBUG)
                	Log.w("N2G_SDK", "NewWindow configurationChanged SOURCE - "+path+"/pages/"+source);
                File replaceFile = new File(path+"/pages/"+replaceSource);
                
                if(replaceSource != null && replaceFile.exists()){
                        source = replaceSource;
                        // The old page stops before it is removed, as in finish().
                        for(int i=0;i<parent.getChildCount();i++){
                        	if(parent.getChildAt(i) instanceof N2GZoomView){
                        		((N2GZoomView)parent.getChildAt(i)).stopOperation();
                        	}
                        }
                        // Every child is removed, the close button included, so the button is
                        // added back below with its click listener still attached.
                        parent.removeAllViews();
                        ViewBinder mViewBinder = new ViewBinder(this);
                        View layout = mViewBinder.getViewByPath(replaceFile.getAbsolutePath());
                        // Only IN2GView layouts are started, and only zoom views take the ad flag.
                        // A file that loads as nothing adds no view.
                        if(layout instanceof IN2GView){
                            	if(isAd && layout instanceof N2GZoomView){
                           		 	((N2GZoomView) layout).setAdvertisement(true);
                           		}
                            	((IN2GView) layout).startOperation();
                        }
                        if(layout != null){
                        	parent.addView(layout);
                        }
                        // The close button goes back on top of the new page.
                        if(btnClose != null){
                        	parent.addView(btnClose);
                        }
                }
                // Runs on every configuration change, whether or not a swap happened, and sets the
                // same parent as the content again.
                this.setContentView(parent);
        }
 
        @Override
        protected void onDestroy() {
                super.onDestroy();
                
                // Removes the pending close timer so it can no longer finish this destroyed window
                // or show its button.
                closeButtonHandler.removeMessages(0);
 
        }
 
        /**
         * Created when the activity is constructed, so it handles messages on the looper of the
         * thread that built the activity.
         */
        private Handler closeButtonHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                        // Whatever msg.what is: after any touch, the timer shows the close
                        // button rather than closing the window, so a user who touched the ad
                        // has to close it themselves.
                        if(triggerAction){
                        	Object o = msg.obj;
                                if(o instanceof View){
                                        ((View)o).setVisibility(View.VISIBLE);
                                }
                        }else{
                        	N2GNewWindow.this.finish();
                        }
                };
        };

        /**
         * Lets other code set or clear the touched state that the close timer reads.
         */
        public void setTriggerAction(boolean trigger){
        	triggerAction = trigger;
        }
        
        public boolean getTriggerAction(){
        	return triggerAction;
        }
 
        @Override
        public void onContentChanged() {
                super.onContentChanged();
        }
 
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
        	// Any touch, whether a child consumes it or not, marks the window as touched before
        	// normal dispatch.
        	triggerAction = true;
                return super.dispatchTouchEvent(ev);
        }
 
 
}
