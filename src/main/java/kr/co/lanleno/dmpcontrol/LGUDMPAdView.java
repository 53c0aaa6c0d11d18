/*
 * Shows a banner ad that refreshes itself inside a RelativeLayout. A background thread fetches an
 * ad element through LGUDMPAdRequester, and mHandler's thread wraps it in an LGUDMPAdContainer and
 * adds it as a child. When the container's WebView reports through _adWebViewResult, the ad is
 * faded or flipped in and the refresh timer is armed. That timer is message 101 on mHandler, which
 * calls requestAd again after adInterval milliseconds, and failures reschedule the same message
 * through setRetry. isProcessing and processingTime gate new requests, and focus and
 * window-visibility callbacks pause and resume the timer. destroy tears down the receiver, sensor,
 * timer and WebView, while a device id is kept on external storage and in shared preferences.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.BannerRotateAnimation;
import kr.co.lanleno.dmpcontrol.util.SensorInfo;
import kr.co.lanleno.dmpcontrol.util.Utils;

/**
 * Both inflation and the programmatic constructor start the first request, so slotID must be known
 * at construction for an ad to load without a later execute call.
 */
public class LGUDMPAdView extends RelativeLayout {
	private final static String TAG = "LGUDMPAdView";
	private final static String FOLDER_DEVICE_ID = "UAD";
	private final static String FILE_DEVICE_ID = "uadInfo";

	private static final boolean VIEW_DEBUG = false;
    /**
     * Multiplied by the view width to give the depth of the 3D flip, so a 320-pixel-wide banner
     * turns at a depth of 128.
     */
    private static final float ANIMATION_Z_DEPTH = 0.4f;
	/**
	 * Transition time in milliseconds; the fade uses all 500, while the flip splits it into two
	 * halves of 250.
	 */
	private static final int ANIMATION_DURATION = 500;
	public static int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
	public static int DEFAULT_BACKGROUND_COLOR = 0x00000000;
	private String slotID;
	/**
	 * Retry delays are in seconds and are multiplied by 1000 before reaching the handler, so 20
	 * becomes 20000 ms.
	 */
	private final int AD_RETRY_TIME = 20;
	private final int AD_START_RETRY_TIME = 20;
	/**
	 * Cap on the start-up retries that setRetry queues while no ad container exists yet.
	 */
	private final int AD_START_RETRY_MAX = 3;
	/**
	 * Shortest refresh delay in milliseconds, used when little display time is left, when the ad
	 * was clicked, or after setInterval_afterLanding.
	 */
	private final static int MINIMUM_INTERVAL = 200;
	private boolean bShowColseButton = false;
	private boolean bIgnoreInterval = false;
	/**
	 * Serves both as the close button's view id and as the handler message that hides the view.
	 */
	private final static int CLOSE_ID = 102;
	/**
	 * Delay in milliseconds before the next message 101; it comes from the ad's own interval or
	 * the retry defaults, or is shortened by getRemainTime when focus is lost.
	 */
	private int adInterval = 0;
	/**
	 * Reset to zero once an ad completes; while it is nonzero, requestAd can pass the isProcessing
	 * check even with another request running.
	 */
	private int StartRetryCnt = 0;
	private String deliveryURL = null;
	private int textColor;
	private int backgroundColor;
	private boolean houseAD;
	private boolean isFullscreen = false;
    /**
     * True while a local default page is showing; the end of its fade-in clears it and asks for
     * the first real ad.
     */
    boolean isDefaultAd = false;
    private LGUDMPConnectReceiver connectReceiver;
	/**
	 * Held weakly; the container the spinner was added to keeps it alive.
	 */
	private WeakReference<ProgressBar> mProgressBar = null;

	private boolean networkConnected = false;
	private OnAdListener adlistener;
	// roaming setting
	private boolean loaming = false;
	/**
	 * Chooses fade-in over the flip and decides whether a spinner is added; it is set from whether
	 * a container existed when the ad arrived.
	 */
	private boolean firstAd;
	/**
	 * Set by destroy and cleared again by requestAd; the handler callbacks check it so that late
	 * results are dropped.
	 */
	private boolean isDestroyed = false;
	/**
	 * Time the refresh timer was last armed; getRemainTime reads it to see how long the ad has
	 * been on screen.
	 */
	private long startTime = 0;
	// device unique id
	private String deviceId = "";
	private LGUDMPAdContainer adContainer;
	/**
	 * Previous container, kept during the flip so it can be hidden and removed at the end, or made
	 * current again if the new ad fails.
	 */
	private LGUDMPAdContainer oldAd = null;
	/**
	 * WebView of the ad currently on screen; it is destroyed when a different one takes its place.
	 */
	private WebView mWebview = null;
	private SensorInfo mSensor = null;
	/**
	 * True from the moment a request thread claims it until the handler finishes placing or
	 * rejecting that request's result.
	 */
	private AtomicBoolean isProcessing = new AtomicBoolean(false);
	/**
	 * When the last request finished; any request within minTimeCap milliseconds of it is skipped.
	 */
	private long processingTime = 0;
	private long minTimeCap = 1000;
	
