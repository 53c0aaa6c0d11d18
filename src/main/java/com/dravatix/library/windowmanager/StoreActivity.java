/*
 * Shows the store's issue list and, on tablets, a large panel for the newest issue, and routes
 * taps to detail screens, purchases, interstitial ads, a patch check before the viewer, or opening
 * an issue's content URL. One Handler created on the UI thread with this activity as its callback
 * acts as the message bus. Worker threads post codes such as SEND_UAID_OK or UPDATE_VIEW back to
 * it, and handleMessage either does UI work inline or starts a thread for network work. issueList
 * is loaded once in onCreate and shared by the list callbacks, the cover downloader and the
 * publishing request, and finish writes it back. onCreate must build myHandler and issueList
 * before initView, which posts to the handler and reads the list.
 */
package com.dravatix.library.windowmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalor.musicandtoys.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravatix.billing.N2GBillingHandler;
import com.dravatix.billing.tstore.TStoreIAB;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.networkmanager.NetworkStatusChecker;
import com.dravatix.library.networkmanager.PatchDownload;
import com.dravatix.library.networkmanager.RequestSender;
import com.dravatix.library.protocolmanager.JSONParser;
import com.dravatix.library.protocolmanager.XMLMaker;
import com.dravatix.library.windowmanager.adapter.StoreAdapter;
import com.dravatix.viewer.Viewer;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements Handler.Callback so every posted message code lands in handleMessage, and
 * View.OnClickListener for the header, footer and tablet-panel buttons; list rows use the separate
 * listener fields passed to StoreAdapter.
 */
public class StoreActivity extends Activity implements Handler.Callback, View.OnClickListener {

	/**
	 * Message codes for handleMessage. GO_TO_VIEWER and GO_TO_DOWNLOAD are also stored in
	 * closing_ad_flag to choose what runs after an interstitial closes; GO_TO_DOWNLOAD has no case
	 * in handleMessage.
	 */
	public static final int SEND_UAID 			= 1;
	public static final int SHOW_PROGRESS			= 2;
	public static final int END_PROGRESS			= 3;
	public static final int SEND_UAID_OK			= 4;
	public static final int SAVE_UAID				= 5;
	public static final int GET_ISSUE_SMALL_COVERS	= 6;
	public static final int SET_ADAPTER				= 7;
	public static final int UPDATE_VIEW				= 8;
	public static final int UPDATE_LATEST_ISSUE_VIEW	= 9;
	public static final int NEED_TO_FINISH			= 10;
	public static final int GO_TO_VIEWER			= 11;
	public static final int SEND_PUBLISHING_REQUEST	= 12;
	public static final int GO_TO_DOWNLOAD			= 13;
	public static final int ERROR_SMALL_FILESYSTEM	= 100;

	/**
	 * Index 0 is treated as the newest issue by the tablet panel, the publishing request and the
	 * cover refresh; onCreate replaces a null result with an empty list, so it is never null
	 * afterwards.
	 */
	private ArrayList<Issue>	issueList	= null;
	private StoreAdapter		store_adapter	= null;
	private Context				context		= null;
	private Handler				myHandler	= null;
	/**
	 * True during the 1500 ms window after a first back press; NEED_TO_FINISH resets it, and a
	 * second press while it is true finishes the activity.
	 */
	private Boolean				bExit		= false;

	private ProgressDialog		progressDialog = null;

	private View				footer;
	private ListView			listView;
	private GenderDialog		genderDialog;
	private AgeDialog			ageDialog;
	private ImageButton			storageBT;
	private ImageButton			informationBT;
	private ImageButton			footerBT;
	private ImageButton			walletBT;
	private ImageButton			subsBT;

	private ImageView			new_tag;
	private ImageView			cover;
	private TextView			title;
	private TextView			description;
	private ImageView			downloadView;
	private Issue 				mIssue;
	/**
	 * Static so the version-mismatch dialog's cancel button in gotoViewer can still start the
	 * viewer with the issue that was being opened.
	 */
	static Issue 				viewerIssue;

	//-----------google admob ------------
	AdRequest.Builder builder;
	private AdView 						mAdView;
    /**
     * Zero means no action is pending. showInterstitialAd sets it together with mIssue, and
     * onAdClosed reads it and sets it back to zero.
     */
    private int closing_ad_flag;

    private InterstitialAd 				mInterstitialAd;

	//-----------google analytics------------
	Tracker mTracker;

	private N2GBillingHandler billingHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tablet layout holds the latest-issue panel views that initView looks up only when
		// DEFINE.IS_TABLET is true.
		setContentView(DEFINE.IS_TABLET?R.layout.store_activity_tablet:R.layout.store_activity_phone);
		context = getApplicationContext();
		Log.w("redpsj", "StoreActivity gogogo!!");

