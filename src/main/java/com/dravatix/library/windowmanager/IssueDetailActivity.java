/*
 * Shows the detail screen for the Issue passed in the launching intent: titles, description,
 * cover, up to three preview images, a badge and one action button that means purchase, open or
 * download. Missing previews are fetched on worker threads started from handleMessage, and each
 * fetch posts UPDATE_CONTEXT back through the same Handler to refresh the views and the stored
 * issue. A button press either starts a purchase or shows an interstitial ad if one is loaded,
 * then runs the patch check that leads to gotoViewer, or opens the content URL in gotoDownload.
 * closing_ad_flag and mIssue carry the pending action from showInterstitialAd to the ad listener's
 * onAdClosed.
 */
package com.dravatix.library.windowmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravatix.billing.N2GBillingHandler;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.networkmanager.NetworkStatusChecker;
import com.dravatix.library.networkmanager.PatchDownload;
import com.dravatix.library.networkmanager.RequestSender;
import com.dravatix.viewer.Viewer;

import java.io.InputStream;
import java.util.ArrayList;

public class IssueDetailActivity extends Activity implements View.OnClickListener,
		Handler.Callback {

	/**
	 * The three preview request codes serve two roles: they are Handler message codes and the
	 * selector passed to getIssueContexts.
	 */
	private static final int GET_CONTEXT1_IMAGE = 1;
	private static final int GET_CONTEXT2_IMAGE = 2;
	private static final int GET_CONTEXT3_IMAGE = 3;
	/**
	 * GO_TO_VIEWER and GO_TO_DOWNLOAD are both message codes and closing_ad_flag values, where 0
	 * means no pending action. These values must all stay distinct.
	 */
	private static final int UPDATE_CONTEXT = 4;
	private static final int GO_TO_VIEWER = 5;

	private static final int ERROR_SMALL_FILESYSTEM = 100;

	private static final int GO_TO_DOWNLOAD = 13;
	/**
	 * Set to true once updateContextImages has written the refreshed preview paths to the issue
	 * store.
	 */
	boolean bUpdated = false;
	private Context context;

	private TextView big_title;
	private TextView title;
	private TextView descriptions;

	private ImageView cover;
	private ImageView context1;
	private ImageView context2;
	private ImageView context3;
	private ImageView newTag;
	private ImageButton downloadBT;

	private Handler myHandler;
	private Issue myIssue;

	private ImageButton finishBT;
	private ProgressDialog pDialog = null;

	private InterstitialAd mInterstitialAd;
	AdRequest.Builder builder;

	Tracker mTracker;

	private N2GBillingHandler billingHandler;

	/**
	 * Runs on the thread that created myHandler in initView, which is the UI thread. Preview
	 * downloads are moved onto new threads so network I/O stays off that thread, and
	 * UPDATE_CONTEXT brings their results back to it so views can be touched.
	 */
	@Override
	public boolean handleMessage(Message m) {

		switch (m.what) {
		case UPDATE_CONTEXT:
			updateContextImages();
			break;

		case GET_CONTEXT1_IMAGE:
			new Thread() {
				public void run() {
					getIssueContexts(GET_CONTEXT1_IMAGE);
				}
			}.start();
			break;

		case GET_CONTEXT2_IMAGE:
			new Thread() {
				public void run() {
					getIssueContexts(GET_CONTEXT2_IMAGE);
				}
			}.start();
			break;

		case GET_CONTEXT3_IMAGE:
			new Thread() {
				public void run() {
					getIssueContexts(GET_CONTEXT3_IMAGE);
				}
			}.start();
			break;

		case ERROR_SMALL_FILESYSTEM:
			showFileSystemError();
			break;

		case GO_TO_VIEWER:
			gotoViewer();
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w("redpsj", "IssueDetailActivity gogogo!!");
		// The layout choice also decides which button id initView uses for the finish button.
		setContentView(DEFINE.IS_TABLET ? R.layout.issue_detail_activity_tablet
				: R.layout.issue_detail_activity_phone);


		// One builder serves both the first ad load and the reload after each close.
		builder = new AdRequest.Builder();

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id_interstitial));

		AdListener mAdListener = new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Reloads after a close so a later button press can show another ad. The pending
				// action then runs, and the flag is reset first so it fires only once per shown
				// ad.
				if (!mInterstitialAd.isLoaded())
					mInterstitialAd.loadAd(builder.build());
				switch (closing_ad_flag) {
				case GO_TO_VIEWER:
					closing_ad_flag = 0;
					checkPatch(mIssue);
					break;

				case GO_TO_DOWNLOAD:
					closing_ad_flag = 0;
					gotoDownload();
					break;

				default:
					break;
				}

			}
		};
		mInterstitialAd.setAdListener(mAdListener);

		// Starts loading now so an ad may be ready by the time the user taps the action button.
		mInterstitialAd.loadAd(builder.build());

		// Get tracker.
		if (mTracker == null) {
			mTracker = ((DEFINE) getApplication())
					.getTracker(DEFINE.TrackerName.APP_TRACKER);

			mTracker.setScreenName(this.getClass().getSimpleName());
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		}

		billingHandler = new N2GBillingHandler(getApplicationContext());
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

	// UI 초기화
	private void initView() {
		DEFINE.initTitleLayout(getWindow(), DEFINE.MODE_DETAIL);

		// The Handler must exist before the preview checks below, because they may send
		// GET_CONTEXT messages to it.
		myHandler = new Handler(this);
		context = getApplicationContext();

		// inflater 할때 버튼의 id값이 틀리다.
		if (DEFINE.IS_TABLET)
			finishBT = (ImageButton) findViewById(R.id.btn_first_right);
		else
			finishBT = (ImageButton) findViewById(R.id.btn_first_left);

		finishBT.setOnClickListener(this);

		context1 = (ImageView) findViewById(R.id.context1);
		context2 = (ImageView) findViewById(R.id.context2);
		context3 = (ImageView) findViewById(R.id.context3);

		cover = (ImageView) findViewById(R.id.iv_detail_cover);
		title = (TextView) findViewById(R.id.txt_title);
		descriptions = (TextView) findViewById(R.id.tv_detail_content);
		newTag = (ImageView) findViewById(R.id.iv_detail_clip);
		downloadBT = (ImageButton) findViewById(R.id.ib_detail_download);
		findViewById(R.id.progress_detail_cover).setVisibility(View.GONE);

		downloadBT.setOnClickListener(this);
		title.setSelected(true);
		descriptions.setTypeface(DEFINE.nanum_face);

		// 큰 타이틀
		big_title = (TextView) findViewById(R.id.tv_detail_title);
		big_title.setTypeface(DEFINE.nanum_bold_face);

		myIssue = (Issue) getIntent().getParcelableExtra("issue");

		// With no issue in the intent, the screen keeps its layout defaults.
		if (myIssue != null) {
			// 미리보기 들
			if (FileManager.isEqualCoverPath(myIssue.getPreviewUrl1(),
					myIssue.getMyPreviewPath1())) {
				context1.setVisibility(View.VISIBLE);
				context1.setImageBitmap(BitmapFactory
						.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
								+ myIssue.getMyPreviewPath1()));
			} else
				myHandler.sendEmptyMessage(GET_CONTEXT1_IMAGE);

			if (FileManager.isEqualCoverPath(myIssue.getPreviewUrl2(),
					myIssue.getMyPreviewPath2())) {
				context2.setVisibility(View.VISIBLE);
				context2.setImageBitmap(BitmapFactory
						.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
								+ myIssue.getMyPreviewPath2()));
			} else
				myHandler.sendEmptyMessage(GET_CONTEXT2_IMAGE);

			if (FileManager.isEqualCoverPath(myIssue.getPreviewUrl3(),
					myIssue.getMyPreviewPath3())) {
				context3.setVisibility(View.VISIBLE);
				context3.setImageBitmap(BitmapFactory
						.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
								+ myIssue.getMyPreviewPath3()));
			} else
				myHandler.sendEmptyMessage(GET_CONTEXT3_IMAGE);

			// cover art
			if (FileManager.isEqualCoverPath(myIssue.getLargeCoverUrl(),
					myIssue.getMyLargeCoverPath())) {
				cover.setImageBitmap(BitmapFactory
						.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
								+ myIssue.getMyLargeCoverPath()));
			}

			title.setText(myIssue.getIssueName());
			big_title.setText(myIssue.getIssueName());
			descriptions.setText(myIssue.getIssueDesc());

			// download button: purchase, show or download
			if ("Y".equals(myIssue.getChargedItem())
					&& !billingHandler.isIssuePurchased(myIssue)
					&& !billingHandler.hasMediaSubscription(DEFINE.mMedia)) {
				downloadBT
						.setImageResource(R.drawable.button_contents_txt_purchased);
				downloadBT
						.setBackgroundResource(R.drawable.button_normal_black_round);
			}else{
				if(FileManager.isValidIssuePath(myIssue.getMyContentPath())){
					downloadBT.setBackgroundResource(R.drawable.button_normal_blue_round);
					downloadBT.setImageResource(R.drawable.button_contents_txt_showme);
				}else{
					downloadBT
					.setBackgroundResource(R.drawable.button_normal_black_round);
					downloadBT.setImageResource(R.drawable.button_contents_txt_download);
				}
			}

			// new tag image
			ArrayList<Issue> list = IssueHandler.me().getDbList();

			if (list.get(0).getIssueId().equals(myIssue.getIssueId())
					&& myIssue.getEventBadge().contains("Y")) {
				newTag.setBackgroundResource(R.drawable.main_newbooks_tag_new_event);
			} else if (list.get(0).getIssueId().equals(myIssue.getIssueId()))
				newTag.setBackgroundResource(R.drawable.main_newbooks_tag_new);
			else {
				if (myIssue.getEventBadge().contains("Y")) {
					newTag.setBackgroundResource(R.drawable.main_newbooks_tag_event);
				} else {
					newTag.setVisibility(View.GONE);
				}
			}
		}

	}

	public void onClick(View v) {

		if (v.getId() == finishBT.getId()) {
			this.finish();
		} else if (v.getId() == downloadBT.getId()) {

			// Same purchase test as in initView. A successful purchase only restyles the button,
			// so the user must tap again to open or download.
			if ("Y".equals(myIssue.getChargedItem())
					&& !billingHandler.isIssuePurchased(myIssue)
					&& !billingHandler.hasMediaSubscription(DEFINE.mMedia)) {
				billingHandler.requestIssuePurchase(this, myIssue,
						new N2GBillingHandler.OnPurchaseListener() {

							@Override
							public void onSucceed() {
								// Checks ownership again after the purchase callback and picks the
								// open or download look from whether the content is already on
								// disk.
								if (billingHandler.isIssuePurchased(myIssue)
										|| billingHandler
												.hasMediaSubscription(DEFINE.mMedia)) {
									if(FileManager.isValidIssuePath(myIssue.getMyContentPath())){
										downloadBT.setBackgroundResource(R.drawable.button_normal_blue_round);
										downloadBT.setImageResource(R.drawable.button_contents_txt_showme);
									}else{
										downloadBT.setBackgroundResource(R.drawable.button_normal_black_round);
										downloadBT.setImageResource(R.drawable.button_contents_txt_download);
									}
								}
							}

							@Override
							public void onFailed() {
							}

						});
			} else {

				// Content already on disk goes through the patch check to the viewer, and anything
				// else goes to download. An ad may come first in either case.
				if (FileManager.isValidIssuePath(myIssue.getMyContentPath()))
					showInterstitialAd(GO_TO_VIEWER, myIssue);
				else{
					showInterstitialAd(GO_TO_DOWNLOAD, myIssue);
				}

			}
		}
	}

	/**
	 * Runs on a worker thread. It takes the file name after the last "/" of the server URL and of
	 * the local path: a URL ending in /img/p1.jpg yields p1.jpg, and a value with no slash is kept
	 * whole because lastIndexOf returns -1 and -1 + 1 is 0. A null value becomes "".
	 */
	private void getIssueContexts(int request) {

		String serverImagename = "", localImagename = "", url = "";
		if (request == GET_CONTEXT1_IMAGE) {
			if (myIssue.getPreviewUrl1() != null)
				serverImagename = myIssue.getPreviewUrl1().substring(
						myIssue.getPreviewUrl1().lastIndexOf("/") + 1);
			else
				serverImagename = "";
			if (myIssue.getMyPreviewPath1() != null)
				localImagename = myIssue.getMyPreviewPath1().substring(
						myIssue.getMyPreviewPath1().lastIndexOf("/") + 1);
			else
				localImagename = "";
			url = myIssue.getPreviewUrl1();
		} else if (request == GET_CONTEXT2_IMAGE) {
			if (myIssue.getPreviewUrl2() != null)
				serverImagename = myIssue.getPreviewUrl2().substring(
						myIssue.getPreviewUrl2().lastIndexOf("/") + 1);
			else
				serverImagename = "";
			if (myIssue.getMyPreviewPath2() != null)
				localImagename = myIssue.getMyPreviewPath2().substring(
						myIssue.getMyPreviewPath2().lastIndexOf("/") + 1);
			else
				localImagename = "";

			url = myIssue.getPreviewUrl2();
		} else {
			if (myIssue.getPreviewUrl3() != null)
				serverImagename = myIssue.getPreviewUrl3().substring(
						myIssue.getPreviewUrl3().lastIndexOf("/") + 1);
			else
				serverImagename = "";
			if (myIssue.getMyPreviewPath3() != null)
				localImagename = myIssue.getMyPreviewPath3().substring(
						myIssue.getMyPreviewPath3().lastIndexOf("/") + 1);
			else
				localImagename = "";
			url = myIssue.getPreviewUrl3();
		}

		try {

			// 우선 내 sdcard 에 이미지가 있는지 확인하자. 요청 받은 이미지가 있다면 애초에 더이상
			// 다운로드안하는게 싸게 먹힘.
			boolean fileExist = false;

			// The download is skipped only when a file with the server name already exists and the
			// local name matches it, ignoring case. For example, p1.jpg on disk with local name
			// P1.JPG means no request is made.
			if (FileManager.me().isExist(
					DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + serverImagename)
					&& serverImagename.compareToIgnoreCase(localImagename) == 0) {
				fileExist = true;
			}

			if (!fileExist) {
				// A different local name means the preview was replaced on the server, so the old
				// local file is removed before the new one is saved.
				if (serverImagename.compareToIgnoreCase(localImagename) != 0)
					// 이전 이미지는 지우도록 합시다. 서버에서 받으려는 이미지와 이름이 다르면 바꾸려는 거니께
					FileManager.me().deleteFile(
							DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, localImagename);
				RequestSender rs = new RequestSender();

				InputStream in = rs.sendRequestForDataReceive(url).getEntity().getContent();

				boolean bRtn = false;
				bRtn = FileManager.me().saveCoverFile(in,
						DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, serverImagename);

				// The issue's preview path changes only when the save succeeded. UPDATE_CONTEXT is
				// still posted, and updateContextImages then shows only paths that pass
				// isValidCoverPath.
				if (bRtn) {
					if (request == GET_CONTEXT1_IMAGE)
						myIssue.setMyPreviewPath1(serverImagename);
					else if (request == GET_CONTEXT2_IMAGE)
						myIssue.setMyPreviewPath2(serverImagename);
					else
						myIssue.setMyPreviewPath3(serverImagename);
				}

				myHandler.sendEmptyMessage(UPDATE_CONTEXT);
			}
		} catch (Exception e) {
			if (DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, "getIssueContexts:getIssueContexts");
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread after each preview fetch and redraws all three previews, not only the
	 * fetched one.
	 */
	private void updateContextImages() {

		if (FileManager.isValidCoverPath(myIssue.getMyPreviewPath1())) {
			context1.setVisibility(View.VISIBLE);
			context1.setImageBitmap(BitmapFactory
					.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
							+ myIssue.getMyPreviewPath1()));
		}

		if (FileManager.isValidCoverPath(myIssue.getMyPreviewPath2())) {
			context2.setVisibility(View.VISIBLE);
			context2.setImageBitmap(BitmapFactory
					.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
							+ myIssue.getMyPreviewPath2()));
		}

		if (FileManager.isValidCoverPath(myIssue.getMyPreviewPath3())) {
			context3.setVisibility(View.VISIBLE);
			context3.setImageBitmap(BitmapFactory
					.decodeFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
							+ myIssue.getMyPreviewPath3()));
		}

		// Saves the issue with its new preview paths, then resynchronises the stored list so other
		// screens see them.
		IssueHandler.me().updateOneIssue(getApplicationContext(), myIssue);
		IssueHandler.me().synchronizeDBList(getApplicationContext());
		bUpdated = true;
	}

	private void showFileSystemError() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(context.getString(R.string.normal_information));
		dlg.setMessage(context.getString(R.string.check_filesystem_size));

		dlg.setButton(getString(R.string.normal_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dlg.dismiss();
					}
				});

		dlg.show();

	}

	private int closing_ad_flag;
	private Issue mIssue;

	/**
	 * With a loaded ad, the action is deferred: the flag and issue are stored before show() so
	 * onAdClosed can run it. Without a loaded ad, the action runs at once.
	 */
	private void showInterstitialAd(int flag, Issue issue) {

		if (mInterstitialAd.isLoaded()) {
			mIssue = issue;
			closing_ad_flag = flag;
			mInterstitialAd.show();
		} else {

			switch (flag) {
			case GO_TO_VIEWER:
				checkPatch(issue);
				break;

			case GO_TO_DOWNLOAD:
				gotoDownload();
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Shows a non-cancelable progress dialog, and each of the three callbacks closes it. The
	 * callbacks are registered before startUpdate so none can be missed.
	 */
	private void checkPatch(Issue issue) {

		showProgressDialog();
		final PatchDownload pd = new PatchDownload(this, issue);
		final PatchDownload.OnFinishUpdateCb callback = new PatchDownload.OnFinishUpdateCb() {
			public void onFinishUpdate(boolean bSuccess, String rtnMessage,
					String major, String minor) {
				closeProgressDialog();
				if (DEFINE.DEBUG)
					Log.d(DEFINE.DEF_TAG, "onFinishUpdate " + major + " . "
							+ minor);
				// Goes through the Handler so gotoViewer runs on the UI thread whatever thread
				// calls back.
				myHandler.sendEmptyMessage(GO_TO_VIEWER);

			}
		};

		final PatchDownload.OnNeedToDownloadPatchCb downloadcallback = new PatchDownload.OnNeedToDownloadPatchCb() {
			public void onNeedToDownloadPatch(Issue issue, String message) {
				closeProgressDialog();
				if (DEFINE.DEBUG)
					Log.d(DEFINE.DEF_TAG, "onNeedToDownloadPatch");

				// Marks the issue's download as stopped ("Y") and saves it. It then hands the
				// issue to StorageActivity as "download_issue" and closes this screen.
				issue.setDownloadStopped("Y");
				IssueHandler.me().updateOneIssue(context, issue);

				Intent myIntent = new Intent(context, StorageActivity.class);

				myIntent.putExtra("download_issue", issue);
				startActivity(myIntent);

				finish();

				// 스토리지 화면으로 이동하게 해준다.
			}
		};

		final PatchDownload.OnDoNotUpdateCb donotUpdatecallback = new PatchDownload.OnDoNotUpdateCb() {
			public void onDoNotNeedUpdate(Issue issue) {
				closeProgressDialog();
				if (DEFINE.DEBUG)
					Log.d(DEFINE.DEF_TAG, "onDoNotNeedUpdate");

				myHandler.sendEmptyMessage(GO_TO_VIEWER);
			}
		};

		pd.setOnFinishUpdateCb(callback);
		pd.setOnNeedToDownloadPatchCb(downloadcallback);
		pd.setOnDoNotNeedUpdateCb(donotUpdatecallback);

		pd.startUpdate();
	}

	private void gotoViewer() {

		// 다음화면으로 넘어가 있자. myIssue 를 보내주게 해놓자. index 는 보내줄 필요가 없으니 보내 주지 마라.

		// viewer version supported by this build: "1.0"
		final String viewer_major_version = Viewer.VIEWER_VERSION
				.substring(0, Viewer.VIEWER_VERSION.indexOf("."));
		final String viewer_minor_version = Viewer.VIEWER_VERSION
				.substring(Viewer.VIEWER_VERSION.indexOf(".") + 1,
						Viewer.VIEWER_VERSION.length());

		// The minor version counts only when the majors are equal, so 0.5 is supported by 1.0.
		// Integer.valueOf throws NumberFormatException if either required version from the issue
		// is null or not a number.
		if (Integer.valueOf(viewer_major_version) > Integer.valueOf(myIssue
				.getRequiredViewerMajorVersion())
				|| Integer.valueOf(viewer_major_version).equals(Integer.valueOf(myIssue.getRequiredViewerMajorVersion()))
				&& Integer.valueOf(viewer_minor_version) >= Integer
						.valueOf(myIssue.getRequiredViewerMinorVersion())) {
			DEFINE.startViewerForResult(this, myIssue);
		} else {
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle(getString(R.string.normal_information));
			dlg.setMessage(getString(R.string.not_support_viewer));
			// The cancel button still opens the viewer despite the version mismatch.
			dlg.setButton(getString(R.string.normal_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							DEFINE.startViewerForResult(
									IssueDetailActivity.this, myIssue);
						}
					});

			dlg.setButton2(getString(R.string.normal_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The OK button opens the market URI and then ends the whole process
							// with System.exit(0).
							Uri uri = Uri.parse(DEFINE.DEF_MAGAZINE_MARKET_URI);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
							System.exit(0);
						}
					});

			dlg.show();

		}

	}

	private void gotoDownload() {

		Issue i = myIssue;
		Log.w("redpsj", myIssue.getContentUrl());

		// 인터넷이 연결되지 않은 경우 다운로드 받을 수 없도록 막는다.
		if (!NetworkStatusChecker.me().isEnabledNetwork(context)) {
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle(context.getString(R.string.normal_information));
			dlg.setMessage(context.getString(R.string.cannot_connect_network));

			dlg.setButton(getString(R.string.normal_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dlg.dismiss();
						}
					});

			dlg.show();
			return;
		}

		// Hands the content URL to whichever app handles ACTION_VIEW for it, and asks for full
		// screen through the "force_fullscreen" extra.
		Intent i1 = new Intent(Intent.ACTION_VIEW,
				Uri.parse(myIssue.getContentUrl()));
		i1.putExtra("force_fullscreen", true);
		startActivity(i1);

	}

	private void showProgressDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.dialog_popup_waiting));
		pDialog.setCancelable(false);
		pDialog.show();
	}

	private void closeProgressDialog() {
		// Safe to call before any dialog was created, since pDialog starts as null.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// billing request code
		if (requestCode == 5118370)
			billingHandler.handleActivityResult(requestCode, resultCode, data);
		else
			DEFINE.writeViewerResult(requestCode, resultCode, data);

	}

}
