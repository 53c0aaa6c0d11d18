/*
 * Shows the stored issues in a list where the user can download one issue at a time, stop it,
 * delete issues and open downloaded ones in the viewer. IssueHandler reports download events to
 * downloadListener, which only posts codes to downloadHandler; that handler updates the adapter
 * row and, when the download finishes, refreshes the list and offers to open the issue. Opening
 * goes through an interstitial ad when one is loaded, then checkPatch, which either sends
 * GO_TO_VIEWER to myHandler or takes the download slot and sends START_DOWNLOAD. The static
 * downloadingIssue is that single slot, shared by all of these paths and reported by
 * isDownloadingProgressed. Lifecycle calls are forwarded to the ad handler and to analytics.
 */
package com.dravatix.library.windowmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dordalor.musicandtoys.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravatix.library.DEFINE;
import com.dravatix.library.ad.N2GAdHandler;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.networkmanager.PatchDownload;
import com.dravatix.library.networkmanager.RequestSender;
import com.dravatix.library.windowmanager.adapter.StorageAdapter;
import com.dravatix.viewer.Viewer;

import java.util.ArrayList;

public class StorageActivity extends Activity implements OnClickListener {

	/**
	 * Row states handed to StorageAdapter, and also the message codes downloadHandler switches on.
	 * The stopped state is 0, which is also the status getIssueList gives any issue without valid
	 * content.
	 */
	public static final int STORAGE_ITEM_VIEW_DOWNLOAD_START = 1;
	public static final int STORAGE_ITEM_DOWNLOADING = 2;
	public static final int STORAGE_ITEM_INSTALLING = 3;
	public static final int STORAGE_ITEM_VIEW_READY = 4;
	public static final int STORAGE_ITEM_DOWNLOADING_STOPPED = 0;
	public static final int STORAGE_ITEM_ERROR = 5;
	public static final int STORAGE_ITEM_IDLE = 6;

	private static final int STORAGE_DOWNLOAD_COUNT = 1;

	/**
	 * Chosen by comparing display width with height: wider than tall gives 6 columns, otherwise 4.
	 */
	public static final int NUM_OF_COLUMN_PORTRAIT = 4;
	public static final int NUM_OF_COLUMN_LANDSCAPE = 6;



	/**
	 * The one download slot; null means no download is running. Because it is static it outlives
	 * this instance. It is set from the launch intent, a download click or a patch request, and
	 * cleared on stop, fail, finish or when downloadContent refuses.
	 */
	private static Issue downloadingIssue = null;
	/**
	 * Last issue passed to gotoViewer; the cancel button of the unsupported-viewer dialog opens it
	 * from here.
	 */
	static Issue viewerIssue;

	private ListView list = null;
	private ProgressDialog pDialog = null;
	private boolean bDownloadProgress = false;
	/**
	 * Whether the adapter shows delete controls; the edit button toggles it and a confirmed delete
	 * resets it to false.
	 */
	private boolean bDeleteButtonShow = false;

	/**
	 * Parallel to issueStatus: issueStatus.get(k) is the row state of issueList.get(k), and
	 * getIssueList rebuilds both together.
	 */
	private ArrayList<Issue> issueList = null;
	private ArrayList<Integer> issueStatus = null;
	private StorageAdapter storageAdapter = null;

	private ImageButton storeBT;
	private ImageButton editBT;
	private ImageButton informationBT;

	private Context context;

	/**
	 * Issue waiting for the interstitial to close; onAdClosed passes it on to checkPatch.
	 */
	private Issue mIssue; 
	private int closing_ad_flag;

	private View adView;

	public static final int GO_TO_VIEWER = 10;
	public static final int START_DOWNLOAD = 11;

	Tracker mTracker;

	private InterstitialAd mInterstitialAd;
	private AdView mAdView;
	AdRequest.Builder builder;

