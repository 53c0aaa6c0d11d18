/*
 * Runs the startup sequence: it plays an intro movie or fades in a logo, then checks the network
 * and fetches a uaid if none is stored. Next it checks the app version, may ask for a login, loads
 * the issue list into the local database, sends a launch log and finally opens StoreActivity. Each
 * step ends by posting a message code to myHandler, which was created on the UI thread, and
 * handleMessage starts the next step, moving network work onto new threads. State passes between
 * steps through static DEFINE values such as uaid and DEF_CHECK_APP.
 */
package com.jalrorel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dordalor.musicandtoys.R;
import com.dravatix.billing.N2GBillingHandler;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.library.dbmanager.LibraryDBHandler;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.messagemanager.PushServiceRegister;
import com.dravatix.library.networkmanager.NetworkStatusChecker;
import com.dravatix.library.networkmanager.RequestSender;
import com.dravatix.library.protocolmanager.JSONParser;
import com.dravatix.library.protocolmanager.XMLMaker;
import com.dravatix.library.windowmanager.StoreActivity;
import com.dravatix.sdk.N2GData;
import com.dravatix.viewer.ISubsSKU;

import java.io.InputStream;
import java.util.ArrayList;

public class LogoActivity extends Activity implements Handler.Callback
{
	static final private int GET_LARGE_COVER	= 0;
	static final private int GET_SMALL_COVER	= 1;
	static final private int GET_PREVIEW1		= 2;
	static final private int GET_PREVIEW2		= 3;
	static final private int GET_PREVIEW3		= 4;
	/**
	 * IDLE and the codes after it are message codes for handleMessage; the handled ones (1 to 8,
	 * 10 and 100) are distinct.
	 */
	static final private int IDLE				= 0;
	static final private int ERROR				= 100;
	static final private int SEND_MEDIA_LAUNCH_NOTI = 7;
	static final private int CHECK_NETWORK		= 2;
	static final private int CHECK_APP_UPDATE 	= 3;
	static final private int GET_ISSUE_LIST 	= 4;
	static final private int LOG_IN_CHECK_APP 	= 10;
	static final private int LOGO_ANIMATION 	= 1;
	static final private int SHOW_PROGRESS	 	= 5;
	static final private int END_PROGRESS	 	= 6;
	static final private int GO_NEXT_STEP 		= 8;
	/**
	 * Upper end of the issue range in getIssueList, which always asks for items 1 to 10000.
	 */
	static final private int MAX_ISSUES_FROM_SERVER	= 10000;
	
	static private int INTRO_ANIMATION = 1;
	static private int INTRO_MOVIE = 0;
	static final private int LOGO_MOVIE 	=  1;
	
