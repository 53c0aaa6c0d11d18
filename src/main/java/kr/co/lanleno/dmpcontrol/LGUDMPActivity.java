/*
 * Opens an ad's landing screen in one of three forms chosen by an intent extra: a web page in a
 * WebView, a streamed video with a close button and a timed action icon, or a full-screen
 * LGUDMPAdView. For video, a Handler polls the playback position every 500 ms, keeps the furthest
 * point in mLastPosition and uses it to show and hide the icon. Every way out (close or icon tap,
 * playback end or error, ad callbacks, the back key) goes through onBackPressed. That method stops
 * the poll, releases the sensor, sets RESULT_OK and finishes. onDestroy then sends the play-time
 * log using the stored log URL and mLastPosition.
 */
package kr.co.lanleno.dmpcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.action.action;
import kr.co.lanleno.dmpcontrol.action.toLog;
import kr.co.lanleno.dmpcontrol.action.toWeb;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.SensorInfo;
import kr.co.lanleno.dmpcontrol.util.Utils;
import kr.co.lanleno.dmpcontrol.util.ViewSize;

@SuppressLint("SetJavaScriptEnabled")
public class LGUDMPActivity extends Activity implements MediaPlayer.OnPreparedListener, OnAdListener, OnClickListener, OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "LGUDMPActivity";
	/**
	 * Used as the view id of both the close button and the action icon. MSG_CURRENT_POSITION works
	 * out to 101, the same number as PROGRESS_DIALOG, but one is a Handler message code and the
	 * other a dialog id, so they never meet.
	 */
	private static final int CLOSE_ID = 102;
	private static final int MSG_CURRENT_POSITION = CLOSE_ID - 1;
	/**
	 * Created only by _initVideo, so it stays null for web and full-screen screens. onBackPressed
	 * sets it to null, and onPrepared checks for that.
	 */
	private Handler handler;

	/**
	 * Intent extra key for the landing type. A missing extra reads as 0, which is WEB.
	 */
	public static final String LANDING_TYPE = "landing_type";

	public interface LANDING_TYPES {
		public static final int WEB = 0, VIDEO = 1, FULLSCREEN_IMAGE = 2, FULLSCREEN_VIDEO = 3;
	}

	/**
	 * These views are held strongly by the layout. Every use calls get() and checks for null.
	 */
	private WeakReference<VideoView> mVideoView;
	private WeakReference<View> mView;
	private WeakReference<ProgressBar> mProgressBar = null;
	private ViewSize _viewSize = new ViewSize();
	/**
	 * mLastPosition is in milliseconds. mDuration is in whole seconds, because onPrepared divides
	 * getDuration() by 1000.
	 */
	private int mLastPosition, mDuration;
	private WebView web = null;
	private SensorInfo mSensor = null;
	/**
	 * Set by the page through the JavaScript bridge, and read when a page finishes loading to
	 * decide whether to start SensorInfo.
	 */
	private boolean isSensor = false;
	/**
	 * Set only on the video path. It remains null elsewhere, so onDestroy sends no log for other
	 * screens.
	 */
	private String mLogUrl;
	private LGUDMPAdView _adView;
	private adContent mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContent = getIntent().getParcelableExtra("item");
		// The theme and orientation must be set before super.onCreate so the window is built with
		// them.
		int nType = getIntent().getIntExtra(LANDING_TYPE, 0);
		switch (nType) {
		case LANDING_TYPES.VIDEO:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		case LANDING_TYPES.FULLSCREEN_IMAGE:
			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			break;
		case LANDING_TYPES.FULLSCREEN_VIDEO:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		default:
			setTheme(android.R.style.Theme_NoTitleBar);
			break;
		}
		super.onCreate(savedInstanceState);

		// FULLSCREEN_VIDEO shares the ad-view setup with FULLSCREEN_IMAGE; only the theme and
		// landscape lock from the first switch differ.
		switch (nType) {
		case LANDING_TYPES.VIDEO:
			initVideo();
			break;
		case LANDING_TYPES.FULLSCREEN_VIDEO:
		case LANDING_TYPES.FULLSCREEN_IMAGE:
			initFullscreenImage();
			break;
		default:
			initWeb();
			break;
		}
	}

	/**
	 * Fills a transparent, full-screen layout with one centred LGUDMPAdView. After that, the ad
	 * view drives the screen through the OnAdListener callbacks below.
	 */
	private void initFullscreenImage() {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(Color.TRANSPARENT);
		setContentView(layout);

		// The slot id, house-ad flag and URL come straight from intent extras; housead defaults to
		// false when absent.
		_adView = new LGUDMPAdView(this, 0, LGUDMPAdContainer.DEFAULT_TEXT_COLOR, LGUDMPAdContainer.DEFAULT_BACKGROUND_COLOR
				, getIntent().getStringExtra("slotid")
				, getIntent().getBooleanExtra("housead", false)
				, getIntent().getStringExtra("url")
				, null);

		PhoneManager.Debug(TAG, "initFullscreenImage >>>>>>> 1");

		PhoneManager.Debug(TAG, "initFullscreenImage >>>>>>> 2");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(_adView, params);

		// Without this listener, onAdStatus, onNewAd and onCloseAd would never reach the activity,
		// and the screen could not close itself.
		_adView.setOnAdListener(this);

		PhoneManager.Debug(TAG, "initFullscreenImage >>>>>>> 3");

		_adView.setVisibility(View.VISIBLE);
		PhoneManager.Debug(TAG, "initFullscreenImage >>>>>>> 4");
	}

	/**
	 * Playback setup waits until the user accepts the mobile-data warning. Cancel leaves through
	 * onBackPressed, so the activity finishes without building any video views.
	 */
	private void initVideo() {
		new AlertDialog.Builder(this).setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_initVideo();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		}).create().show();
	}

	private void _initVideo() {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);

		// The poll chain is started by onPrepared and removed in onBackPressed.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CURRENT_POSITION:
					// Pending copies are cleared before rescheduling, so only one poll chain runs
					// at a time.
					LGUDMPActivity.this.handler.removeMessages(MSG_CURRENT_POSITION);
					VideoView videoView = mVideoView.get();
					if (videoView != null) {
						int nPosition = videoView.getCurrentPosition();
						// Taking the maximum means seeking backwards never lowers the play time
						// reported in onDestroy.
						mLastPosition = Math.max(mLastPosition, nPosition);
						// The next poll is scheduled only while the VideoView is still reachable.
						// Once it is gone, the icon check below runs one last time and then
						// polling stops.
						sendEmptyMessageDelayed(MSG_CURRENT_POSITION, 500);
					}

					// Show the action icon from its begin second (negative counts from the end) and hide it after dpTime
					// The icon view is held weakly, so it may already be gone.
					if (mView != null && mView.get() != null && mContent.getIcon() != null && mLastPosition > 0 && mDuration > 0) {
						View v = mView.get();
						// Converted to whole seconds to match mDuration, begin and dpTime.
						int cur = mLastPosition / 1000;
						int nBegin = mContent.getIcon().begin;
						int nDpTime = mContent.getIcon().dpTime;

						// A non-negative begin counts from the start: begin 5 shows the icon once
						// cur reaches 5. A negative begin counts from the end: begin -10 with
						// mDuration 60 shows it at cur 50.
						if (v.getVisibility() == View.GONE && mContent.getIcon().canAction) {
							if (nBegin >= 0) {
								if (cur >= nBegin) {
									v.setVisibility(View.VISIBLE);
									v.startAnimation(getAnimation());
								}
							} else if (cur >= mDuration + nBegin) {
								v.setVisibility(View.VISIBLE);
								v.startAnimation(getAnimation());
							}
						} else if (mContent.getIcon().canAction && v.getVisibility() == View.VISIBLE) {
							if (nBegin >= 0) {
								if (cur >= (nBegin + nDpTime)) {
									mContent.getIcon().canAction = false;
									v.setAnimation(null);
									v.setVisibility(View.GONE);
								}
							} else if (cur >= mDuration + nBegin + nDpTime) {
								mContent.getIcon().canAction = false;
								v.setAnimation(null);
								v.setVisibility(View.GONE);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};

		VideoView videoView = new VideoView(this);
		mVideoView = new WeakReference<VideoView>(videoView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setVisibility(View.VISIBLE);
		layout.addView(videoView, params);

		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);

		mLogUrl = mContent.get("logUrl2");
		String sUrl = "";
		// Network type 0, 1 and 2 pick urlWF, url3G and url4G. Any other value leaves sUrl empty,
		// so an error is logged and no video is set.
		switch (PhoneManager.getNetworkType(this)) {
		case 0:
			sUrl = mContent.get("urlWF");
			break;
		case 1:
			sUrl = mContent.get("url3G");
			break;
		case 2:
			sUrl = mContent.get("url4G");
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(sUrl)) {
			Uri video = Uri.parse(sUrl);
			videoView.setVideoURI(video);
		} else {
			PhoneManager.Error(TAG, "video url empty");
		}
		// The spinner stays centred over the video until onPrepared hides it.
		ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		mProgressBar = new WeakReference<ProgressBar>(progress);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(progress, params1);

		// The close image is read from the class loader's resources. If addCloseBtn returns null,
		// the video screen has no close button.
		InputStream img = this.getClass().getClassLoader().getResourceAsStream(Utils.CLOSE_IMAGE);
		ImageView btnClose = Utils.addCloseBtn(layout, img);
		if (btnClose != null) {
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// On SDK levels below 9, the button is pushed 32 pixels down from the top.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) < 9) {
				params2.topMargin = 32;
			}

			layout.addView(btnClose, params2);
			// The alpha is 100 at rest and 180 while pressed. The touch listener returns false so
			// the click still reaches onClick.
			btnClose.setAlpha(100);
			btnClose.setId(CLOSE_ID);
			btnClose.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setAlpha(180);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setAlpha(100);
					}
					return false;
				}
			});
			btnClose.setOnClickListener(this);
		}

		// The icon is built only when a banner URL is given. Setting canAction to true arms the
		// show/hide logic in the poll handler.
		if (mContent.getIcon() != null && !TextUtils.isEmpty(mContent.getIcon().banner)) {
			mContent.getIcon().canAction = true;
			ImageView btnAction = new ImageView(this);
			btnAction.setScaleType(ScaleType.FIT_XY);
			mView = new WeakReference<View>(btnAction);
			btnAction.setVisibility(View.GONE);
			// downloadImage fills _viewSize, which holds a size in dp; it is converted to pixels
			// before layout. If it fails, the icon is never added to the layout.
			boolean bRet = Utils.downloadImage(btnAction, _viewSize, mContent.getIcon().banner);
			if (bRet) {
				int w = Utils.PixelFromDP(getBaseContext(), _viewSize.width);
				int h = Utils.PixelFromDP(getBaseContext(), _viewSize.height);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w, h);
				params2.setMargins(0, 0, 0, 50);
				params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layout.addView(btnAction, params2);
				btnAction.setId(CLOSE_ID);
				btnAction.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v).setAlpha(180);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageView) v).setAlpha(255);
						}
						return false;
					}
				});
				// A tap opens the icon's URL through toWeb when one is set, then always closes
				// this screen.
				btnAction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(mContent.getIcon().url)) {
							adContent c = new adContent();
							c.put("url", mContent.getIcon().url);
							action item = new toWeb(c);
							item.execute(v);
						}
						LGUDMPActivity.this.onBackPressed();
					}
				});
			} else {
				PhoneManager.Error(TAG, "ImageLoad Error");
			}
			// The icon stays hidden whatever the download result; only the poll handler makes it
			// visible.
			btnAction.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unused")
	class ActivityFromJS {

		@JavascriptInterface
		public void initSensor() {
			isSensor = true;
		}

	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWeb() {
		isSensor = false;
		String sUrl = "";
		if (mContent != null)
			sUrl = mContent.get("url");

		FrameLayout layout = new FrameLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(Color.TRANSPARENT);
		setContentView(layout);

		web = new WebView(this);
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		// This is the charset WebView uses for pages that do not declare one.
		web.getSettings().setDefaultTextEncodingName("euc-kr");
		web.getSettings().setPluginsEnabled(true);

		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				new AlertDialog.Builder(LGUDMPActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();

				return true;
			};

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(LGUDMPActivity.this).setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).create().show();

				return true;
			};

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The dialog is hidden once progress passes 70%. Later calls do nothing because
				// hideProgress clears the reference.
				if (progress > 70) {
					hideProgress();
				}
			}
		});
		// The bridge is exposed only where just its annotated methods reach the page (API 17+).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			web.addJavascriptInterface(new ActivityFromJS(), "LGUPlusSDK");
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The first showDialog call builds the dialog through onCreateDialog. The message
				// can be set right after because mProgressDlg then refers to it.
				showDialog(PROGRESS_DIALOG);
				setProgressMsg("페이지 로딩중");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isSensor)
					reqiSensor(view);

				hideProgress();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
                    if (url.equalsIgnoreCase("close://lanleno")) {
                        onBackPressed();
                        return true;
                    } else if (url.startsWith("tel:")) {
						Builder b = new Builder(view.getContext());
						b.setTitle("전화걸기");
						// For example, tel:0212345678 shows a confirmation with 0212345678. Only
						// the yes button opens the dialer with the full URL.
						String sCallNumber = url.replace("tel:", "");
						String sMessage = String.format("%s\n해당 번호로 전화를 거시겠습니까?", sCallNumber);
						b.setMessage(sMessage);
						b.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent callIntent = new Intent(Intent.ACTION_DIAL);
								callIntent.setData(Uri.parse(url));
								startActivity(callIntent);
							}
						});
						b.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						b.setCancelable(true);
						b.create().show();
						return true;
					} else if (url.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					} else if (url.startsWith("market:") || url.contains("://play.google.com/store/apps/details") || url.contains("://market.android.com/details")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hideProgress();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(web, params);

		web.loadUrl(sUrl);
	}

	/**
	 * Creates the SensorInfo at most once per activity, until unreqiSensor clears it.
	 */
	private void reqiSensor(WebView webview) {
		if (webview != null) {
			if (mSensor == null)
				mSensor = new SensorInfo(this, webview);
		}
	}

	/**
	 * isSensor is reset only when a sensor actually existed.
	 */
	private void unreqiSensor() {
		if (mSensor != null) {
			mSensor.unreqiSensor();
			mSensor = null;
			isSensor = false;
		}
	}

	/**
	 * Slides the view up from one of its own heights below to its place over 500 ms. setFillAfter
	 * keeps it at the end position.
	 */
	protected Animation getAnimation() {
		TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0);
		anim.setDuration(500);
		anim.setFillAfter(true);
		return anim;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Both counters are reset on every prepare, so a reload does not keep the old position.
		mDuration = 0;
		mLastPosition = 0;
		if (mProgressBar != null) {
			ProgressBar progress = mProgressBar.get();
			if (progress != null)
				progress.setVisibility(View.GONE);
		}

		VideoView videoView = mVideoView.get();
		if (videoView != null) {
			// Stored in seconds for the icon timing in the poll handler.
			mDuration = videoView.getDuration()/1000;
			videoView.start();
		}
		if (handler != null)
			this.handler.sendEmptyMessage(MSG_CURRENT_POSITION);
	}

	@Override
	public void onAdStatus(int status) {
		// Status 0, 6 and 7 only hide the spinner; any other status closes the screen.
		switch (status) {
		case 0:
		case 6:
		case 7:
			if (mProgressBar != null) {
				ProgressBar progress = mProgressBar.get();
				if (progress != null)
					progress.setVisibility(View.GONE);
			}
			break;
		default:
			this.onBackPressed();
			break;
		}
	}

	@Override
	public void onFailedToReceiveAd(LGUDMPAdView adView) {
	}

	@Override
	public void onNewAd(LGUDMPAdView adView, boolean bFirst) {
		if (!bFirst)
			setResult();
	}

	@Override
	public void onReceiveAd(LGUDMPAdView adView) {
	}

	@Override
	public void onChargeInfo(LGUDMPAdView adView, boolean isFree) {
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onCloseAd(LGUDMPAdView adView) {
		adView.setVisibility(View.GONE);
		onBackPressed();
	}

	private void setResult() {
		setResult(RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		// Cleanup and logging run only when the activity is really finishing, not when it is
		// destroyed without finishing.
		if (isFinishing()) {
			if (web != null) {
				web = null;
			}
			if (_adView != null) {
				_adView.destroy();
			}
			// The log is sent only for video screens whose view is still reachable. "&playTime="
			// plus the converted mLastPosition is appended to the stored URL.
			if (!TextUtils.isEmpty(mLogUrl)) {
				VideoView videoView = mVideoView.get();
				if (videoView != null) {
					String sVal = Utils.convertPlayTime(mLastPosition);
					mLogUrl = mLogUrl + "&playTime=" + sVal;
					action actionItem = new toLog(mLogUrl);
					actionItem.execute(videoView);
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (handler != null) {
			this.handler.removeMessages(MSG_CURRENT_POSITION);
			handler = null;
		}

		unreqiSensor();
		setResult();
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		PhoneManager.Debug(TAG, "MediaPlayer - onError");
		this.onBackPressed();
		return false;
	}

	private static final int PROGRESS_DIALOG = 101;

	/**
	 * Starts out empty, so hideProgress and setProgressMsg do nothing until the dialog has been
	 * created.
	 */
	protected SoftReference<ProgressDialog> mProgressDlg = new SoftReference<ProgressDialog>(null);

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;

		switch (id) {
		case PROGRESS_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			dlg = pd;
			mProgressDlg = new SoftReference<ProgressDialog>(pd);
			break;
		}
		return dlg;
	}

	/**
	 * removeDialog drops the cached dialog so the next showDialog builds a fresh one. Clearing the
	 * reference makes repeated calls do nothing.
	 */
	protected void hideProgress() {
		ProgressDialog dlg = mProgressDlg.get();
		if (dlg != null) {
			dlg.dismiss();
			removeDialog(PROGRESS_DIALOG);

			if (mProgressDlg != null)
				mProgressDlg.clear();
		}
	}

	/**
	 * Has no effect when the dialog has not been created yet or was already hidden.
	 */
	protected void setProgressMsg(String message) {
		ProgressDialog dlg = mProgressDlg.get();
		if (dlg != null) {
			dlg.setMessage(message);
		}
	}
}