	/**
	 * Each callback only posts a code to downloadHandler, so the adapter is touched on that
	 * handler's thread. The handler is created during activity construction, so that is the main
	 * thread.
	 */
	private IssueHandler.OnDownloadListener downloadListener = new IssueHandler.OnDownloadListener() {
		@Override
		public void onFinish() {
			if (DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "onFinish()");
			downloadHandler.sendEmptyMessage(STORAGE_ITEM_VIEW_READY);
		}

		@Override
		public void onFail() {
			if (DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "onFail()");
			// A failure and a stop end the same way: the row shows stopped and the slot is freed.
			downloadHandler.sendEmptyMessage(STORAGE_ITEM_DOWNLOADING_STOPPED);
		}

		@Override
		public void onStop() {
			if (DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "onStop()");
			downloadHandler.sendEmptyMessage(STORAGE_ITEM_DOWNLOADING_STOPPED);
		}

		@Override
		public void onDownloadDone() {
			// Posts nothing; the row only changes through onInstall and onFinish.
			if (DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "onDownloadDone()");
		}

		@Override
		public void onDownloadProgress(long progress) {
			// The long progress is cut to int and boxed as msg.obj, where downloadHandler casts it
			// back to Integer.
			Message m = Message.obtain(downloadHandler, STORAGE_ITEM_DOWNLOADING, new Integer((int) progress));
			downloadHandler.sendMessage(m);
		}

		@Override
		public void onInstall() {
			if (DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "onInstall()");
			downloadHandler.sendEmptyMessage(STORAGE_ITEM_INSTALLING);
		}
	};

	/**
	 * START_DOWNLOAD reads the static slot, not msg.obj, so the sender must set downloadingIssue
	 * first. GO_TO_VIEWER takes its issue from msg.obj.
	 */
	public Handler myHandler = new Handler(){
		public void handleMessage(Message msg){

			Issue issue = (Issue)msg.obj;

			switch(msg.what) {
			case START_DOWNLOAD:
				IssueHandler.me().setOnContentReceiveListener(downloadListener);
				// A false return is handled like a refused download: the slot is released so
				// another can start, and the overflow dialog is shown.
				if(!IssueHandler.me().downloadContent(context, downloadingIssue))
				{
					downloadingIssue = null;
					showDownloadOverflow();
				}			
				break;
			case GO_TO_VIEWER:
				gotoViewer(issue);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * msg.obj is only set for STORAGE_ITEM_DOWNLOADING; for the other codes progress is null and
	 * unused. Each case keys the row update by the slot's issue id.
	 */
	public Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {

			Integer progress = (Integer) msg.obj;

			switch(msg.what) {
		
			case STORAGE_ITEM_DOWNLOADING_STOPPED:
				storageAdapter.updateView(downloadingIssue.getIssueId(), STORAGE_ITEM_DOWNLOADING_STOPPED, 0);
				downloadingIssue = null;
				break;
			case STORAGE_ITEM_DOWNLOADING:
				storageAdapter.updateView(downloadingIssue.getIssueId(), STORAGE_ITEM_DOWNLOADING, progress);
				break;
			case STORAGE_ITEM_INSTALLING:
				storageAdapter.updateView(downloadingIssue.getIssueId(), STORAGE_ITEM_INSTALLING, 0);
				break;
			case STORAGE_ITEM_VIEW_READY:
				// The list is refreshed before the row update so the adapter sees the new content
				// path. StorageViewReady still reads downloadingIssue, so the slot is cleared only
				// after it.
				updateIssueInformation();
				storageAdapter.updateView(downloadingIssue.getIssueId(), STORAGE_ITEM_VIEW_READY, 0);
				StorageViewReady();
				downloadingIssue = null;
				break;
			default:
				break;
			}
		}
	};

	//다운로드 버튼 클릭시	
	private OnClickListener mDownloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row view's tag carries the Issue the button belongs to.
			Issue issue = (Issue) v.getTag();
			IssueHandler.me().setOnContentReceiveListener(downloadListener);	
			// Only one download at a time: a click while the slot is taken shows the overflow
			// dialog instead.
			if(downloadingIssue != null) {
				showDownloadOverflow();
			} else {
				downloadingIssue = issue;
				myHandler.sendEmptyMessage(START_DOWNLOAD);
			}
		}
	};