	/**
	 * Last message code handled, set before dispatch; it starts at IDLE.
	 */
	private int currentStatus;
	private ImageView logoImage;
	private VideoView videoLogo;
	private Handler myHandler;
	private View loginView;
	private EditText etLoginId;
	private EditText etLoginPw;
	private TextView tvLoginWarning;
	private ImageButton ibLoginBtn;
	private ProgressDialog progressDialog;
	/**
	 * Kept as a field because the initialize callback uses it again to call restorePurchase.
	 */
	private N2GBillingHandler mBillingHandler;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // In check-app mode the media id comes from resources; otherwise DEFINE keeps its current
        // value.
        if( DEFINE.DEF_CHECK_APP ) {
        	DEFINE.DEF_MEDIA_ID = getString(R.string.DEF_MEDIA_ID);
        }
        setContentView(R.layout.logo_activity);
        myHandler = new Handler(this);
        logoImage = (ImageView)findViewById(R.id.logo_image);
        if ( getIntroType() == INTRO_MOVIE ) {
        	startLogoMovie();
        } else {
        	logoAnimation();
        }
        // The intro ends in a later callback on this same thread, so these user values, including
        // any stored uaid, are loaded before checkNetworkStatus reads them.
        DEFINE.readUserInformationValue();
        N2GData.GENDER = DEFINE.getGender();
		N2GData.AGE_RANGE = DEFINE.getAgeGroup();
        currentStatus = IDLE;
        FileManager.me().isAvailableFileSystem();
    }
    
    /**
     * Returns INTRO_MOVIE only for the exact string "movie"; any other value of DEF_LOGO_TYPE
     * gives the fade animation.
     */
    private int getIntroType() {
    	String logoType = getString(R.string.DEF_LOGO_TYPE);
    	if("movie".equals(logoType)) {
    		return INTRO_MOVIE;
    	} else {
    		return INTRO_ANIMATION;
    	}
    }
    
    /**
     * Shows the login form for check-app mode. checkLogin hides it only when a successful login
     * switches the user or the media.
     */
    private void initCheckApp(){
    	loginView = findViewById(R.id.login);
    	loginView.setVisibility(View.VISIBLE);
    	etLoginId = (EditText)findViewById(R.id.login_id);
    	etLoginPw = (EditText)findViewById(R.id.login_pw);
    	tvLoginWarning = (TextView)findViewById(R.id.login_warning);
    	ibLoginBtn = (ImageButton)findViewById(R.id.login_btn);
    	ibLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkLogin();
			}
		});
    }
    
    @Override
    public boolean handleMessage(Message msg) {
    	// Recorded for every message, including codes with no case below.
    	currentStatus = msg.what;
    	
    	switch(msg.what){
    	case LOGO_ANIMATION :
    		break;
    	case CHECK_NETWORK:
    		checkNetworkStatus();
    		break;
    	case CHECK_APP_UPDATE :
    		// This handler runs on the UI thread, so this step, the issue-list step and the
    		// launch-log step each start a new thread for their network calls.
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Push registration is attempted only while no registration id is stored, and
					// it is called before the version check on this same thread.
					if(DEFINE.getRegistartionId().length() == 0) {
						PushServiceRegister.me().registerPushService(LogoActivity.this);
					}
					checkAppUpdateStatue();
				}
			}).start();
    		break;
    	case GET_ISSUE_LIST:
    		Thread th = new Thread() {
				
				@Override
				public void run() {
					getIssueList();
				}};
				th.start();
    		break;
    	case ERROR:
    		break;
    	case SEND_MEDIA_LAUNCH_NOTI:
    		Thread th1 = new Thread() {
    			
    			@Override
    			public void run() {
    				sendMediaLaunchedLog();
    			}};
    			th1.start();
        		break;
    	case SHOW_PROGRESS:
    		showProgressDialog();
    		break;
    	case END_PROGRESS:
    		endProgressDialog();
    		break;
    	case GO_NEXT_STEP:
    		goStoreActivity();
    		break;
    	case LOG_IN_CHECK_APP:
    		initCheckApp();
    		break;
    	}
    	// Returning true marks every message as handled.
    	return true;
    }
    
    @Override
    public void onBackPressed() {
    	// Back is ignored during the intro and loading; it only closes the activity while the
    	// login form is showing.
    	if(loginView != null && loginView.getVisibility() == View.VISIBLE) {
    		super.onBackPressed();
    	}
    }
    
	private void startLogoMovie() {
		videoLogo = (VideoView)findViewById(R.id.video_logo);
		String fullscreen = getString(R.string.DEF_LOGO_FULLSCREEN);
		// When DEF_LOGO_FULLSCREEN is "false", the video view fills its parent and is centered;
		// any other value keeps the layout's own params.
		if("false".equals(fullscreen)) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoLogo.setLayoutParams(params);
		}
		videoLogo.setVisibility(View.VISIBLE);
		// The clip is the raw resource named intro, addressed through an android.resource URI
		// built from its resolved id.
		int resId = getResources().getIdentifier("intro", "raw", getPackageName());
		videoLogo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resId));
		videoLogo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		videoLogo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The end of the movie starts the same network step as the end of the fade
				// animation.
				myHandler.sendEmptyMessage(CHECK_NETWORK);
			}
		});
	}
	
    private void logoAnimation( ){
    	
    	// Fades from transparent to opaque over 1000 ms; fillAfter keeps the opaque state after
    	// the animation ends.
    	AlphaAnimation logoAnimation = new AlphaAnimation(0, 1) ;
    	logoAnimation.setDuration(1000);
    	logoAnimation.setFillAfter(true);
    	
    	logoAnimation.setAnimationListener(new Animation.AnimationListener() {
    		public void onAnimationStart(Animation animation){
    			logoImage.setVisibility(View.VISIBLE);
    			// LOGO_ANIMATION only updates currentStatus; no case acts on it.
    			myHandler.sendEmptyMessage(LOGO_ANIMATION);
    		}
    		public void onAnimationRepeat(Animation animation){
    			
    		}
    		public void onAnimationEnd(Animation animation){
    			myHandler.sendEmptyMessage(CHECK_NETWORK);
    		}
    	});
    	
    	String fullscreen = getString(R.string.DEF_LOGO_FULLSCREEN);
		if("false".equals(fullscreen)) {
			logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
    	logoImage.setVisibility(View.VISIBLE);
    	logoImage.startAnimation(logoAnimation);
    }
    
    /**
     * Chooses the next step by connectivity and stored uaid. Offline without a uaid shows a
     * non-cancelable dialog whose OK button ends the process. Offline with a uaid goes straight to
     * the update check. Online first requests a uaid on a worker thread.
     */
    private void checkNetworkStatus()
    {
    	if(!NetworkStatusChecker.me().isEnabledNetwork(getApplicationContext())){
    		if( DEFINE.uaid.length() == 0 ){
        		AlertDialog dlg = new AlertDialog.Builder(this).create();
    			dlg.setTitle(R.string.normal_information);
    			dlg.setMessage(getString(R.string.dialog_message_no_network));
    			dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					System.exit(1);
    				}
    			});
    			dlg.setCancelable(false);
    			dlg.show();
        	}else{
        		myHandler.sendEmptyMessage(CHECK_APP_UPDATE);
        	}
    	}else{
    		Thread th = new Thread(new Runnable(){
    			public void run(){
    				// sendRequestUAID blocks until its request ends, so CHECK_APP_UPDATE is posted
    				// only afterwards, whatever the result.
    				sendRequestUAID();
    				myHandler.sendEmptyMessage(CHECK_APP_UPDATE);
    			}
    		});
    		th.start();
    	}
    }
    
    /**
     * Runs on the worker thread from CHECK_APP_UPDATE, so dialogs are built here but shown through
     * runOnUiThread. Any non-null version result shows a dialog; a null result or any exception
     * skips the dialog and goes on to login or the issue list.
     */
    private void checkAppUpdateStatue(){
    	final RequestSender rs = new RequestSender();
    	try {
			InputStream input = rs.sendRequest(XMLMaker.me().RequestMediaVersionInfo());
			Bundle result = JSONParser.me().parseMediaVersionInfo(input);
			if(result!=null){
				final String mediaVersionName = result.getString("media_version_name");
				final String alertText = result.getString("alert_text");
				final String forceToUpdate = result.getString("force_to_update");
				final String marketUrl = result.getString("market_url");
				DEFINE.DEF_NEWEST_APP_VERSION_NAME = mediaVersionName;
				// Only exactly "Y" forces the update: that dialog has just an OK button, which
				// opens the store and exits.
				if(forceToUpdate.equals("Y")){
					final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					String title = this.getString(com.dravatix.billing.R.string.app_name)+" v"+mediaVersionName+" "+this.getString(R.string.released);
					dlg.setTitle(title);
					dlg.setMessage(alertText);
					dlg.setCancelable(false);
					dlg.setPositiveButton(
							getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									goToStore(LogoActivity.this, marketUrl);
									System.exit(1);
								}
							});
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dlg.show();
						}
					});
				}else{
					final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					String title = this.getString(com.dravatix.billing.R.string.app_name)+"  v"+mediaVersionName+" "+this.getString(R.string.released);
					dlg.setTitle(title);
					dlg.setMessage(alertText);
					dlg.setPositiveButton(
							getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									goToStore(LogoActivity.this, marketUrl);
									System.exit(1);
								}
							});
					// Cancel continues startup the same way as the no-result branch below.
					dlg.setNegativeButton(
							getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if ( DEFINE.DEF_CHECK_APP ) {
										myHandler.sendEmptyMessage(LOG_IN_CHECK_APP);
									} else {
										myHandler.sendEmptyMessage(GET_ISSUE_LIST);
										// GET_ISSUE_LIST is handled first and starts its thread,
										// then the progress dialog shows on the UI thread while
										// the list loads.
										myHandler.sendEmptyMessage(SHOW_PROGRESS);
									}
									dialog.dismiss();
								}
							});
					
					dlg.setCancelable(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dlg.show();
						}
					});
				}
				
			} else{
				// Without version info, the newest version is taken to be the installed one.
				DEFINE.DEF_NEWEST_APP_VERSION_NAME = DEFINE.DEF_APP_VERSION_NAME;
				if ( DEFINE.DEF_CHECK_APP ) {
					myHandler.sendEmptyMessage(LOG_IN_CHECK_APP);
				} else {
					myHandler.sendEmptyMessage(GET_ISSUE_LIST);
					myHandler.sendEmptyMessage(SHOW_PROGRESS);
				}
			}
		} catch (Exception e) {
			// A failed check goes on with startup, as when no version info comes back.
			e.printStackTrace();
			myHandler.sendEmptyMessage(DEFINE.DEF_CHECK_APP ? LOG_IN_CHECK_APP : GET_ISSUE_LIST);
			if ( !DEFINE.DEF_CHECK_APP )
				myHandler.sendEmptyMessage(SHOW_PROGRESS);
		} 
    }
    
    /**
     * A non-empty marketUrl is opened directly. When it is null or empty, the target depends on
     * DEF_MARKET_TYPE: two market types each get a URI built from a stored product id, and any
     * other type opens DEF_MAGAZINE_MARKET_URI.
     */
    public static void goToStore(Activity activity, String marketUrl) {
		if (TextUtils.isEmpty(marketUrl)) {
			if (DEFINE.DEF_MARKET_TYPE == DEFINE.MARKET_TYPE_UPLUS_MARKET) {
				Intent intent = new Intent("ozstore.external.linked");
				intent.setData(Uri.parse("ozstore://STORE/PID="
						+ DEFINE.DEF_UPLUS_PID));
				activity.startActivity(intent);
			}else if (DEFINE.DEF_MARKET_TYPE == DEFINE.MARKET_TYPE_TSTORE) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Example: a product id of P1 gives the path PRODUCT_VIEW/P1/0.
				intent.setData(Uri.parse("tstore://PRODUCT_VIEW"+ "/" + DEFINE.DEF_TSTORE_PID + "/" + "0"));
				activity.startActivity(intent);
			} else {
				Uri uri = Uri.parse(DEFINE.DEF_MAGAZINE_MARKET_URI);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			}
		} else {
			Uri uri = Uri.parse(marketUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
		}
	}
    
    
    /**
     * Downloads the issue list and merges it into the local database. SEND_MEDIA_LAUNCH_NOTI is
     * always posted from finally, so the startup chain continues even after a failed request or
     * parse.
     */
    private void getIssueList()
    {
        RequestSender rs;
        InputStream aIs = null;
        ArrayList<Issue> arIssue = null;
        LibraryDBHandler lib = null;

        // Locking on Object.class makes calls from different worker threads run one at a time.
        synchronized (Object.class) {        
            
            try {
            	aIs = null;
                arIssue = null;
                rs = new RequestSender();
				// Check-app mode uses the separate check-list request; both requests ask for
				// issues 1 to MAX_ISSUES_FROM_SERVER.
				if (DEFINE.DEF_CHECK_APP) {
					aIs = rs.sendCheckListRequest(XMLMaker.me().RequestIssueListForCheck(1,MAX_ISSUES_FROM_SERVER));
				} else {
					aIs = rs.sendRequest(XMLMaker.me().RequestIssueList(1,MAX_ISSUES_FROM_SERVER));
				}
                // A null stream or parse result leaves the database untouched, and finally still
                // runs.
                if( aIs != null ) arIssue = JSONParser.me().parseIssueList(aIs);
                if( arIssue != null ){
                	lib = LibraryDBHandler.open(this);
                	lib.updateIssuesInDB(getApplicationContext(), arIssue);
                	// The database is reopened before reading; the list read here is not kept.
                	lib = LibraryDBHandler.open(this);
                	lib.getAllIssuesFromDBbyPublishDate();                    
                }            
            }catch(Exception e ){
            	// The launch step is sent once, from finally.
            	e.printStackTrace();
            	return;
            }finally {
            	// These run on every path, with or without an update: they reset the page count to
            	// 0 and resync IssueHandler from the database.
            	IssueHandler.me().setPageCount(getApplicationContext(), 0);
                IssueHandler.me().synchronizeDBList(getApplicationContext());
                if(lib != null) lib.close();
                myHandler.sendEmptyMessage(SEND_MEDIA_LAUNCH_NOTI);
            }
        }
    }
    
    /**
     * Runs on a worker thread; END_PROGRESS is posted after the log request returns, whatever its
     * outcome.
     */
    private void sendMediaLaunchedLog(){
    	RequestSender rs = new RequestSender();
    	rs.sendLogForMediaLaunchNotification(this);
    	myHandler.sendEmptyMessage(END_PROGRESS);
    }
    
    /**
     * Waiting dialog with an empty title, kept in a field so endProgressDialog can dismiss it.
     */
    private void showProgressDialog(){
    	progressDialog = ProgressDialog.show(this, "", 
		          getString(R.string.dialog_popup_waiting), false);
    }
    
    private void endProgressDialog(){
    	// Dismisses the dialog only if it is still showing; GO_NEXT_STEP is posted either way.
    	if(progressDialog != null && progressDialog.isShowing())
    		progressDialog.dismiss();
    	
    	myHandler.sendEmptyMessage(GO_NEXT_STEP);
    }
    
    /**
     * Every path ends by starting StoreActivity and finishing this activity. With
     * DEF_HAS_PURCHASED set, billing is first initialized and past purchases are restored; a
     * failure at either stage shows a toast before moving on.
     */
    private void goStoreActivity(){
    	if(DEFINE.DEF_HAS_PURCHASED){
    		mBillingHandler = new N2GBillingHandler(this);
    		mBillingHandler.initialize(new N2GBillingHandler.OnPurchaseListener() {
				@Override
				public void onSucceed() {
					LibraryDBHandler lib = LibraryDBHandler.open(LogoActivity.this);
	            	ArrayList<Issue> arIssues = lib.getAllIssuesFromDBbyPublishDate();
	            	ArrayList<String> arrProductIds = new ArrayList<String>();
	            	// Example: issue A charged "Y", issue B charged "N" and one subscription SKU S
	            	// give the product ids of A and S.
	            	for(Issue issue:arIssues){
	            		if("Y".equals(issue.getChargedItem())){
	            			arrProductIds.add(issue.getProductId());
	            		}
	            	}
	            	for (ISubsSKU item : DEFINE.mMedia.getSubsSKUs()) {
						arrProductIds.add(item.getProductId());
					}
	            	mBillingHandler.restorePurchase(arrProductIds, new N2GBillingHandler.OnPurchaseListener() {
						@Override
						public void onSucceed() {
							Intent intent = new Intent(LogoActivity.this,StoreActivity.class);
					    	startActivity(intent);
					    	finish();
						}
						
						@Override
						public void onFailed() {
							Toast.makeText(LogoActivity.this, R.string.restore_purchase_failed, Toast.LENGTH_LONG).show();
							Intent intent = new Intent(LogoActivity.this,StoreActivity.class);
					    	startActivity(intent);
					    	finish();
						}
					});
				}
				
				@Override
				public void onFailed() {
					Toast.makeText(LogoActivity.this, R.string.restore_purchase_failed, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(LogoActivity.this,StoreActivity.class);
			    	startActivity(intent);
			    	finish();
				}
			});
    	}else{
    		Intent intent = new Intent(LogoActivity.this,StoreActivity.class);
        	startActivity(intent);
        	finish();
    	}
    }
    
    /**
     * Runs on the UI thread from the login button. An empty id or password only shows a warning;
     * otherwise the login request runs on a new thread and its result is applied back on the UI
     * thread.
     */
    private void checkLogin(){
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (imm != null && getCurrentFocus() != null) {
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	}
    	if(etLoginId.getText().toString().length() == 0){
    		tvLoginWarning.setText(getString(R.string.id_empty));
    	}else if(etLoginPw.getText().toString().length() == 0){
    		tvLoginWarning.setText(getString(R.string.pw_empty));
    	}else{
    		Thread th = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The fields are read again here, off the UI thread, after the emptiness
					// checks.
					final String id = etLoginId.getText().toString();
		    		final String pw = etLoginPw.getText().toString();
		    		
		    		final RequestSender rs = new RequestSender();
		    		InputStream input = rs.sendLoginRequest(XMLMaker.me().RequestLogin(id,pw));
		    		final Bundle result = JSONParser.me().parseLoginResult(input);
		    		runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A true result with an empty media_id still counts as a failure and
							// shows login_failure.
							if(result.getBoolean("result")){
								if(result.getString("media_id").length()!=0){
									final String media_id = result.getString("media_id");
									String viewer_type = result.getString("viewer_type");
									if(!TextUtils.isEmpty(viewer_type)){
										// Only "M" and "C" change DEF_IS_COMIC; any other or empty
										// viewer type keeps its current value.
										if("M".equals(viewer_type)){
											DEFINE.DEF_IS_COMIC = false;
										}else if("C".equals(viewer_type)){
											DEFINE.DEF_IS_COMIC = true;
										}
									}
									// A different user or media invalidates cached data. The
									// database is deleted and, if the magazine directory exists,
									// it is recreated empty with the nomedia file and the cover
									// directory before the new login is stored.
									if(!DEFINE.IsLastLoginedId(id) || !DEFINE.IsLastMediaId(media_id)){
										LibraryDBHandler dbl = LibraryDBHandler.open(LogoActivity.this);
										dbl.deleteDB();
										dbl.close();
										FileManager fm = FileManager.me();
										if(fm.isExist(DEFINE.DEF_MAGAZINE_DIRECTORY)){
											fm.deleteDirectory(DEFINE.DEF_MAGAZINE_DIRECTORY);
											fm.makeDir(DEFINE.DEF_MAGAZINE_DIRECTORY);
											fm.makeEmptyFile(DEFINE.DEF_MAGAZINE_DIRECTORY, DEFINE.DEF_NOMEDIA_FILENAME);
											fm.makeDir(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY);
										}
										DEFINE.setLoginInformation(id, pw, media_id, true);
										// The form is hidden only in this branch; a repeat login
										// with the same id and media leaves it visible while
										// loading continues.
										loginView.setVisibility(View.GONE);
									}
									myHandler.sendEmptyMessage(GET_ISSUE_LIST);
									myHandler.sendEmptyMessage(SHOW_PROGRESS);
								}else{
									tvLoginWarning.setText(getResources().getString(R.string.login_failure));
								}
								
							}else{
								tvLoginWarning.setText(result.getString("result_message"));
							}
						}
					});
				}
			});
			th.start();
    		
    	}
    }
    
    /**
     * Requests a uaid only when none is stored, then writes the user information even if no stream
     * came back. Returns false only when the request or parse throws.
     */
    private boolean sendRequestUAID( )
	{
		if( DEFINE.uaid.length() == 0 ) 
		{
			try {
				RequestSender rs = new RequestSender();
				InputStream is = null;
				if( DEFINE.DEBUG ) Log.d(DEFINE.DEF_TAG, XMLMaker.me().RequestUAID());
				is = rs.sendRequest(XMLMaker.me().RequestUAID());
				if( is != null ) DEFINE.uaid = JSONParser.me().parseRequestUAID(is);
				saveUAID();
				
			} catch (Exception e) {
				if( DEFINE.DEBUG ) Log.d(DEFINE.DEF_TAG, "StoreActivity:sendRequestUAID");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Writes DEFINE's user information through writeUserInformationValue; onCreate loads it back
	 * with readUserInformationValue.
	 */
	private void saveUAID()
	{
		DEFINE.writeUserInformationValue();
	}
}