		//---------- Google AdMob ------------
        mAdView = (AdView) findViewById(R.id.poweradView);  
        builder = new AdRequest.Builder();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id_interstitial));

        // After an interstitial closes, a new one is loaded so the next tap can show an ad. The
        // pending action then runs on mIssue, and the flag is cleared so a later close with
        // nothing pending does nothing.
        AdListener mAdListener = new AdListener(){
            @Override
            public void onAdClosed() {
            	super.onAdClosed();
            	if(!mInterstitialAd.isLoaded()){
            		mInterstitialAd.loadAd(builder.build());
            	}
            	switch(closing_ad_flag){
	            	case GO_TO_VIEWER:
	            		closing_ad_flag = 0;
	            		checkPatch(mIssue);
	            		break;
	            	case GO_TO_DOWNLOAD:
	            		closing_ad_flag = 0;
	            		gotoDownload(mIssue);
	            		break;
            	}
            }
            
         };
        mInterstitialAd.setAdListener(mAdListener);
        
        // Until the interstitial has loaded, showInterstitialAd skips the ad and runs the action
        // at once.
        mAdView.loadAd(builder.build());
        mInterstitialAd.loadAd(builder.build());
        
        //---------- Google Analytics ------------		
		mTracker = ((DEFINE) getApplication()).getTracker(DEFINE.TrackerName.APP_TRACKER);
		mTracker.setScreenName(this.getClass().getSimpleName());
    	mTracker.send(new HitBuilders.AppViewBuilder().build());
    	
		// Created before checkUAIDAvailable and initView because both post messages to it; the
		// handler is bound to the UI thread's looper, so posted work runs there.
		myHandler = new Handler(this);
		checkUAIDAvailable();
		// If the database returns null, an empty list is used so later size checks work; initView
		// then shows the no-contents dialog.
		issueList = IssueHandler.me().getDbList();
		if(issueList == null){
			issueList = new ArrayList<Issue>();
		}
		// Created before the views so that the purchase checks in the row listeners find a billing
		// handler.
		billingHandler = new N2GBillingHandler(this);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();		
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override  
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void showSubscriptionAlert(){
		// Offers the current media's subscription SKUs. On success the list is redrawn so rows
		// reflect the new subscription; failure only logs.
		billingHandler.showSubscriptionDialog(this, getString(R.string.subscription_title), DEFINE.mMedia.arrSubsSKUs, new N2GBillingHandler.OnPurchaseListener() {

			@Override
			public void onSucceed() {
				Log.d("n2g" ,"subscription - onSucceed");
				if(store_adapter != null)
					store_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed() {
				Log.d("n2g" ,"subscription - failed");
			}
		});

	}
		
	/**
	 * Runs on the UI thread. SEND_UAID, GET_ISSUE_SMALL_COVERS and SET_ADAPTER each start a new
	 * thread for their work, and the other codes touch views directly. msg.obj is cast for every
	 * message but only GET_ISSUE_SMALL_COVERS and GO_TO_VIEWER carry an Issue. The method always
	 * returns true, so no message falls through to another handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Issue handlerIssue = (Issue) msg.obj;
		switch(msg.what){
		case SEND_UAID:
			new Thread(){
				public void run(){
					sendRequestUAID();
				}
			}.start();
			break;
		case SHOW_PROGRESS:
			showProgressDialog();
			break;
		case END_PROGRESS:
			endProgressDialog();
			break;
		case SEND_UAID_OK:
			// Re-posts instead of saving inline, so the save runs on a later pass of the UI
			// message loop.
			myHandler.sendEmptyMessage(SAVE_UAID);
			break;
		case SAVE_UAID:
			saveUAID();
			break;
		case GET_ISSUE_SMALL_COVERS:
			new Thread(){
				public void run(){
					getIssueSmallCovers(handlerIssue);
				}
			}.start();
			break;
		case SET_ADAPTER:
			new Thread(){
				public void run(){
					addAdapterToGrid();
				}
			}.start();
			break;
		case UPDATE_VIEW:
			store_adapter.notifyDataSetChanged();
			break;
		case UPDATE_LATEST_ISSUE_VIEW:
			updateLatestIssueCover();
			break;
		case NEED_TO_FINISH:
			bExit = false;
			break;
		case GO_TO_VIEWER:
			// The progress dialog from checkPatch is closed here as well as in its callbacks;
			// endProgressDialog is a no-op once the reference is null.
			endProgressDialog();
			gotoViewer(handlerIssue);
			break;
		case SEND_PUBLISHING_REQUEST:
			sendPublishing();
			break;

		case ERROR_SMALL_FILESYSTEM:
			showFileSystemError();
			break;
		}
		return true;
	}	

    /**
     * Keeps a persistent counter under "admob_count" in the default preferences and returns true
     * on every fourth call. For example, stored values 0, 1 and 2 return false and become 1, 2 and
     * 3; a stored 3 returns true and resets to 0. commit writes synchronously on the calling
     * thread.
     */
    public Boolean isAdView(){
    	Boolean isAdView = false;
    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	int cnt = sp.getInt("admob_count", 0);
    	
    	Log.w("redpsj", "isAdView :" + cnt);
    	if(cnt == 3){
    		isAdView = true;
    		SharedPreferences.Editor editor = sp.edit();
    		editor.putInt("admob_count", 0);
    		editor.commit();
    	}else{
    		SharedPreferences.Editor editor = sp.edit();
    		editor.putInt("admob_count", (cnt+1));
    		editor.commit();
    	}
    	return isAdView;
    }

	@Override
	public void onClick(View v){
		int id = v.getId();
		if(id == storageBT.getId()){
			Intent intent = new Intent(this, StorageActivity.class);
			startActivity(intent);
		}
		else if(id == informationBT.getId()){
			Intent intent = new Intent(this, InformationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.up, 0);
			
		}
		else if(id == footerBT.getId()){
			// If setPageCount accepts one more page, the database list is resynced and the adapter
			// reloads its rows; otherwise a dialog says there are no more issues.
			if (IssueHandler.me().setPageCount(getApplicationContext(), IssueHandler.me().getPageCount() + 1)) {
				IssueHandler.me().synchronizeDBList(getApplicationContext());
				store_adapter.updateList();
		        store_adapter.notifyDataSetChanged();
			} else {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setTitle(context.getString(R.string.normal_information));
				dlg.setMessage(context.getString(R.string.no_more_issues));
				
				dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.normal_cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichbutton) {
						dlg.dismiss();
					}
				});
				dlg.show();
			}
		}
		else if(subsBT!=null && id == subsBT.getId()){
			showSubscriptionAlert();
		}
		// 큰 단행본 커버를 눌렀을 때
		else if(cover != null && id == cover.getId()){
			Issue issue = (Issue)v.getTag();
			
			Intent intent = new Intent(context, IssueDetailActivity.class);
			intent.putExtra("issue", issue);	
			startActivity(intent);
		}
		// 브라우저 열기
		else if(downloadView != null && id == downloadView.getId()){
			Issue issue = (Issue)v.getTag();
			// On the tablet panel, a non-empty content path goes to the viewer path (with an ad if
			// one is loaded). Otherwise an ad is shown only when isAdView returns true, and the
			// content is opened directly the rest of the time.
			if(issue.getMyContentPath()!=null && issue.getMyContentPath().length() > 0){
				showInterstitialAd(GO_TO_VIEWER, issue);
			}else{
				if(isAdView()){
					showInterstitialAd(GO_TO_DOWNLOAD, issue);
				}					
				
				else{
					gotoDownload(issue);
				}
			}			
		}
	}
	
	/**
	 * Row action button; the row's Issue is in the view tag. Checks run in order: a missing issue
	 * shows a dialog; a charged item ("Y") not yet bought and not covered by a subscription starts
	 * a purchase unless DEFINE.DEF_CHECK_APP is set; an installed issue goes to the viewer;
	 * anything else goes to the download path.
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Issue issue = (Issue) v.getTag();
			if(issue == null) {
				AlertDialog dlg = new AlertDialog.Builder(StoreActivity.this).create();
				dlg.setTitle(getString(R.string.normal_information));
				dlg.setMessage(getString(R.string.no_magazine));
				dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichbutton) {
						dlg.dismiss();
					}
				});
				dlg.show();
			} else if (!DEFINE.DEF_CHECK_APP && "Y".equals(issue.getChargedItem())
					&& !billingHandler.isIssuePurchased(issue) && !billingHandler.hasMediaSubscription(DEFINE.mMedia)) {

				// A successful purchase redraws the list so the row can change its button; failure
				// leaves the screen unchanged.
				billingHandler.requestIssuePurchase(StoreActivity.this, issue, new N2GBillingHandler.OnPurchaseListener() {

					@Override
					public void onSucceed() {
						store_adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed() {

					}
				});

			} else {
				if(FileManager.isValidIssuePath(issue.getMyContentPath())) {
					// 깔려있는 이슈이다.
					showInterstitialAd(GO_TO_VIEWER, issue);
				}
				else{
					if(isAdView()){
						showInterstitialAd(GO_TO_DOWNLOAD, issue);
					}					
					
					else{
						gotoDownload(issue);
					}
					
				}
			}
		}
	};
	
	/**
	 * Row image opens the detail screen with the row's Issue as the "issue" extra.
	 */
	private View.OnClickListener mImgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Issue issue = (Issue) v.getTag();
			Intent intent = new Intent(StoreActivity.this.context, IssueDetailActivity.class);
			intent.putExtra("issue", issue);
			StoreActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Acts only on the first issue and does nothing when the list is empty. Status "CF" leads to
	 * the confirmation dialog, and any other status shows the already-published message.
	 */
	private View.OnClickListener mRequestClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (issueList.size() > 0) {
				Issue issue = issueList.get(0);
				if(issue.getStatus().equals("CF")) {
					requestPublishing();
				} else {
					AlertDialog dlg = new AlertDialog.Builder(StoreActivity.this).create();
					dlg.setTitle(getString(R.string.request_publish_title));
					dlg.setMessage(context.getString(R.string.already_published));
					dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichbutton) {
							dlg.dismiss();
						}
					});
					dlg.show();
				}
			}
		}
	};

	/**
	 * Redraws rows so purchase or download changes made on other screens show up; this relies on
	 * initView having created store_adapter in onCreate.
	 */
	public void onResume() {
		Log.e(this.getClass().getSimpleName(), "onResume");
		store_adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	protected void onDestroy() {
		Log.e(this.getClass().getSimpleName(), "onDestroy");
		super.onDestroy();
	}
	
	protected void onPause() {
		super.onPause();
		Log.e(this.getClass().getSimpleName(), "onPause");
		// When the billing singleton is the TStoreIAB implementation, exit is called each time the
		// activity pauses.
		if(billingHandler != null && N2GBillingHandler.getInstance() instanceof TStoreIAB)
			((TStoreIAB)N2GBillingHandler.getInstance()).exit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		if (event.getAction()== KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (bExit == false){
				Toast.makeText(this, getString(R.string.back_key_confirm), 1000).show();
				myHandler.sendEmptyMessageDelayed(NEED_TO_FINISH, 1500);
				bExit = true;	
			} else {
				finish();
			}
		} 
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Uses the store_activity layout instead of the tablet or phone layout chosen in onCreate.
	    // initView then rebinds all views, reusing the existing adapter because it is no longer
	    // null.
	    setContentView(R.layout.store_activity);
	    initView();
	}
	   
	/**
	 * Writes issueList back to the database before finishing, so cover paths and status changes
	 * made in memory persist.
	 */
	public void finish() {
		Log.e(this.getClass().getSimpleName(), "finish");
		IssueHandler.me().updateManyIssues(context, issueList);
		super.finish();
	}
	
	/**
	 * With a loaded ad, the issue and action are stored and run from onAdClosed; without one, the
	 * action runs immediately. A code other than GO_TO_VIEWER or GO_TO_DOWNLOAD does nothing when
	 * no ad is loaded.
	 */
	private void showInterstitialAd(int msg, Issue issue){
		if(mInterstitialAd.isLoaded()){
			mIssue = issue;
			closing_ad_flag = msg;
			mInterstitialAd.show();
		}else{
			switch(msg){
        	case GO_TO_VIEWER:
        		checkPatch(issue);
        		break;
        	case GO_TO_DOWNLOAD:
        		gotoDownload(issue);
        		break;
			}
		}
	}
	/**
	 * Sends an analytics event, then opens the issue's content URL with ACTION_VIEW in whatever
	 * app handles it, passing the "force_fullscreen" extra.
	 */
	private void gotoYoutube(Issue issue){

		Toast.makeText(this,"동영상을 로딩중입니다...\r\n잠시만 기다려주세요^_^", 4000).show();
		
		mTracker = ((DEFINE) getApplication()).getTracker(DEFINE.TrackerName.APP_TRACKER);
    	mTracker.send(new HitBuilders.EventBuilder()
    		.setCategory("Music_and_toys")
    		.setAction("Youtube_Play")
    		.setLabel("Music_sence")
    		.build());
    	
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri
				.parse(issue.getContentUrl()));
		i.putExtra("force_fullscreen", true);
		startActivity(i);
	}
	/**
	 * Opens content only when a network is enabled. On a non-Wi-Fi connection with
	 * DEFINE.get3gNetworkNoti() true, it first asks for confirmation, and only the OK button
	 * (setButton2) opens the content. With no network it shows a dialog and does nothing else.
	 */
	private void gotoDownload(Issue issue){
		
		Log.w("redpsj", issue.getContentUrl());
		
		if (NetworkStatusChecker.me().isEnabledNetwork(context)) {
			if (!NetworkStatusChecker.me().isConnectedWifi(context) && DEFINE.get3gNetworkNoti()) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setTitle(context.getString(R.string.normal_information));
				dlg.setMessage(context.getString(R.string.not_wifi_network_connected));
				dlg.setButton(getString(R.string.normal_cancel), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichbutton) {
						dlg.dismiss();
					}
				});
				dlg.setButton2(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichbutton) {
						//성공
						gotoYoutube(issue);
					}
				});
				dlg.show();
			} else {
				//와이파이 연결 or flag가 연결되는 상태
				gotoYoutube(issue);
			}
		} else {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle(context.getString(R.string.normal_information));
			dlg.setMessage(context.getString(R.string.cannot_download_progress));
			dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichbutton) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}		
	}

	/**
	 * Shows a progress dialog and lets PatchDownload decide. If the update finished or no update
	 * is needed, GO_TO_VIEWER is posted with the issue, so gotoViewer runs on the UI thread
	 * whichever thread calls back. If a patch must be downloaded, the issue is marked
	 * download-stopped "Y", saved, and handed to StorageActivity.
	 */
	private void checkPatch(Issue issue) {
		final Issue updateIssue = issue;
		showProgressDialog();
		PatchDownload pd = new PatchDownload(this, issue);
		PatchDownload.OnFinishUpdateCb callback = new PatchDownload.OnFinishUpdateCb() {
			
			@Override
			public void onFinishUpdate(boolean bSuccess, String versionName, String major, String minor) {
				endProgressDialog();
				if(DEFINE.DEBUG)
					Log.d(DEFINE.DEF_TAG, "onFinishUpdate " + major + " . " + minor);
				
				Message m = Message.obtain(myHandler, StoreActivity.GO_TO_VIEWER, updateIssue);
				myHandler.sendMessage(m);

			}
		};
		
		PatchDownload.OnNeedToDownloadPatchCb downloadcallback = new PatchDownload.OnNeedToDownloadPatchCb() {
			@Override
			public void onNeedToDownloadPatch(Issue issue, String downloadUrl) {
				endProgressDialog();
				if(DEFINE.DEBUG)
					Log.d(DEFINE.DEF_TAG, "onNeedToDownloadPatch");
				issue.setDownloadStopped("Y");
				IssueHandler.me().updateOneIssue(context, issue);
				Intent intent = new Intent(context, StorageActivity.class);
				intent.putExtra("download_issue", issue);
				startActivity(intent);
			}
		};
		
		PatchDownload.OnDoNotUpdateCb donotUpdatecallback = new PatchDownload.OnDoNotUpdateCb() {
			
			@Override
			public void onDoNotNeedUpdate(Issue issue) {
				endProgressDialog();
				if(DEFINE.DEBUG)
					Log.d(DEFINE.DEF_TAG, "onDoNotNeedUpdate");
				Message m = Message.obtain(myHandler, StoreActivity.GO_TO_VIEWER, updateIssue);
				myHandler.sendMessage(m);
			}
		};
		pd.setOnFinishUpdateCb(callback);
		pd.setOnNeedToDownloadPatchCb(downloadcallback);
		pd.setOnDoNotNeedUpdateCb(donotUpdatecallback);
		pd.startUpdate();
	}
	
	/**
	 * The dialog cannot be cancelled by the user; only endProgressDialog closes it.
	 */
	private void showProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.dialog_popup_waiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Clearing the reference makes repeated calls, such as from a callback and then from
	 * GO_TO_VIEWER, harmless.
	 */
	private void endProgressDialog(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}
	}

	private void gotoViewer(Issue issue) {
		// "1.0" splits at the dot into major "1" and minor "0". Each part is compared as an
		// integer with the issue's required version; the minor counts only when the majors match.
		String viewer_version = Viewer.VIEWER_VERSION;
		String viewer_major_version = viewer_version.substring(0, viewer_version.indexOf("."));
		String viewer_minor_version = viewer_version.substring(viewer_version.indexOf(".")+1, viewer_version.length());
		viewerIssue = issue;
		// VIEWER_VERSION must contain a dot and the issue's required versions must be integer
		// strings, or substring or Integer.valueOf throws. Example: viewer "2.3" and required 2.5
		// have equal majors and 3 < 5, so the dialog is shown; required 1.9 passes on the major
		// alone.
		if (Integer.valueOf(viewer_major_version) > Integer.valueOf(issue.getRequiredViewerMajorVersion()) ||
			Integer.valueOf(viewer_major_version).equals(Integer.valueOf(issue.getRequiredViewerMajorVersion())) &&
			Integer.valueOf(viewer_minor_version) >= Integer.valueOf(issue.getRequiredViewerMinorVersion())) {
			// Started for a result, which comes back through onActivityResult to
			// DEFINE.writeViewerResult.
			DEFINE.startViewerForResult(this, issue);
		} else {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle(getString(R.string.normal_information));
			dlg.setMessage(getString(R.string.not_support_viewer));
			// Cancel still opens the viewer with the stored issue. OK opens the market URI and
			// then ends the whole process with System.exit.
			dlg.setButton(getString(R.string.normal_cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichbutton) {
					DEFINE.startViewerForResult(StoreActivity.this, viewerIssue);
				}
			});

			dlg.setButton2(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichbutton) {
					Uri uri = Uri.parse(DEFINE.DEF_MAGAZINE_MARKET_URI);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					StoreActivity.this.startActivity(it);
					System.exit(0);
				}
			});
			dlg.show();
		}
	}

	private void showFileSystemError() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(context.getString(R.string.normal_information));
		dlg.setMessage(context.getString(R.string.check_filesystem_size));
		dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichbutton) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * UAID가 전역 공간에 없으면 서버에 UAID를 요청한다.
	 */
	private void checkUAIDAvailable(){		
		if(DEFINE.uaid.length()==0){
 			// Posted instead of called directly, so the UAID request starts only after onCreate
 			// has returned and the message loop runs.
 			myHandler.sendEmptyMessage(SEND_UAID);
		}
	}


	/**
	 * Called from onCreate and onConfigurationChanged. The adapter is created only once and
	 * reused, while the list, footer and buttons are looked up again from the current layout each
	 * time.
	 */
	private void initView(){
		DEFINE.initTitleLayout(getWindow(), DEFINE.MODE_STORE);
		if(store_adapter==null)
			store_adapter = new StoreAdapter(this, mBtnClickListener, mImgClickListener, mRequestClickListener, myHandler); 
		
		listView = (ListView)findViewById(R.id.list);
		// A cache color hint of 0 makes the list's scrolling cache transparent, so the background
		// shows through while scrolling.
		listView.setCacheColorHint(0);
		listView.setDivider(getResources().getDrawable(R.drawable.main_newbooks_line));

		footer = getLayoutInflater().inflate(R.layout.footer, null, false);
		// The footer is added before setAdapter, as ListView requires on older platform versions.
		listView.addFooterView(footer);
		
		footerBT = (ImageButton)footer.findViewById(R.id.more_issues);
		footerBT.setOnClickListener(this);
		
		listView.setAdapter(store_adapter);		
		
		storageBT = (ImageButton)findViewById(R.id.btn_first_left);
		storageBT.setOnClickListener(this);
		// storageBT, walletBT and informationBT get click listeners but are hidden, so their
		// branches in onClick run only if they are made visible.
		storageBT.setVisibility(View.GONE);
		
		subsBT = (ImageButton)findViewById(R.id.btn_subscription);		
		if(DEFINE.DEF_HAS_SUBSCRIPTION){			
			subsBT.setVisibility(View.VISIBLE);
			subsBT.setOnClickListener(this);			
			findViewById(R.id.seperator_subs).setVisibility(View.VISIBLE);  
		}		
		subsBT.setVisibility(View.GONE);
		
		walletBT = (ImageButton)findViewById(R.id.btn_second_right);
		walletBT.setOnClickListener(this);
		walletBT.setVisibility(View.GONE);
		
		informationBT = (ImageButton)findViewById(R.id.btn_first_right);
		informationBT.setOnClickListener(this);
		informationBT.setVisibility(View.GONE);

		// The tablet panel shows issueList.get(0). The large cover is decoded from disk only when
		// FileManager reports that the local path matches the cover URL; otherwise a cover
		// download is posted, and UPDATE_LATEST_ISSUE_VIEW sets the image later.
		if(DEFINE.IS_TABLET && issueList.size() > 0){
			Issue issue = issueList.get(0);
			// 최신 단행본 큰 커버
			cover = (ImageView)findViewById(R.id.iv_lastest_cover);
			if(FileManager.isEqualCoverPath(issue.getLargeCoverUrl(), issue.getMyLargeCoverPath())) {
				cover.setImageBitmap(BitmapFactory.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + issue.getMyLargeCoverPath()));
			}
			else {
				Message msg = Message.obtain(myHandler, GET_ISSUE_SMALL_COVERS, issueList.get(0));
				myHandler.sendMessage(msg);
			}
			cover.setOnClickListener(this);
			cover.setTag(issue);
			// 프로그레스 바 안보이게 수정
			findViewById(R.id.progress_lastest_cover).setVisibility(View.GONE);
			
			// 최신 이미지 위의 NEW 심볼 
			new_tag = (ImageView)findViewById(R.id.iv_lastest_clip);
			// An event badge containing "Y" selects the event variant of the NEW tag.
			if (issue.getEventBadge().contains("Y")) {
				new_tag.setBackgroundResource(R.drawable.main_newbooks_tag_new_event);
			} else {
				new_tag.setBackgroundResource(R.drawable.main_newbooks_tag_new);
			}
			// 최신 이미지 위의 제목
			title = (TextView)findViewById(R.id.tv_lastest_title);
			title.setText(issue.getIssueName());
			title.setTypeface(DEFINE.nanum_bold_face);
			
			// 최신 이미지 설명문
			description = (TextView)findViewById(R.id.tv_lastest_content);
			description.setText(issue.getIssueDesc());
			description.setTypeface(DEFINE.nanum_face);
			
			downloadView = (ImageButton)findViewById(R.id.ib_lastest_download);
			// A valid local content path turns the button into the "show me" style; otherwise it
			// shows the download style.
			if(FileManager.isValidIssuePath(issue.getMyContentPath())) {
				downloadView.setImageResource(R.drawable.button_contents_txt_showme);
				downloadView.setBackgroundResource(R.drawable.button_normal_blue_round);
			}
			else {
				downloadView.setImageResource(R.drawable.button_contents_txt_download);
				downloadView.setBackgroundResource(R.drawable.button_normal_black_round);
			}
			downloadView.setOnClickListener(this);
			downloadView.setTag(issue);
		}
		else if(issueList.size() == 0) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle(context.getString(R.string.normal_information));
			dlg.setMessage(context.getString(R.string.no_contents));
			dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichbutton) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * Gender and age dialogs are chained through their dismiss listeners, and dismissing the age
	 * dialog posts SEND_UAID to request a UAID.
	 */
	private void OptionDialog4Gender() {
		genderDialog = GenderDialog.build(this);
		genderDialog.setCancelable(false);
		genderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				OptionDialog4Age();
			}
		});
		genderDialog.show();
	}
	
	private void OptionDialog4Age() {
		ageDialog = AgeDialog.build(this);
		ageDialog.setCancelable(false);
		ageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				myHandler.sendEmptyMessage(SEND_UAID);
			}
		});
		ageDialog.show();
	}
		
	/**
	 * Runs on a worker thread. A null response stream leaves DEFINE.uaid unchanged but still posts
	 * SEND_UAID_OK, so the save runs anyway. Any exception is logged and returns false without
	 * posting, so nothing is saved.
	 */
	private boolean sendRequestUAID(){
		boolean bRet = false;
		InputStream is = null;
		RequestSender rs = null;
		try {
			rs = new RequestSender();
			if(DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, XMLMaker.me().RequestUAID());
			is = rs.sendRequest(XMLMaker.me().RequestUAID());
			if(is!=null){
				DEFINE.uaid = JSONParser.me().parseRequestUAID(is);
			}
			myHandler.sendEmptyMessage(SEND_UAID_OK);
			bRet = true;
		} catch (Exception e) {
			if(DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, "StoreActivity:sendRequestUAID");
			e.printStackTrace();
		}
		return bRet;
	}		
	
	private void saveUAID(){
		DEFINE.writeUserInformationValue();
	}
	
	/**
	 * Creates the adapter if needed, reattaches it to the list and posts a cover fetch for the
	 * first issue; issueList must not be empty or get(0) throws.
	 */
	private void addAdapterToGrid(){
		if(store_adapter == null)
			store_adapter = new StoreAdapter(this, mBtnClickListener, mImgClickListener, mRequestClickListener, myHandler);
		
		listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(store_adapter);
		Message msg = Message.obtain(myHandler, GET_ISSUE_SMALL_COVERS, issueList.get(0));
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on a worker thread, handling the large cover and then the small one. For each, the
	 * server name is the last path segment of the URL and the local name the last segment of the
	 * stored path, with null becoming "". A download happens when the server-named file is missing
	 * from the cover directory or the names differ ignoring case. Example: URL ending "c12.jpg"
	 * and local "c11.jpg" deletes c11.jpg, fetches the new file and stores "c12.jpg".
	 */
	private void getIssueSmallCovers(Issue issue) {
		if(issue != null) {
			try {			
				String serverFileName;
				if (issue.getLargeCoverUrl() != null) {
					serverFileName = issue.getLargeCoverUrl().substring(issue.getLargeCoverUrl().lastIndexOf("/") + 1);
				} else {
					serverFileName = "";
				}
				
				String localFileName;
				if(issue.getMyLargeCoverPath() != null) {
					localFileName = issue.getMyLargeCoverPath().substring(issue.getMyLargeCoverPath().lastIndexOf("/") + 1);
				} else {
					localFileName = "";
				}
				
				if(!FileManager.me().isExist(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + serverFileName) || serverFileName.compareToIgnoreCase(localFileName) != 0) { // Web상의 파일과 로컬 파일이 같지 않다면 Web상의 파일로 다시 받아 온다.
					if(serverFileName.compareToIgnoreCase(localFileName) != 0) {
						FileManager.me().deleteFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, localFileName);
					}
					RequestSender rs = new RequestSender();
					InputStream is = rs.sendRequestForDataReceive(issue.getLargeCoverUrl()).getEntity().getContent();
					// The stored path changes only when the save succeeds, so a failed write keeps
					// the old name.
					if(FileManager.me().saveCoverFile(is, DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, serverFileName)) {
						issue.setMyLargeCoverPath(serverFileName);
					}
				}
				
				if (issue.getSmallCoverUrl() != null) {
					serverFileName = issue.getSmallCoverUrl().substring(issue.getSmallCoverUrl().lastIndexOf("/") + 1);
				} else {
					serverFileName = "";
				}
				
				if(issue.getMySmallCoverPath() != null) {
					localFileName = issue.getMySmallCoverPath().substring(issue.getMySmallCoverPath().lastIndexOf("/") + 1);
				} else {
					localFileName = "";
				}
				
				if(!FileManager.me().isExist(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + serverFileName) || serverFileName.compareToIgnoreCase(localFileName) != 0) { // Web상의 파일과 로컬 파일이 같지 않다면 Web상의 파일로 다시 받아 온다.
					if (issue.getSmallCoverUrl() != null) {
						serverFileName = issue.getSmallCoverUrl().substring(issue.getSmallCoverUrl().lastIndexOf("/") + 1);
					} else {
						serverFileName = "";
					}
					
					if(issue.getMySmallCoverPath() != null) {
						localFileName = issue.getMySmallCoverPath().substring(issue.getMySmallCoverPath().lastIndexOf("/") + 1);
					} else {
						localFileName = "";
					}
					
					if(serverFileName.compareToIgnoreCase(localFileName) != 0) {
						FileManager.me().deleteFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, localFileName);
					}
					RequestSender rs = new RequestSender();
					InputStream is = rs.sendRequestForDataReceive(issue.getSmallCoverUrl()).getEntity().getContent();
					if(FileManager.me().saveCoverFile(is, DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, serverFileName)) {
						issue.setMySmallCoverPath(serverFileName);
					}
				}				
				// Any exception above skips this database update, but the finally block still
				// runs.
				IssueHandler.me().updateOneIssue(getApplicationContext(), issue);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block always stops the row's progress bar and posts UPDATE_VIEW.
				// When the issue is the same object as issueList.get(0), UPDATE_LATEST_ISSUE_VIEW
				// is posted first so the tablet cover refreshes.
				store_adapter.stopProgressBar(issue.getIssueId());
				if(issueList.size() > 0) {
					if(issueList.get(0) == issue){
						myHandler.sendEmptyMessage(UPDATE_LATEST_ISSUE_VIEW);
						myHandler.sendEmptyMessage(UPDATE_VIEW);
					}
					else {
						myHandler.sendEmptyMessage(UPDATE_VIEW);
					}
				}
			}
		}
	}
	
	private void updateLatestIssueCover() {
		// Tablet only. The file is decoded only when the stored path is non-empty and contains
		// ".jpg" or ".png"; otherwise the cover is left as it is.
		if(DEFINE.IS_TABLET) {
			Issue issue = issueList.get(0);
			if(issue.getMyLargeCoverPath() != null && issue.getMyLargeCoverPath().length() > 0 &&
					(issue.getMyLargeCoverPath().contains(".jpg") || issue.getMyLargeCoverPath().contains(".png"))) {
				cover.setImageBitmap(BitmapFactory.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + issue.getMyLargeCoverPath()));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 5118370 goes to the billing handler; every other result, including the
		// viewer's, goes to DEFINE.writeViewerResult.
		if (requestCode == 5118370) {
			billingHandler.handleActivityResult(requestCode, resultCode, data);
			
		} else {
			DEFINE.writeViewerResult(requestCode, resultCode, data);
		}
	}
	
	private void requestPublishing() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(getString(R.string.request_publish_title));
		dlg.setMessage(context.getString(R.string.request_publish_body));
		
		dlg.setButton(getString(R.string.normal_cancel), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichbutton) {
				dlg.dismiss();
			}
		});

		dlg.setButton2(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichbutton) {
				// Both messages go to the same queue in this order, so the progress dialog is
				// shown before the publishing request starts.
				myHandler.sendEmptyMessage(StoreActivity.SHOW_PROGRESS);
				myHandler.sendEmptyMessage(SEND_PUBLISHING_REQUEST);
			}
		});
		dlg.show();
	}
	
	/**
	 * Called from handleMessage on the UI thread; the request runs on a worker thread and the
	 * outcome is shown back on the UI thread. On success the first issue's status becomes "OK"
	 * and is saved. On either outcome a dialog is shown and END_PROGRESS is posted last.
	 */
	private void sendPublishing() {
		new Thread() {
			public void run() {
				InputStream is = null;
				RequestSender rs = new RequestSender();
				is = rs.sendLoginRequest(XMLMaker.me().RequestPublish(issueList.get(0).getIssueId()));
				final boolean result = JSONParser.me().parsePublishResult(is);
				runOnUiThread(new Runnable() {
					public void run() {
						if(result) {
							store_adapter.notifyDataSetChanged();
							Issue issue = issueList.get(0);
							issue.setStatus("OK");
							IssueHandler.me().updateOneIssue(context, issue);
							AlertDialog dlg = new AlertDialog.Builder(StoreActivity.this).create();
							dlg.setTitle(getString(R.string.request_publish_title));
							dlg.setMessage(getString(R.string.request_publish_ok));
			
							dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichbutton) {
									dlg.dismiss();
								}
							});
							dlg.show();
						}
						else {
							AlertDialog dlg = new AlertDialog.Builder(StoreActivity.this).create();
							dlg.setTitle(getString(R.string.request_publish_title));
							dlg.setMessage(getString(R.string.request_publish_again));
			
							dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichbutton) {
									dlg.dismiss();
								}
							});
							dlg.show();
						}
						// Posted after either dialog is shown, so the progress dialog from
						// SHOW_PROGRESS closes whether the request succeeded or not.
						myHandler.sendEmptyMessage(StoreActivity.END_PROGRESS);
					}
				});
			}
		}.start();
	}
}