	//다운로드 된 매거진 보여주기 버튼 클릭시
	private OnClickListener mViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Issue issue = (Issue) v.getTag();
			// Re-reads the downloaded issues and matches by id, so the ad and viewer get the
			// current Issue rather than the tag's object. This replaces issueList but leaves
			// issueStatus as it was.
			issueList = IssueHandler.me().getDbListWithDownloadedIssues();
			for(Issue i:issueList) {
				if(i.getIssueId().equals(issue.getIssueId())) {
					showInterstitialAd(i);
					break;
				}
			}
		}
	};

	// 스탑버튼 클릭시
	private OnClickListener mStopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The stop request is only made when the tagged row is the issue in the download slot.
			Issue issue = (Issue) v.getTag();
			if(issue.getIssueId().equals(downloadingIssue.getIssueId()))
				IssueHandler.me().setDownloadStop(true);
		}
	};

	private OnClickListener mDeleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Issue issue = (Issue) v.getTag();
			deleteMagazine(issue);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);      
		setContentView(R.layout.storage_activity);
		Log.w("devlog", "StorageActivity gogogo!!");
	/******************************************************	AD_MOB  **************************************************/

		FrameLayout layout = (FrameLayout)findViewById(R.id.ad);
		// Two banners are used: one built by N2GAdHandler inside R.id.ad, and an AdMob view in
		// poweradView.
		adView = N2GAdHandler.getInstance().getBannerAdView(this, layout);

		mAdView = (AdView)findViewById(R.id.poweradView);

		builder = new AdRequest.Builder();
	
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id_interstitial));
		// When the interstitial closes, it loads a new one for the next open if needed, then
		// continues to the patch check with the issue stored by showInterstitialAd.
		AdListener mAdListener = new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if (!mInterstitialAd.isLoaded())
					mInterstitialAd.loadAd(builder.build());
				checkPatch(mIssue);
			}
		};
		mInterstitialAd.setAdListener(mAdListener);
	
		// The banner and the interstitial are loaded from the same builder.
		mAdView.loadAd(builder.build());
		mInterstitialAd.loadAd(builder.build());

		GoogleAnalytics.getInstance(StorageActivity.this).newTracker(getString(R.string.ga_trackingId));

		if(mTracker == null) {
			mTracker = ((DEFINE)getApplication()).getTracker(DEFINE.TrackerName.APP_TRACKER);
			mTracker.setScreenName(this.getClass().getSimpleName());
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		}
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
	@Override
	public void onResume() {

		// Reloads the list and statuses each time the screen returns, e.g. after the viewer or a
		// delete made elsewhere.
		getIssueList();
		// The adapter is rebuilt when none exists or the list is empty; otherwise it takes the new
		// list and the column count is adjusted to the current orientation.
		if(storageAdapter == null || issueList.size() == 0) {
			if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight())
				storageAdapter = new StorageAdapter(getApplicationContext(), mDownloadClickListener, mStopClickListener,
						mDeleteClickListener, mViewClickListener, issueList, issueStatus, NUM_OF_COLUMN_LANDSCAPE);
			else
				storageAdapter = new StorageAdapter(getApplicationContext(), mDownloadClickListener, mStopClickListener,
						mDeleteClickListener, mViewClickListener, issueList, issueStatus, NUM_OF_COLUMN_PORTRAIT);
			list.setAdapter(storageAdapter);
		} else {
			storageAdapter.refreshIssueList(issueList);
			storageAdapter.notifyDataSetChanged();
			if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight())
				storageAdapter.setColumnCount(NUM_OF_COLUMN_LANDSCAPE);
			else
				storageAdapter.setColumnCount(NUM_OF_COLUMN_PORTRAIT);
		}

		N2GAdHandler.getInstance().onResume();
		super.onResume();
	}

	 @Override
     protected void onDestroy() {
     N2GAdHandler.getInstance().onDestroy();
     super.onDestroy();
      }
	 @Override
	 protected void onPause() {
		 N2GAdHandler.getInstance().onPause();
		 super.onPause();
	 }

	/**
	 * Binds the header buttons and the list, and builds the first adapter. When the launch intent
	 * carries "download_issue", that download starts here straight away, with the same refusal
	 * handling as START_DOWNLOAD.
	 */
	private void initView() {
		context = getApplicationContext();

		DEFINE.initTitleLayout(getWindow(), DEFINE.MODE_STORAGE);
 
		// With no extra this is null, which leaves the slot empty.
		downloadingIssue = (Issue) getIntent().getParcelableExtra("download_issue");

		storeBT = (ImageButton) findViewById(R.id.btn_first_left);
		storeBT.setOnClickListener(this);
		editBT = (ImageButton) findViewById(R.id.btn_second_right);
		editBT.setOnClickListener(this);		
		informationBT = (ImageButton) findViewById(R.id.btn_first_right);
		informationBT.setOnClickListener(this);
		
		list = (ListView) findViewById(R.id.storage_list);
		// A hint of 0 makes the list's scrolling cache color transparent.
		list.setCacheColorHint(0);

		getIssueList();

		if (storageAdapter == null){	
			if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight())
				storageAdapter = new StorageAdapter(getApplicationContext(), mDownloadClickListener, mStopClickListener,
						mDeleteClickListener, mViewClickListener, issueList, issueStatus, NUM_OF_COLUMN_LANDSCAPE);
			else
				storageAdapter = new StorageAdapter(getApplicationContext(), mDownloadClickListener, mStopClickListener,
						mDeleteClickListener, mViewClickListener, issueList, issueStatus, NUM_OF_COLUMN_PORTRAIT);
			if(downloadingIssue != null) {
				IssueHandler.me().setOnContentReceiveListener(downloadListener);
				if(!IssueHandler.me().downloadContent(context, downloadingIssue)) {
					downloadingIssue = null;
					showDownloadOverflow();
				}			
			}
		}		
		list.setCacheColorHint(0);
		list.setAdapter(storageAdapter);
		list.setDivider(null);
	}

	/**
	 * Not cancelable; only the checkPatch callbacks close it.
	 */
	private void showProgressDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.dialog_popup_waiting));
		pDialog.setCancelable(false);
		pDialog.show();
	}

	private void closeProgressDialog() {
		// Checked so closing is harmless when no dialog was made or it is already gone.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Rebuilds issueList and issueStatus from IssueHandler, then gives the new list to the adapter
	 * if one exists.
	 */
	private void updateIssueInformation() {
		getIssueList();
		if(storageAdapter != null) {
			storageAdapter.refreshIssueList(issueList);
			storageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on a finished download: sends a download log on a background thread, marks the issue's
	 * row ready, and asks whether to open it now.
	 */
	private void StorageViewReady() {
		// Copied into a final local because the shared field is cleared before the log thread
		// runs and before the dialog button can be pressed.
		final Issue downloadedIssue = downloadingIssue;

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				RequestSender rs = new RequestSender();
				rs.sendLogForDownloadNotification(context, downloadedIssue.getIssueId());
			}
		});
		th.start();

		// Every entry with the downloaded id gets VIEW_READY at the index indexOf finds for it.
		for(Issue i:issueList) {
			if(i.getIssueId().equals(downloadingIssue.getIssueId()))
				issueStatus.set(issueList.indexOf(i), STORAGE_ITEM_VIEW_READY);
		}

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(context.getString(R.string.download_finished_title));
		dlg.setMessage(downloadedIssue.getIssueName()+context.getString(R.string.download_finished));

		dlg.setButton(getString(R.string.normal_cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dlg.dismiss();
			}
		});

		// The OK button opens the viewer with the local copy, since the slot is empty by the time
		// it is pressed.
		dlg.setButton2(getString(R.string.normal_ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				gotoViewer(downloadedIssue);
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private void showDownloadOverflow() {

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(context.getString(R.string.normal_information));
		dlg.setMessage(context.getString(R.string.total_download_count_overed));

		dlg.setButton(getString(R.string.normal_ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Shows a waiting dialog while PatchDownload checks the issue. Each of the three callbacks
	 * closes it: finished or not needed sends GO_TO_VIEWER, and a needed patch starts a download
	 * instead.
	 */
	private void checkPatch(final Issue issue) {

		final Issue updateIssue = issue;

		showProgressDialog();
		PatchDownload pd = new PatchDownload(this, issue);
		PatchDownload.OnFinishUpdateCb callback = new PatchDownload.OnFinishUpdateCb() {

			@Override
			public void onFinishUpdate(boolean bSuccess, String versionName, final String major, final String minor) 
			{
				// The viewer is opened whatever bSuccess says.
				closeProgressDialog();

				// Sent through myHandler so gotoViewer runs on that handler's thread rather than
				// the callback's.
				Message m = Message.obtain(myHandler, GO_TO_VIEWER, updateIssue);
				myHandler.sendMessage(m);
			}
		};

		PatchDownload.OnNeedToDownloadPatchCb downloadcallback = new PatchDownload.OnNeedToDownloadPatchCb() {		

			@Override
			public void onNeedToDownloadPatch(Issue issue, String downloadUrl) {

				closeProgressDialog();
				// Takes the shared download slot for the issue being patched, and starts its
				// download as the download button does.
				downloadingIssue = updateIssue;
				
				myHandler.sendEmptyMessage(START_DOWNLOAD);

			}
		};

		PatchDownload.OnDoNotUpdateCb donotUpdatecallback = new PatchDownload.OnDoNotUpdateCb() {

			@Override
			public void onDoNotNeedUpdate(Issue issue) {

				closeProgressDialog();

				Message m = Message.obtain(myHandler, GO_TO_VIEWER, updateIssue);
				myHandler.sendMessage(m);

			}
		};

		pd.setOnFinishUpdateCb(callback);
		pd.setOnNeedToDownloadPatchCb(downloadcallback);
		pd.setOnDoNotNeedUpdateCb(donotUpdatecallback);
		pd.startUpdate();
	}

	/**
	 * Removes the listener and requests a stop before leaving, so download callbacks no longer
	 * reach this screen's handlers.
	 */
	@Override
	public void finish() {
		IssueHandler.me().setOnContentReceiveListener(null);
		IssueHandler.me().setDownloadStop(true);
		super.finish();
	}

	/**
	 * True while a download holds the slot; static, so it can be asked without an instance.
	 */
	public static boolean isDownloadingProgressed() {
		return downloadingIssue != null;
	}

	/**
	 * The issue is stored only when the ad is shown, because then checkPatch waits for onAdClosed.
	 * Without a loaded ad the patch check starts at once.
	 */
	private void showInterstitialAd(Issue issue)
	{
        if (mInterstitialAd.isLoaded()) {
			mIssue = issue;
			mInterstitialAd.show();
		}
        else {
			checkPatch(issue);
        }
	}

	/**
	 * Dispatches the header buttons by view id: store closes this screen, edit toggles delete
	 * mode, and information opens InformationActivity.
	 */
	@Override
	public void onClick(View v) {

		if(v.getId() == storeBT.getId()) {
			finish();
		}
		else if(v.getId() == editBT.getId()) {
			// Delete mode is blocked while a download runs; the user gets a notice instead.
			if(downloadingIssue != null) {
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setTitle(context.getString(R.string.download_ongoing));
				dlg.setMessage(context.getString(R.string.download_ongoing_body));

				dlg.setButton(getString(R.string.normal_ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dlg.dismiss();
					}
				});
				dlg.show();
			} else {
				// Flips delete mode; the button's selected state and the adapter follow the flag.
				if(!bDeleteButtonShow)
					bDeleteButtonShow = true;
				else
					bDeleteButtonShow = false;
				editBT.setSelected(bDeleteButtonShow);
				storageAdapter.setDeleteState(bDeleteButtonShow);
				storageAdapter.notifyDataSetChanged();			
			}

		}

		else if(v.getId() == informationBT.getId()) {
			Intent intent = new Intent(StorageActivity.this, InformationActivity.class);
			startActivity(intent);
			// The information screen comes in with R.anim.up, and this screen has no exit
			// animation.
			overridePendingTransition(R.anim.up, 0);
		}
	}

	/**
	 * Builds a new adapter with the same lists and listeners and sets the column count from the
	 * new width and height. It also resets delete mode, because setDeleteState is not called here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight())
			storageAdapter = new StorageAdapter(getApplicationContext(), mDownloadClickListener, mStopClickListener,
					mDeleteClickListener, mViewClickListener, issueList, issueStatus, NUM_OF_COLUMN_LANDSCAPE);
		else
			storageAdapter = new StorageAdapter(getApplicationContext(), mDownloadClickListener, mStopClickListener,
					mDeleteClickListener, mViewClickListener, issueList, issueStatus, NUM_OF_COLUMN_PORTRAIT);
		list.setAdapter(storageAdapter);
	}

	/**
	 * Asks for confirmation. On OK it deletes the issue, reloads the list and leaves delete mode;
	 * cancel only closes the dialog.
	 */
	private void deleteMagazine(final Issue deleteissue) {
		final Issue issue = deleteissue;

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle("\""+issue.getIssueName()+"\" "+context.getString(R.string.delete));
		dlg.setMessage(deleteissue.getIssueName()+context.getString(R.string.delete_warning));

		dlg.setButton(getString(R.string.normal_cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dlg.dismiss();
			}
		});

		dlg.setButton2(getString(R.string.normal_ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				IssueHandler.me().deleteIssue(context, issue);
				getIssueList();
				bDeleteButtonShow = false;
				editBT.setSelected(bDeleteButtonShow);
				storageAdapter.setDeleteState(bDeleteButtonShow);					
				storageAdapter.refreshIssueList(issueList);
				// Invalidated rather than changed, so the list drops its current rows after the
				// delete.
				storageAdapter.notifyDataSetInvalidated();

			}
		});
		dlg.show();
	}

	/**
	 * Syncs IssueHandler's database list first, then derives one status per issue. For example, an
	 * issue with a valid content path gets VIEW_READY (4). One without a valid path whose id
	 * matches the slot gets DOWNLOADING (2). Any other gets DOWNLOADING_STOPPED (0).
	 */
	private void getIssueList() {

		IssueHandler.me().synchronizeDBList(getApplicationContext());
		// A copy: the download thread refills the handler's list before the screen hears of it.
		issueList = new ArrayList<>(IssueHandler.me().getDbListWithDownloadedIssues());
		// The status list is created once and then cleared and refilled in place, not replaced.
		if(issueStatus == null)
			issueStatus = new ArrayList<>();
		else
			issueStatus.clear();

		for(Issue issue : issueList) {
			if(FileManager.isValidIssuePath(issue.getMyContentPath()))
				issueStatus.add(STORAGE_ITEM_VIEW_READY);
			else {
				if((downloadingIssue != null) && (issue.getIssueId().equals(downloadingIssue.getIssueId())))
					issueStatus.add(STORAGE_ITEM_DOWNLOADING);
				else
					issueStatus.add(STORAGE_ITEM_DOWNLOADING_STOPPED);
			}
		}
	}

	/**
	 * Linear search by issue id; returns null when no issue matches.
	 */
	private Issue getIssueFromList(String issueID) {
		for(Issue issue : issueList) {
			if(issue.getIssueId().equals(issueID)) {
				return issue;
			}
		}
		return null;
	}


	/**
	 * Opens the issue in the viewer when the viewer version meets the issue's required version.
	 * Otherwise it shows a dialog offering the market page or opening the viewer anyway.
	 */
	private void gotoViewer(final Issue myIssue) {
		viewerIssue = myIssue;
		// VIEWER_VERSION is split at its first dot, e.g. "3.12" gives major "3" and minor "12". It
		// must contain a dot, because with none indexOf returns -1 and substring(0, -1) throws.
		String viewer_major_version = Viewer.VIEWER_VERSION.substring(0, Viewer.VIEWER_VERSION.indexOf("."));
		String viewer_minor_version = Viewer.VIEWER_VERSION.substring(Viewer.VIEWER_VERSION.indexOf(".") + 1, Viewer.VIEWER_VERSION.length());	
		// The minor counts only when the majors match, so a viewer 2.0 opens an issue that needs
		// 1.5. Both required values must parse as integers or valueOf throws.
		if((Integer.valueOf(viewer_major_version) > Integer.valueOf(myIssue.getRequiredViewerMajorVersion())) ||
				Integer.valueOf(viewer_major_version).equals(Integer.valueOf(myIssue.getRequiredViewerMajorVersion())) &&
				(Integer.valueOf(viewer_minor_version) >= Integer.valueOf(myIssue.getRequiredViewerMinorVersion()))) {							
			// The viewer runs for a result, which comes back through onActivityResult.
			DEFINE.startViewerForResult(StorageActivity.this, myIssue);
		} else {
			AlertDialog dlg = new AlertDialog.Builder(StorageActivity.this).create();
			dlg.setTitle(getString(R.string.normal_information));
			dlg.setMessage(getString(R.string.not_support_viewer));
			// The cancel-labelled button still opens the viewer with viewerIssue, despite the
			// version check.
			dlg.setButton(getString(R.string.normal_cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				
					DEFINE.startViewerForResult(StorageActivity.this, viewerIssue);
				}
			});
			dlg.setButton2(getString(R.string.normal_ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Opens the market URI, then ends the whole process with System.exit(0), not
					// just this activity.
					Uri uri = Uri.parse(DEFINE.DEF_MAGAZINE_MARKET_URI);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					System.exit(0);
				}
			});
			dlg.show();
		}
	}

	/**
	 * Hands the viewer's result to DEFINE.writeViewerResult with the request and result codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DEFINE.writeViewerResult(requestCode, resultCode, data);
	}
}
