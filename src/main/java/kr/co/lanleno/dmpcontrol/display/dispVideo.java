/*
 * Plays a video ad in the ad container, choosing the media URL by network type, and sends a
 * play-time log when playback ends or the ad is closed. lateInit creates the polling handler and
 * then asks the user to accept data charges through a dialog; only on OK does _lateInit add the
 * VideoView, spinner, close button and optional icon banner. onPrepared starts playback and a 500
 * ms loop that records the furthest position and shows or hides the icon banner within its time
 * window. Completion, the close button, the dialog's cancel and removeBefore each send the log,
 * and the first three also send CLOSE_ID to mHandler.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.AdStateManage;
import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.action.action;
import kr.co.lanleno.dmpcontrol.action.toLog;
import kr.co.lanleno.dmpcontrol.action.toWeb;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.Utils;

/***
 * VideoView 출력 형태로 배너의 종류를 처리하는 Class
 * 
 * 비디오 플레이어의 이벤트처리등을 담당한다.
 * 비디오 플레이어의 종료시 또는 하단배너등의 액션을 받아 처리한다.
 * 
 * 비디오 플레이어의 OnPrepared 이벤트에서 플레이어를 시작한다.
 * 
 */
public class dispVideo extends dispView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
	protected static final String TAG = "dispVideo";

	/**
	 * Self-rescheduling poll message handled by the handler built in lateInit.
	 */
	private static final int MSG_CURRENT_POSITION = 101;
	private static final int MSG_ICON_SHOW = 102;
	/**
	 * Sent to the handler in mHandler on each close path, and also set as the id of the close and
	 * icon buttons.
	 */
	private static final int CLOSE_ID = 102;
	
	/**
	 * Chosen in init from the network type and set as the VideoView source in _lateInit.
	 */
	protected String sMediaUrl;
	/**
	 * Play log URL; the completion, close-button and cancel paths set it to "" after sending, so a
	 * later path does not send it again.
	 */
	protected String sLogUrl;
	protected WeakReference<LGUDMPAdView> adView;
	protected WeakReference<adInfo> mAdInfo;
	protected WeakReference<LGUDMPAdContainer> mAdContainer;
	
	/**
	 * Views and ad objects are held weakly, so each use calls get() and checks for null.
	 */
	protected WeakReference<VideoView> mVideoView;
	protected WeakReference<ProgressBar> mProgressBar;
	protected WeakReference<RelativeLayout> mLayout;
	protected WeakReference<View> mView;
	
	private Handler handler;

	/**
	 * Furthest playback position seen, in milliseconds; it only grows, so seeking back does not
	 * lower the logged play time.
	 */
	private int mLastPosition;
	/**
	 * Video length in whole seconds, set in onPrepared; stays 0 until then, which keeps the icon
	 * window logic idle.
	 */
	private int mDuration;
	/**
	 * Nothing in this class sets it to true, so UseSensor reports false here.
	 */
	private boolean isSensor = false;
	
	
	public dispVideo(LGUDMPAdContainer adContainer, adInfo info, AdWebViewResult _adViewResult) throws Exception {
		super(adContainer, info, _adViewResult);
	}
	@Override
	protected boolean init(LGUDMPAdContainer adContainer, adInfo info, AdWebViewResult _adViewResult){
		isSensor = false;
		mAdContainer = new WeakReference<LGUDMPAdContainer>(adContainer);
		mAdInfo = new WeakReference<adInfo>(info);
		
		// 네트워크 종류에 따라 재생할 미디어 URL 선택
		switch(PhoneManager.getNetworkType(adContainer.getContext())){
			// Any other network type matches no case and leaves sMediaUrl as it was, so _lateInit
			// may set no video source.
			case 0:
				sMediaUrl = info.getContent().get("urlWF");
				break;
			case 1:
				sMediaUrl = info.getContent().get("url3G");
				break;
			case 2:
				sMediaUrl = info.getContent().get("url4G");
				break;
		}
		sLogUrl = info.getContent().get("logUrl2");
		
		return true;
	}
	
	/**
	 * 데이터 요금 안내 대화상자를 띄우고, 확인 시 VideoView를 생성하여 컨테이너에 추가한다.
	 * 
	 */

	protected void initVideoView(){
		PhoneManager.Debug(TAG, "initVideoView()");
		
		LGUDMPAdContainer ad = mAdContainer.get();
		if(ad!=null) {

			// Nothing is built until the user answers; OK runs _lateInit, while cancel closes the
			// ad without creating any video views.
			new AlertDialog.Builder(ad.getContext()).setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					_lateInit();
				}

			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Handler h = mHandler.get();
					if (h != null)
					{
						h.sendEmptyMessage(CLOSE_ID);
					}
					if (!TextUtils.isEmpty(sLogUrl))
					{
						// No playback has happened on this path, so mLastPosition is normally
						// still 0 here.
						String sVal = Utils.convertPlayTime(mLastPosition);
						sLogUrl = sLogUrl + "&playTime=" + sVal;
						action actionItem = new toLog(sLogUrl);
						sLogUrl = "";
						actionItem.execute(mAdContainer.get());
					}
					
				}
			}).create().show();
		}
	}
	
	/**
	 * Adds views in z-order: video first, then spinner, close button and icon banner, so each
	 * later view draws over the video.
	 */
	private void _lateInit()
	{
		LGUDMPAdContainer ad = mAdContainer.get();

		if(ad!=null)
		{
			VideoView videoView = new VideoView(ad.getContext());
			mVideoView = new WeakReference<VideoView>(videoView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			ad.addView(videoView, params);
			
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			// With an empty URL no source is set on the player.
			if(!TextUtils.isEmpty(sMediaUrl)){
				Uri video = Uri.parse(sMediaUrl);
				videoView.setVideoURI(video);
			}
			
			ProgressBar progress = new ProgressBar(ad.getContext(),null,android.R.attr.progressBarStyle);
			mProgressBar = new WeakReference<ProgressBar>(progress);
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			ad.addView(progress, params);
			
			// The close image comes from a classpath resource; if it is absent, no close button is
			// added.
			InputStream img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_close.png");

			if(img != null){
				ImageView btnClose = Utils.addCloseBtn(ad, img);
				if(btnClose!= null){
					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// Devices reporting an SDK level below 9 get a 32 px top margin on the close
					// button.
					if(Integer.parseInt(Build.VERSION.SDK) < 9) params.topMargin = 32;
					ad.addView(btnClose, params);
					adInfo info = mAdInfo.get();
					if(info!=null){
						btnClose.setVisibility(info.isCloseButton()?View.VISIBLE:View.GONE);
					}
					// Dimmed at rest; the touch listener raises alpha to 180 while pressed and
					// back to 100 on release.
					btnClose.setAlpha(100);
					btnClose.setId(CLOSE_ID);
					btnClose.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == android.view.MotionEvent.ACTION_DOWN){
								((ImageView)v).setAlpha(180);
							}else if(event.getAction() == android.view.MotionEvent.ACTION_UP){
								((ImageView)v).setAlpha(100);
							}
							// Returning false lets the click still reach the OnClickListener.
							return false;
						}
					});
					// Routes the close tap to onClick, which stops playback and closes the ad.
					btnClose.setOnClickListener(dispVideo.this);
				}
			}
			
			adInfo info = mAdInfo.get();
			if( info!= null 
					&& info.getContent().getIcon()!=null && !TextUtils.isEmpty(info.getContent().getIcon().banner)){
				// Opens the icon's display window; the polling handler shows the banner only while
				// this is true and clears it once the window ends.
				info.getContent().getIcon().canAction = true;
				ImageView btnAction = new ImageView(ad.getContext());
				mView = new WeakReference<View>(btnAction);

				btnAction.setVisibility(View.GONE);
				
				if(Utils.downloadImage(btnAction, dispVideo.this, info.getContent().getIcon().banner)){
					// The size comes from the inherited width and height, converted from dp to
					// pixels; the banner sits 50 px above the bottom edge.
					int w = Utils.PixelFromDP(ad.getContext(), width);
					int h = Utils.PixelFromDP(ad.getContext(), height);
					
					params = new RelativeLayout.LayoutParams(
							w,h);
					params.setMargins(0, 0, 0, 50);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ad.addView(btnAction, params);
					btnAction.setId(CLOSE_ID);
					btnAction.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == android.view.MotionEvent.ACTION_DOWN){
								((ImageView)v).setAlpha(180);
							}else if(event.getAction() == android.view.MotionEvent.ACTION_UP){
								((ImageView)v).setAlpha(255);
							}
							return false;
						}
					});
					btnAction.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							adInfo info = mAdInfo.get();
							if(info!=null && !TextUtils.isEmpty(info.getContent().getIcon().url)){
								adContent c = new adContent();
								c.put("url", info.getContent().getIcon().url);
								// Opens the icon's target URL; with no URL the tap does nothing.
								action item = new toWeb(c);
								item.execute(v);
							}
						}
					});
				}else{
					PhoneManager.Error(TAG, "ImageLoad Error");
					// Records error code 2 for this slot, and the icon stays hidden.
					AdStateManage.getInstance(ad.getAdElem().getSlotID()).setError(2);
				}
				
				// Kept hidden here; the polling handler makes it visible once playback reaches the
				// icon's begin time.
				btnAction.setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	public void lateInit(LGUDMPAdView adView,LGUDMPAdContainer adContainer) {
		PhoneManager.Debug(TAG, "lateInit");
		// Created before initVideoView so that onPrepared finds a handler when playback starts.
		handler = new Handler(){

			// 재생 위치를 주기적으로 기록하고 아이콘 배너의 표시 구간을 제어한다.
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_CURRENT_POSITION){
					// Drops any pending poll before rescheduling, so only one 500 ms chain runs.
					handler.removeMessages(MSG_CURRENT_POSITION);
					VideoView videoView = mVideoView.get();
					if(videoView!=null){
						int nPosition = videoView.getCurrentPosition();
						mLastPosition = Math.max(mLastPosition, nPosition);
						sendEmptyMessageDelayed(MSG_CURRENT_POSITION, 500);
					}
					
					// The icon view and ad info are held weakly, so either may already be gone.
					if(mView!=null && mView.get()!=null && mAdInfo.get()!=null){
						adInfo info = mAdInfo.get();
						if(info.getContent().getIcon()!=null && mLastPosition>0 && mDuration>0){
							View v = mView.get();
							// Seconds, rounded down: e.g. 12345 ms gives 12.
							int cur = mLastPosition/1000;
							
							int nBegin = info.getContent().getIcon().begin;
							int nDpTime = info.getContent().getIcon().dpTime;
							
							// Show rule: with begin 5 the icon appears once cur ≥ 5; with begin
							// -10 on a 60 s video it appears once cur ≥ 50.
							if(v.getVisibility() == View.GONE && info.getContent().getIcon().canAction){
								if(nBegin>=0){
									if(cur>=nBegin){
										v.setVisibility(View.VISIBLE);
										v.startAnimation(Utils.getAnimationBottom2Top());
										
									}
								}else if(cur>=mDuration+nBegin){
									v.setVisibility(View.VISIBLE);
									v.startAnimation(Utils.getAnimationBottom2Top());
								}
							}else if(info.getContent().getIcon().canAction && v.getVisibility() == View.VISIBLE){
								if(nBegin>=0){
									if(cur>=nBegin+nDpTime){
										// Clearing canAction keeps the icon from reappearing on
										// later polls.
										info.getContent().getIcon().canAction = false;
										v.setAnimation(null);
										v.setVisibility(View.GONE);
									}
								}else if(cur>= mDuration +nBegin+nDpTime){
									info.getContent().getIcon().canAction = false;
									v.setAnimation(null);
									v.setVisibility(View.GONE);
									
								}
							}
						}
					}
				}
			}
			
		};
		
		initVideoView();
	}

	
	@Override
	public void onPrepared(MediaPlayer mp) {
		PhoneManager.Debug(TAG, "onPrepared");

		// Hides the loading spinner once the media is ready.
		ProgressBar progress = mProgressBar.get();
		if(progress !=null)progress.setVisibility(View.GONE);
		
		VideoView videoView = mVideoView.get();
		if(videoView!=null){
			// getDuration is in milliseconds; e.g. 61500 becomes 61 seconds.
			mDuration = (int)(videoView.getDuration()/1000);
			videoView.start();
		}
		if(handler!=null){
			adInfo info = mAdInfo.get();
			if(info!=null &&  info.getContent().getIcon()!=null){
				
				int nBegin = info.getContent().getIcon().begin;
				
				if(nBegin>=0){
					handler.sendEmptyMessageDelayed(MSG_ICON_SHOW, nBegin*1000);
				}else{
					nBegin = mDuration - (nBegin*1000);
					handler.sendEmptyMessageDelayed(MSG_ICON_SHOW, nBegin);
				}
			}
			// Starts the position polling loop right away.
			handler.sendEmptyMessage(MSG_CURRENT_POSITION);
		}
	}

	
	@Override
	public void onCompletion(MediaPlayer mp) {
		PhoneManager.Debug(TAG, "onCompletion");
		// Appends the furthest position as playTime and clears the URL so the log is sent only
		// once.
		if(!TextUtils.isEmpty(sLogUrl)){
			String sVal = Utils.convertPlayTime(mLastPosition);
			sLogUrl = sLogUrl + "&playTime="+ sVal;
			action item = new toLog(sLogUrl);
			sLogUrl = "";
			item.execute(mAdContainer.get());
		}
		Handler h = mHandler.get();
		if(h!=null){
			h.sendEmptyMessage(CLOSE_ID);	
		}
		// Stops polling and drops the handler so later close paths skip this step.
		handler.removeMessages(MSG_CURRENT_POSITION);
		handler = null;
	}
	
	@Override
	public void onClick(View v) {
		// Close button handler: stops playback, asks mHandler to close, sends the log if still
		// pending, then stops polling.
		VideoView videoView = mVideoView.get();
		if(videoView!=null){
			videoView.stopPlayback();
		}
		
		Handler h = mHandler.get();
		if(h!=null){
			h.sendEmptyMessage(CLOSE_ID);	
		}
		if(!TextUtils.isEmpty(sLogUrl)){
			String sVal = Utils.convertPlayTime(mLastPosition);
			sLogUrl = sLogUrl + "&playTime="+ sVal;
			action item = new toLog(sLogUrl);
			sLogUrl = "";
			item.execute(mAdContainer.get());
		}
		
		if(handler!=null){
			handler.removeMessages(MSG_CURRENT_POSITION);
			handler = null;
		}
		
	}

	
	@Override
	public void removeBefore(LGUDMPAdView adView) {
		PhoneManager.Debug(TAG, "removeBefore");
		if(handler!=null){
			handler.removeMessages(MSG_CURRENT_POSITION);
			handler = null;
		}
		
		// Sends the log only if another path has not already cleared the URL; it is executed
		// against adView rather than the container.
		if(!TextUtils.isEmpty(sLogUrl)){
			String sVal = Utils.convertPlayTime(mLastPosition);
			sLogUrl = sLogUrl + "&playTime="+ sVal;
			action item = new toLog(sLogUrl);
			item.execute(adView);
		}
		
	}
	@Override
	public boolean UseSensor(LGUDMPAdView adView) {
		// Always false for video ads, since isSensor is never set to true here.
		return isSensor;
	}
	
}