	/**
	 * Callbacks from a container once its WebView has loaded or failed; both paths clear
	 * isProcessing so the next request can run.
	 */
	private AdWebViewResult _adWebViewResult = new AdWebViewResult() {
		@Override
		public void onComplete(final LGUDMPAdContainer newAdContainer, final WebView webview) {
			// A loaded ad ends the start-up retry sequence.
			StartRetryCnt = 0;
			// The WebView consumes every touch and turns a release inside the container's bounds
			// into a click on the ad element; a release dragged outside is ignored.
			webview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int posix = (int) event.getX();
					int posiy = (int) event.getY();

					int vieww = newAdContainer.getWidth();
					int viewh = newAdContainer.getHeight();

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// The bounds are strict, so with a 320-pixel width only releases at x from
						// 1 to 319 count as clicks.
						if (posix > 0 && posix < vieww && posiy > 0 && posiy < viewh) {
							newAdContainer.getAdElem().clicked(newAdContainer, newAdContainer.getDispView());
						}
					}
					return true;
				}
			});

			try {
				// The first ad fades in, and later ads replace the shown one with a two-step flip.
				if (firstAd) {
					applyFadeIn(webview);
				} else {
					applyRotate(newAdContainer, webview);
				}
				// The ad's interval is in seconds; an interval of 30 becomes 30000 ms for the
				// timer.
				adInterval = newAdContainer.getAdElem().getInterval() * 1000;
				PhoneManager.Debug("LGUDMPAdView", "adInterval:" + adInterval);

				// The overridden getVisibility reports GONE while adContainer is null, so the
				// timer starts only once a container is current.
				if (getVisibility() == VISIBLE) {
					manageAdTimer(true);
				}
				// reqiSensor only creates a sensor when none exists, so releasing the old one here
				// lets the posted runnable attach a fresh one to the new WebView.
				unreqiSensor();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (adlistener != null) {
							adlistener.onReceiveAd(LGUDMPAdView.this);
						}
						reqiSensor(webview);
					}
				});
				addCloseBtn(newAdContainer);
				setDpEvent();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared in finally, so an exception in the animation or timer setup does not
				// block later requests.
				isProcessing.set(false);
			}
			// Status 0 is sent after the finally block, both on success and after a caught
			// exception.
			sendAdStatus(slotID, 0);
		}

		@Override
		public void onError(final LGUDMPAdContainer newAdContainer, final WebView webview, final int errorCode) {
			// The flag is cleared before the destroyed check, so a request that fails during
			// teardown still leaves the gate open for a restart.
			isProcessing.set(false);
			if (isDestroyed) {
				return;
			}
			setDpEvent();
			setProgressBar_Gone();
			// The failed container is dropped and the previous one, if any, becomes current again,
			// so setRetry takes its timer path and keeps refreshing the ad still on screen.
			if (newAdContainer != null) {
				removeView(newAdContainer);
				if (oldAd != null) {
					adContainer = oldAd;
				}
			}
			// Exceptions from destroying the failed WebView are swallowed inside WebView_Destroy.
			WebView_Destroy(webview);
			sendAdStatus(getSlotID(), 5);
			setRetry();
		}
	};
	/**
	 * Bound to the thread that constructs the view. Message 101 requests the next ad, CLOSE_ID
	 * hides the view and notifies onCloseAd, and 100 forwards the status in arg1 to onAdStatus.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// Drops any other pending 101, so a timer armed twice still yields one request.
				removeMessages(101);
				requestAd();
			} else if (msg.what == CLOSE_ID) {
				// The refresh timer is cancelled before hiding, so a closed ad does not reload on
				// its own.
				removeMessages(101);
				setVisibility(GONE);
				if (adlistener != null) {
					try {
						// Listener calls are posted to the view's queue, so they run after the
						// current message has finished.
						LGUDMPAdView.this.post(new Runnable() {
							@Override
							public void run() {
								if (adlistener != null) {
									adlistener.onCloseAd(LGUDMPAdView.this);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 100 && adlistener != null) {
				try {
					// arg1 is copied into a final local because the Message is recycled once
					// handleMessage returns.
					final int status = msg.arg1;
					LGUDMPAdView.this.post(new Runnable() {
						@Override
						public void run() {
							if (adlistener != null) {
								adlistener.onAdStatus(status);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * execute checks this through requestAvailableChk before requesting.
	 */
	private boolean reqAvailable = true;

	public LGUDMPAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
    }

	/**
	 * Reads the custom attributes, applies them and loads the stored device id. It then either
	 * requests an ad at once or shows the defaultAdPath page first.
	 */
	public LGUDMPAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setClickable(false);
		int textColor = DEFAULT_TEXT_COLOR;
		int backColor = DEFAULT_BACKGROUND_COLOR;
		String _slotID = "";
		String _defaultAdPath = null;
		boolean houseAD = false;
		// A roaming device whose network country is not kr sets loaming, and then requestAd
		// returns without fetching.
		LoamingChk(context);
		// The view starts out assumed connected; the receiver registered next must be unregistered
		// later, which finalizeAd does.
		networkConnected = true;
		connectReceiver = new LGUDMPConnectReceiver();
		connectReceiver.register();
		if (attrs != null) {
			// Attributes are looked up in the schema namespace that ends in the host app's package
			// name, so layouts must declare them under that URI.
			final String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
			deliveryURL = attrs.getAttributeValue(namespace, "deliveryURL");
			_slotID = attrs.getAttributeValue(namespace, "slotID");
			houseAD = attrs.getAttributeBooleanValue(namespace, "houseAD", false);
			// Colors are read as unsigned ints so that ARGB values such as 0xFFFFFFFF keep their
			// alpha byte.
			textColor = attrs.getAttributeUnsignedIntValue(namespace, "textColor", DEFAULT_TEXT_COLOR);
			backColor = attrs.getAttributeUnsignedIntValue(namespace, "backgroundColor", DEFAULT_BACKGROUND_COLOR);
			bIgnoreInterval = attrs.getAttributeBooleanValue(namespace, "ignoreInterval", false);
			bShowColseButton = attrs.getAttributeBooleanValue(namespace, "closeButton", false);
			_defaultAdPath = attrs.getAttributeValue(namespace, "defaultAdPath");
			PhoneManager.Debug(TAG, String.format("deliveryURL:%s", deliveryURL));
			PhoneManager.Debug(TAG, String.format("slotID:%s", _slotID));
			PhoneManager.Debug(TAG, String.format("houseAD:%s", houseAD));
			PhoneManager.Debug(TAG, String.format("textColor:%x", textColor));
			PhoneManager.Debug(TAG, String.format("backColor:%x", backColor));
			PhoneManager.Debug(TAG, String.format("ignoreInterval:%s", bIgnoreInterval));
			PhoneManager.Debug(TAG, String.format("closeButton:%s", bShowColseButton));
			PhoneManager.Debug(TAG, String.format("defaultAdPath:%s", _defaultAdPath));
		}
		this.setTextColor(textColor);
		this.setBackgroundColor(backColor);
		// An empty slotID is left unset, so getSlotID stays null and requestAd returns at once.
		if (!TextUtils.isEmpty(_slotID)) {
			this.setSlotID(_slotID);
		}
		this.setHouseAD(houseAD);
		// deviceId is loaded before the first request, which sends it along with the slot.
		getDeviceId();
		// With a default page, the real request waits until that page's fade-in ends.
		if (TextUtils.isEmpty(_defaultAdPath)) {
			requestAd();
		} else {
			isDefaultAd = true;
			setDefaultAdPath(_defaultAdPath);
		}
	}

    /**
     * Builds a full-screen, closeable ad with bIgnoreInterval set, so manageAdTimer never arms the
     * refresh timer for it.
     */
    public LGUDMPAdView(Context context, int defStyle, int textColor, int backColor, String _slotID, boolean houseAD, String _deliveryURL, String _defaultAdPath) {
        super (context, null, defStyle);
        this.setClickable(false);
        LoamingChk(context);
        networkConnected = true;
        connectReceiver = new LGUDMPConnectReceiver();
        connectReceiver.register();

        bShowColseButton = true;
        this.setCloseButton(true);

        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setClickable(true);
        setIgnoreInterval(true);

        this.setBackgroundColor(0x00000000);
        // Full screen makes each fetched container fill the view instead of wrapping its content,
        // and gives the first ad the large spinner.
        this.setFullscreen(true);

        this.setTextColor(textColor);
        this.setBackgroundColor(backColor);
        if (!TextUtils.isEmpty(_slotID)) {
            this.setSlotID(_slotID);
        }
        this.setHouseAD(houseAD);
        this.setDeliveryURL(_deliveryURL);

        getDeviceId();
        if (TextUtils.isEmpty(_defaultAdPath)) {
            requestAd();
        } else {
            isDefaultAd = true;
            setDefaultAdPath(_defaultAdPath);
        }
    }

    public LGUDMPAdView(Context context) {
        this(context, null);
    }

    /**
     * Shows a local page or image in a centered container 50 dp tall that has no ad element. Its
     * WebView uses defaultWebViewClient, which fades it in on load or on error.
     */
    public void setDefaultAdPath(String _htmlUrl) {
        try {
            final LGUDMPAdContainer newAdContainer = new LGUDMPAdContainer(null, getContext(), _adWebViewResult);
            newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.PixelFromDP(getContext(), 50)));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.PixelFromDP(getContext(), 50));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            defaltWebView(_htmlUrl, newAdContainer, params);
            addView(newAdContainer, params);

            initProgressBar(newAdContainer);
            // Once adContainer is set, getVisibility reports the real state, and the next fetched
            // ad takes the flip path rather than the first-ad path.
            adContainer = newAdContainer;
        } catch (Exception e) {
            PhoneManager.Debug(TAG, e.toString());
        }
    }

	/**
	 * The fetch runs on a new thread, and its result is handled on mHandler's thread, where
	 * children may be added and removed.
	 */
	public void requestAd() {
		if (TextUtils.isEmpty(getSlotID())) {
			return;
		}
		// Calling requestAd undoes the destroyed mark, so a destroyed view can be started again.
		isDestroyed = false;
		// A roaming device neither fetches nor reports any status.
		if (loaming) {
			return;
		}
		// When offline, the request is reported as status 5 and retried through setRetry without
		// fetching.
		if (!networkConnected) {
			sendAdStatus(getSlotID(), 5);
			setRetry();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				PhoneManager.Debug(TAG, "isProcessing check : " + isProcessing.get() + " , " + StartRetryCnt + " , " + (System.currentTimeMillis() - processingTime));
				// Skip this request if another one is already running and no start-up retry is
				// pending, or if the last request finished within minTimeCap (1000 ms). getAndSet
				// also claims the flag, so only one thread gets past this check, and the finally
				// block on the handler thread clears it; a skip that claimed it clears it here.
				boolean wasProcessing = isProcessing.getAndSet(true);
				// With processingTime at 5000 and the clock at 5800, the 800 ms gap is within
				// 1000, so the request is skipped.
				if ((wasProcessing && StartRetryCnt == 0) || (System.currentTimeMillis() - processingTime) <= minTimeCap) {
					PhoneManager.Debug(TAG, "isProcessing passed");
					if (!wasProcessing)
						isProcessing.set(false);
					return;
				}
				// isSlotEmpty reports status 11 for a missing slot; the claimed flag is released
				// as in the branch above.
				if (isSlotEmpty()) {
					if (!wasProcessing)
						isProcessing.set(false);
					return;
				}
				// Status 6 is reported before the fetch starts.
				sendAdStatus(slotID, 6);
				final LGUDMPAdElem newAd = LGUDMPAdRequester.requestAd(getContext(), deliveryURL, slotID, houseAD, deviceId);
				// A failure is handled a second later, without holding up the handler's thread.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// A view destroyed while the request ran takes no new ad.
							if (isDestroyed) {
								return;
							}
							if (newAd != null) {
								try {
									// The element receives the view's close-button choice and
									// mHandler, and setDeviceId stores the id it carries only if
									// no id is saved yet.
									newAd.setCloseButton(bShowColseButton);
									newAd.setNotifyHandler(mHandler);
									setDeviceId(newAd.getDeviceId());

									// Decided before adContainer is replaced below; null here
									// means nothing has been shown, not even a default page.
									firstAd = (adContainer == null);

									// super.getVisibility is used because the override reports
									// GONE while no container exists.
									int visibility = LGUDMPAdView.super.getVisibility();
									final LGUDMPAdContainer newAdContainer = new LGUDMPAdContainer(newAd, getContext(), _adWebViewResult);
									if (isFullscreen) {
										newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
									} else {
										LayoutParams params = (LayoutParams) newAdContainer.getLayoutParams();
										if (params == null) {
											newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
										}
									}
									// Colors come from the fields that setTextColor and
									// setBackgroundColor keep up to date.
									newAdContainer.setBackgroundColor(getBackgroundColor());
									newAdContainer.setTextColor(getTextColor());

									newAdContainer.setVisibility(visibility);
									if (adlistener != null) {
										try {
											post(new Runnable() {
												@Override
												public void run() {
													// A negative value skips onChargeInfo; 1 reports
													// true and any other non-negative value reports
													// false.
													int IsFree = newAd.getIsFree();
													if (IsFree > -1 && adlistener != null)
														adlistener.onChargeInfo(LGUDMPAdView.this, IsFree == 1 ? true : false);
													if (adlistener != null)
														adlistener.onNewAd(LGUDMPAdView.this, firstAd);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									newAdContainer.getDispView().lateInit(LGUDMPAdView.this, newAdContainer);
									// The current container goes through removeBefore and loses
									// its sensor before the new one is added on top of it.
									if (adContainer != null) {
										unreqiSensor();
										adContainer.removeBefore(LGUDMPAdView.this);
									}
									// params is never null here, because it was either set just
									// above or was already present.
									RelativeLayout.LayoutParams params = (LayoutParams) newAdContainer.getLayoutParams();
									params.addRule(RelativeLayout.CENTER_IN_PARENT);
									addView(newAdContainer, params);
									
									// Only a first ad gets the spinner, which applyFadeIn or
									// onError hides. Later ads keep the old container as oldAd,
									// for ChangeViews to hide and remove.
									if (firstAd) {
										initProgressBar(newAdContainer);
									} else {
										oldAd = adContainer;
									}
									adContainer = newAdContainer;
								} catch (Exception e) {
									PhoneManager.Debug(TAG, e.toString());
								}
							} else {
								sendAdStatus(slotID, AdStateManage.getInstance(slotID).getError());
								setRetry();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Stamped even for a null or destroyed result, so the next request
							// still waits out minTimeCap.
							processingTime = System.currentTimeMillis();
							isProcessing.set(false);
						}
					}
				}, newAd == null ? 1000 : 0);
			}
		}.start();
	}

	/**
	 * Attaches a SensorInfo to the given WebView only when the current container asks for one
	 * through UseSensor and none is attached yet.
	 */
	private void reqiSensor(WebView webview) {
		if (adContainer != null && webview != null) {
			if (mSensor == null && adContainer.UseSensor(this)) {
				mSensor = new SensorInfo(getContext(), webview);
			}
		}
	}

	/**
	 * Clearing the field lets the next reqiSensor attach a new sensor.
	 */
	private void unreqiSensor() {
		if (mSensor != null) {
			mSensor.unreqiSensor();
			mSensor = null;
		}
	}

	private void setDpEvent() {
		if (adContainer != null) {
			adContainer.setDpEvent();
		}
	}

	// close button
	private void addCloseBtn(LGUDMPAdContainer adContainer) {
		// Only elements flagged for a close button get one. The image is read as a resource
		// through this class's loader, and nothing is added if Utils.addCloseBtn returns null.
		if (adContainer.getAdElem().isCloseButton()) {
			ClassLoader cl = this.getClass().getClassLoader();
			InputStream imgstream = cl.getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_close.png");
			ImageView btnClose = Utils.addCloseBtn(adContainer, imgstream);
			if (btnClose != null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// On SDK levels below 9, the button is pushed down 32 pixels.
				if (Integer.parseInt(Build.VERSION.SDK) < 9) {
					params.topMargin = 32;
				}
				adContainer.addView(btnClose, params);
				// setAlpha(int) takes 0 to 255, so 100 leaves the button partly see-through, and
				// pressing raises it to 180.
				btnClose.setAlpha(100);
				btnClose.setId(CLOSE_ID);
				btnClose.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v).setAlpha(180);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageView) v).setAlpha(100);
						}
						// Returning false lets the click listener below still receive the tap.
						return false;
					}
				});
				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View theView) {
						// Closing goes through mHandler, so it runs on the handler's thread along
						// with the removal of 101.
						mHandler.sendEmptyMessage(CLOSE_ID);
					}
				});
			}
		}
	}

	/**
	 * Reports the failure to the listener and then picks a retry path. With an ad on screen, the
	 * normal timer restarts with at least 20 s. With none, up to three start-up retries are queued
	 * directly on the handler, without the bIgnoreInterval check.
	 */
	private void setRetry() {
		FailedToReceiveAd();
		if (adContainer != null || mHandler == null) {
			if (adInterval <= 0) {
				adInterval = AD_RETRY_TIME * 1000;
			}
			manageAdTimer(true);
			setDpEvent();
		} else {
			mHandler.removeMessages(101);
			if (StartRetryCnt < AD_START_RETRY_MAX) {
				StartRetryCnt++;
				// An earlier interval is kept, so 20 s applies only when none was set. Three such
				// retries then fire at roughly 20, 40 and 60 s, and nothing more is queued from
				// here.
				if (adInterval <= 0) {
					adInterval = AD_START_RETRY_TIME * 1000;
				}
				mHandler.sendEmptyMessageDelayed(101, adInterval);
			}
		}
	}

	/**
	 * Exceptions from destroy are swallowed so that the cleanup continues.
	 */
	private void WebView_Destroy(WebView webview) {
		if (webview != null) {
			try {
				webview.destroy();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hides the spinner, shows the WebView and fades the whole view from transparent to opaque
	 * over 500 ms.
	 */
	private void applyFadeIn(WebView webview) {
		setProgressBar_Gone();
		webview.setVisibility(VISIBLE);

		// Destroy the previously shown WebView before replacing the reference, so only one WebView
		// is kept alive; a second call for the same WebView keeps it.
		if (mWebview != webview)
			WebView_Destroy(mWebview);
		mWebview = webview;
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.startNow();
		// Fill-after keeps the view opaque once the animation ends.
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
                // The end of the default page's fade-in starts the first real request.
                if (isDefaultAd) {
                    isDefaultAd = false;
                    requestAd();
                }
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(animation);
	}

	/**
	 * First half of the flip: turns the whole view from 0 to -90 degrees around its center over
	 * 250 ms. ChangeViews is then posted to turn the new ad in from 90 to 0 degrees.
	 */
	private void applyRotate(final LGUDMPAdContainer newAd, final WebView webview) {
		newAd.setVisibility(VISIBLE);

		// Find the center of image
		final float centerX = getWidth() / 2.0f;
		// For a 320 by 50 view, the pivot is (160, 25) and the depth is 0.4 times 320, or 128.
		final float centerY = getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final BannerRotateAnimation rotation = new BannerRotateAnimation(0, -90, centerX, centerY, ANIMATION_Z_DEPTH * getWidth(), true);
		rotation.setDuration(ANIMATION_DURATION / 2);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// post a message to the handler so that we are
				// placed on the queue, then swap views
				webview.setVisibility(VISIBLE);
				post(new ChangeViews(newAd, webview));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(rotation);
	}

	/**
	 * Second half of the flip, posted so it runs after the first half's end callback returns. It
	 * hides the old container, makes the new WebView current, and turns the view back to rest.
	 */
	private final class ChangeViews implements Runnable {
		private LGUDMPAdContainer newAd;
		private WebView webview;

		public ChangeViews(LGUDMPAdContainer newAd, WebView webview) {
			this.newAd = newAd;
			this.webview = webview;
		}

		@Override
		public void run() {
			if (oldAd != null) {
				oldAd.setVisibility(GONE);
			}

			// As in applyFadeIn, the previous WebView is destroyed only when it differs from the
			// incoming one.
			if (mWebview != webview)
				WebView_Destroy(mWebview);
			mWebview = webview;
			newAd.setVisibility(VISIBLE);
			final float centerX = getWidth() / 2.0f;
			final float centerY = getHeight() / 2.0f;
			final BannerRotateAnimation rotation = new BannerRotateAnimation(90, 0, centerX, centerY, ANIMATION_Z_DEPTH * getWidth(), false);
			rotation.setDuration(ANIMATION_DURATION / 2);
			rotation.setFillAfter(true);
			// Decelerating mirrors the accelerating first half, so the flip slows as it settles.
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// oldAd is removed only after the flip, so it stays in the layout while it is
					// turning away.
					if (oldAd != null) {
						LGUDMPAdView.this.removeView(oldAd);
						oldAd = null;
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			startAnimation(rotation);
		}
	}

	/**
	 * Adds a spinner centered on the container, large in full-screen mode and small otherwise;
	 * only a weak reference is kept for setProgressBar_Gone.
	 */
	private void initProgressBar(LGUDMPAdContainer newAdContainer) {
		final ProgressBar progress = isFullscreen ? new ProgressBar(getContext(), null, android.R.attr.progressBarStyle) : new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        mProgressBar = new WeakReference<ProgressBar>(progress);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		newAdContainer.addView(progress, params);
	}

	/**
	 * Does nothing if no spinner was created or it has already been collected.
	 */
	private void setProgressBar_Gone() {
		if (mProgressBar != null) {
			ProgressBar progress = mProgressBar.get();
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the slot's shared state in AdStateManage, stops the timer, unregisters the
	 * connectivity receiver and releases the sensor.
	 */
	private void finalizeAd() {
		AdStateManage.clear(getSlotID());
		manageAdTimer(false);
		connectReceiver.unregister();
		unreqiSensor();
	}

	/**
	 * Marks the view destroyed so pending callbacks drop their results, clears the WebView's cache
	 * and history, and removes all children. A posted runnable then empties the last container,
	 * destroys mWebview and drops the listener.
	 */
	public void destroy() {
		// Clearing isProcessing lets a later requestAd restart the view.
		isProcessing.set(false);
		isDestroyed = true;
		finalizeAd();
		if (mWebview != null) {
			try {
				mWebview.clearView();
				mWebview.clearCache(true);
				mWebview.clearHistory();
			} catch (Exception e1) {
			}
		}
		removeAllViews();
		// If adContainer is already null when the runnable runs, nothing inside it runs, and
		// mWebview and adlistener are left as they are.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (adContainer != null) {
					int count = adContainer.getChildCount();
					for (int i = 0; i < count; i++) {
						View child = adContainer.getChildAt(i);
						PhoneManager.Debug(TAG, i + ":" + child.getContext().getPackageName());
					}
					adContainer.removeAllViews();
					adContainer = null;
					WebView_Destroy(mWebview);
					adlistener = null;
				}
			}
		});
	}

	/**
	 * Starts or stops message 101. Starting needs a positive interval, a live view and
	 * bIgnoreInterval off, and it replaces any pending 101 and records startTime. A zero interval
	 * is first raised to 20000 ms.
	 */
	private void manageAdTimer(final boolean start) {
		if (mHandler == null) {
			return;
		}
		if (adInterval == 0) {
			adInterval = AD_RETRY_TIME * 1000;
		}
		synchronized (this) {
			if (start && adInterval > 0 && !isDestroyed && !bIgnoreInterval) {
				if (adContainer == null) {
					PhoneManager.Debug(TAG, "getError():" + AdStateManage.getInstance(getSlotID()).getError());
					// With no container and a stored error of 20, the interval becomes 0, so the
					// request message is sent with no delay.
					if (AdStateManage.getInstance(getSlotID()).getError() == 20) {
						adInterval = 0;
					}
				}
				mHandler.removeMessages(101);
				mHandler.sendEmptyMessageDelayed(101, adInterval);
				initTime();
			} else {
				// Stopping removes the pending 101, but a start refused because the view is
				// destroyed or ignores the interval leaves any pending message in place.
				if (!start || adInterval == 0) {
					mHandler.removeMessages(101);
				}
			}
		}
	}

	/**
	 * Resumes only when an interval is known: it reattaches the sensor to the current WebView and
	 * rearms the timer with the possibly shortened adInterval.
	 */
	private void foreg_View() {
		if (adInterval > 0) {
			reqiSensor(mWebview);
			manageAdTimer(true);
		}
	}

	/**
	 * Going to the background runs removeBefore on the current container, drops the sensor and
	 * stops the timer.
	 */
	private void backg_View() {
		if (adContainer != null) {
			adContainer.removeBefore(this);
			unreqiSensor();
		}
		manageAdTimer(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			foreg_View();
		} else {
			manageAdTimer(false);
			if (adContainer != null) {
				unreqiSensor();
				// With a 30000 ms interval armed 12000 ms ago, 18000 ms remain and become the new
				// adInterval.
				adInterval = getRemainTime(adInterval);
			}
		}
	}

	/**
	 * Named like the framework hook, but called from onWindowVisibilityChanged when the window
	 * becomes visible.
	 */
	protected void _onAttachedToWindow() {
		foreg_View();
		super.onAttachedToWindow();
	}

	/**
	 * Called from onWindowVisibilityChanged when the window becomes GONE or INVISIBLE.
	 */
	protected void _onDetachedFromWindow() {
		backg_View();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// VISIBLE resumes and GONE or INVISIBLE pause; any other value only reaches the
		// superclass.
		switch (visibility) {
		case View.VISIBLE:
			_onAttachedToWindow();
			break;
		case View.GONE:
		case View.INVISIBLE:
			_onDetachedFromWindow();
			break;
		default:
			break;
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Serves the default page. It fades the page in when loading finishes and also on a load
	 * error, so the first real request through isDefaultAd is reached either way.
	 */
	private class defaultWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!isDestroyed) {
				applyFadeIn(view);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (!isDestroyed) {
				applyFadeIn(view);
			}
		}
	}

	@Override
	public int getVisibility() {
		return (adContainer == null) ? View.GONE : super.getVisibility();
	}

	@Override
	public void setVisibility(int visibility) {
		int originalVisiblity = getVisibility();
		PhoneManager.Debug(TAG, "setVisibility >>>>>>> 1");
		if (originalVisiblity != visibility) {
			PhoneManager.Debug(TAG, "setVisibility >>>>>>> 2");
			synchronized (this) {
				int children = getChildCount();
				for (int i = 0; i < children; i++) {
					View child = getChildAt(i);
					child.setVisibility(visibility);
				}
				PhoneManager.Debug(TAG, "setVisibility >>>>>>> 3");

				super.setVisibility(visibility);

				// Only a change from reported GONE to VISIBLE skips both branches, which covers a
				// view that has no container yet. Any other show requests an ad, and hiding stops
				// the timer and removes adContainer.
				if (originalVisiblity != View.GONE || visibility != View.VISIBLE) {
					if (visibility == View.VISIBLE) {
						PhoneManager.Debug(TAG, "setVisibility >>>>>>> 4");
						requestAd();
					} else {
						PhoneManager.Debug(TAG, "setVisibility >>>>>>> 5");
						manageAdTimer(false);
						removeView(adContainer);
						adContainer = null;
						invalidate();
					}
				}
			}
		}
		PhoneManager.Debug(TAG, "setVisibility >>>>>>> 6");
	}

	/**
	 * Stores the code as the slot's last error in AdStateManage, where manageAdTimer and the
	 * null-ad branch read it. It is also sent as message 100, which reaches onAdStatus only if a
	 * listener is set.
	 */
	private void sendAdStatus(String slotID, int nStatus) {
		Message sendMsg = Message.obtain();
		sendMsg.what = 100;
		sendMsg.arg1 = nStatus;
		AdStateManage.getInstance(slotID).setError(nStatus);
		if (mHandler != null) {
			mHandler.sendMessage(sendMsg);
		}
	}

	/**
	 * Sets loaming when the network country code is not kr and the device reports roaming; the
	 * flag is never cleared afterwards.
	 */
	private void LoamingChk(Context context) {
		TelephonyManager m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (!m_telephonyManager.getNetworkCountryIso().equals("kr") && m_telephonyManager.isNetworkRoaming()) {
			loaming = true;
		}
	}

	/**
	 * Shortens the next refresh to 200 ms, which takes effect when the timer is next armed.
	 */
	public void setInterval_afterLanding() {
		adInterval = MINIMUM_INTERVAL;
	}

	private void initTime() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Returns how much of the interval is left since initTime, never less than 200 ms, or exactly
	 * 200 when the ad was clicked. startTime is reset to 0 after use, and the caller ensures
	 * adContainer is not null.
	 */
	private int getRemainTime(int _adInterval) {
		long now;
		if (!(startTime < 0 || adContainer.getAdElem() == null)) {
			now = System.currentTimeMillis();
			int viewTime = (int) (now - startTime);
			int remainTime = _adInterval - viewTime;
			PhoneManager.Debug(TAG, "landingTime:" + viewTime + "_remainTime:" + remainTime + "_adInterval:" + _adInterval);

			startTime = 0;
			// For an interval of 30000 with 29900 ms already shown, 100 remain, which is at most
			// 200, so the result is 200.
			if (remainTime <= MINIMUM_INTERVAL || adContainer.getAdElem().isClicked()) {
				_adInterval = MINIMUM_INTERVAL;
			} else if (remainTime > _adInterval) {
			} else {
				_adInterval = remainTime;
			}
		}
		return _adInterval;
	}

	/**
	 * Sends status 11 and notifies the failure listener when slotID is empty.
	 */
	private boolean isSlotEmpty() {
		if (TextUtils.isEmpty(slotID)) {
			sendAdStatus(slotID, 11);
			FailedToReceiveAd();
			return true;
		}
		return false;
	}

	/**
	 * Posts onFailedToReceiveAd to the view's queue, and skips it if the view is destroyed by the
	 * time it runs.
	 */
	private void FailedToReceiveAd() {
		if (adlistener != null) {
			try {
				post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed) {
							adlistener.onFailedToReceiveAd(LGUDMPAdView.this);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores an id only when none is saved yet, rereading storage first. If the id is still empty,
	 * it writes the id to a file on mounted external storage and in every case to shared
	 * preferences.
	 */
	private synchronized void setDeviceId(String id) {
		getDeviceId();
		if (deviceId.equals("")) {
			deviceId = id;

			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				File deviceidPath = new File(sdcardPath + File.separator + FOLDER_DEVICE_ID);
				File deviceidFile = new File(sdcardPath + File.separator + FOLDER_DEVICE_ID + File.separator + FILE_DEVICE_ID);
				FileWriter fw = null;
				BufferedWriter bw = null;
				try {
					if (!deviceidPath.isDirectory()) {
						deviceidPath.mkdirs();
					}
					// false overwrites any existing file instead of appending.
					fw = new FileWriter(deviceidFile, false);
					bw = new BufferedWriter(fw);
					bw.write(id);
					PhoneManager.Debug(TAG, "DeviceId Saved! " + id);
				} catch (Exception e) {
					PhoneManager.Debug(TAG, "DeviceId[W] >> " + e.getMessage());
				} finally {
					if (bw != null) {
						try {
							bw.close();
						} catch (Exception e) {
						}
					}
					if (fw != null) {
						try {
							fw.close();
						} catch (Exception e) {
						}
					}
				}
			}
			SharedPreferences prefs = getContext().getSharedPreferences("lanleno", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("DeviceId", deviceId);
			editor.commit();
			PhoneManager.Debug(TAG, "setDeviceId : " + deviceId);
		}
	}

	/**
	 * Reads the first line of the id file when external storage is mounted, even read-only. It
	 * falls back to shared preferences when storage is unavailable, the file is missing or reading
	 * fails, and leaves an empty string if neither holds an id.
	 */
	private void getDeviceId() {
		String state = Environment.getExternalStorageState();
		boolean isSDCardFail = true;
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File deviceidFile = new File(sdcardPath + File.separator + FOLDER_DEVICE_ID + File.separator + FILE_DEVICE_ID);
			FileReader fr = null;
			BufferedReader br = null;
			try {
				if (!deviceidFile.isFile()) {
					isSDCardFail = true;
				} else {
					fr = new FileReader(deviceidFile);
					br = new BufferedReader(fr, 4 * 1024);
					// An empty file makes readLine return null; the exception this throws lands in
					// the catch and leads to the preferences fallback.
					deviceId = br.readLine().trim();
					isSDCardFail = false;
					PhoneManager.Debug(TAG, "DeviceId Read! " + deviceId);
				}
			} catch (Exception e) {
				isSDCardFail = true;
				PhoneManager.Debug(TAG, "DeviceId[R] >> " + e.getMessage());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (Exception e) {
					}
				}
			}
		}
		if (isSDCardFail) {
			SharedPreferences prefs = getContext().getSharedPreferences("lanleno", Context.MODE_PRIVATE);
			deviceId = prefs.getString("DeviceId", "");
		}
		PhoneManager.Debug(TAG, "getDeviceId : " + deviceId);
	}

	/**
	 * Registered for connectivity broadcasts in both constructors that build it and unregistered
	 * in finalizeAd; both calls swallow exceptions, so unregistering twice does not throw.
	 */
	private class LGUDMPConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
		}

		public void register() {
			IntentFilter iFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			try {
				getContext().registerReceiver(this, iFilter);
			} catch (Exception e) {
			}
		}

		public void unregister() {
			try {
				getContext().unregisterReceiver(this);
			} catch (Exception e) {
			}
		}
	}

	public void setFullscreen(boolean is) {
		this.isFullscreen = is;
	}

	public void setOnAdListener(OnAdListener l) {
		adlistener = l;
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Stored for containers created later; it does not recolor the container already shown.
	 */
	public void setTextColor(int color) {
		textColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Kept in a field because containers read it through getBackgroundColor, and also applied to
	 * this view.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	public String getSlotID() {
		return slotID;
	}

	public void setSlotID(String slotID) {
		this.slotID = slotID;
	}

	/**
	 * Requests an ad through the same path the constructors use, once a slot is set.
	 */
	public void execute() {
		if (requestAvailableChk()) {
			requestAd();
		}
	}

	/**
	 * Returns false for an empty slot or when reqAvailable is false, and true otherwise.
	 */
	private boolean requestAvailableChk() {
		if (TextUtils.isEmpty(getSlotID()) || reqAvailable == false) {
			return false;
		}
		reqAvailable = true;
		return reqAvailable;
	}

	public String getDeliveryURL() {
		return deliveryURL;
	}

	public void setDeliveryURL(String deliveryURL) {
		this.deliveryURL = deliveryURL;
	}

	public boolean getHouseAD() {
		return houseAD;
	}

	public void setHouseAD(boolean val) {
		houseAD = val;
	}

	public void setDebug(boolean val) {
		PhoneManager.setDebug(val);
	}

	public void setIgnoreInterval(boolean val) {
		bIgnoreInterval = val;
	}

	public void setCloseButton(boolean val) {
		bShowColseButton = val;
	}

	public boolean isDestroyed() {
		return isDestroyed;
	}

	/**
	 * Starts a full-screen activity through Utils.executeActivity; this method and fullscreenVideo
	 * differ only in the number passed, 2 here and 3 there.
	 */
	public static void fullscreenImage(Activity context, int requestCode, String slotId, boolean houseAd, String deliveryURL) {
		Utils.executeActivity(context, requestCode, 2, slotId, houseAd, deliveryURL);
	}

	public static void fullscreenVideo(Activity context, int requestCode, String slotId, boolean houseAd, String deliveryURL) {
		Utils.executeActivity(context, requestCode, 3, slotId, houseAd, deliveryURL);
	}

	/**
	 * Builds the default ad's WebView with scrolling and clicks off and JavaScript and DOM storage
	 * on; it stays hidden until defaultWebViewClient fades it in.
	 */
	private void defaltWebView(String _htmlUrl, LGUDMPAdContainer newAdContainer, LayoutParams params) {
		WebView webview = new WebView(newAdContainer.getContext());

		webview.setFocusable(false);
		webview.setClickable(false);
		webview.setLongClickable(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setBlockNetworkImage(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("euc-kr");

		// image URLs are wrapped in a page that centers the image
		if (_htmlUrl.endsWith(".jpg") || _htmlUrl.endsWith(".JPG") || _htmlUrl.endsWith(".png") || _htmlUrl.endsWith(".PNG")) {
			// Only the four listed extensions take this path, so a name ending in .jpeg or .Png is
			// loaded as a plain URL.
			String strData = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><meta name=\"viewport\" content=\"user-scalable=no\", width=\"device-width\" />";
			strData += "<style type=\"text/css\">body{margin:0;padding:0;}</style>";
			strData += "</head><body align=\"center\">";
			strData += "<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
			strData += "<tr><td valign=\"middle\" align=\"center\">";
			strData += "<img src=\"" + _htmlUrl + "\" width=\"100%\"/>";
			strData += "</td></tr></body></html>";
			// The image's own URL is used as the base URL for the generated page.
			webview.loadDataWithBaseURL(_htmlUrl, strData, "text/html", "euc-kr", null);
		} else {
			webview.loadUrl(_htmlUrl);
		}
		// Hidden until onPageFinished or onReceivedError calls applyFadeIn.
		webview.setVisibility(INVISIBLE);
		webview.setWebViewClient(new defaultWebViewClient());
		newAdContainer.addView(webview, params);
	}
}
