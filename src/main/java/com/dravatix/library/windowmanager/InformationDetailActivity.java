/*
 * Shows either a settings screen or an information screen, picked by the "mode" extra of the
 * launching intent. In settings mode, checkboxes write notification and reading preferences
 * through DEFINE, a button deletes downloaded issues and refreshes the shown storage size, and
 * share rows open Facebook, Twitter or e-mail sharing. A hidden gesture on the settings title
 * opens a purchase dialog whose list is filled by a background request. The chosen issue is then
 * bought through N2GBillingHandler, whose activity result is routed back through onActivityResult.
 */
package com.dravatix.library.windowmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalor.musicandtoys.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravatix.billing.N2GBillingHandler;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.messagemanager.PushServiceRegister;
import com.dravatix.library.networkmanager.NetworkStatusChecker;
import com.dravatix.library.networkmanager.RequestSender;
import com.dravatix.library.protocolmanager.JSONParser;
import com.dravatix.library.protocolmanager.XMLMaker;
import com.dravatix.sns.FacebookHandler;
import com.dravatix.sns.TwitterHandler;

import java.io.InputStream;
import java.util.ArrayList;

public class InformationDetailActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	Tracker mTracker;
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access" };

	/**
	 * True only when the launching intent carries mode "setting"; it picks both the layout and
	 * which init method runs.
	 */
	private boolean isSetting;
	
	/* SETTING */
	private CheckBox checkPushNoti;
	/**
	 * Listeners for these checkboxes are attached before their stored state is restored, so
	 * restoring a checked box also runs onCheckedChanged.
	 */
	private CheckBox network3gNoti;
	private CheckBox magazineSaveLastView;
	private TextView currentTotalSize;
	
	private ImageButton cancelBT;
	private Context context;

	private TextView push_setting_title;
	private TextView alert_desc;
	private View alert_3g_line;
	private View alert_3g_body;
	private TextView check_push_title;
	private TextView check_network3g_title;
	private TextView continue_check_title;
	private TextView continue_desc;
	private TextView check_magazine_save_view_title;
	private TextView storage_manager_title;
	private TextView delete_all_title;
	private TextView magazine_total_space;

	// SHARE
	private TextView share_title;
	private RelativeLayout layoutFacebook;
	private RelativeLayout layoutTwitter;
	private RelativeLayout layoutEmail;
	private FacebookHandler mFacebook;
	private TwitterHandler mTwitter;

	private SnsDialog snsDialog;
	
	private ImageButton deleteAll;
	
	/**
	 * Shared by the three share rows. Each case first checks connectivity and, when offline, shows
	 * the network toast and leaves the switch without doing anything else.
	 */
	private View.OnClickListener onShareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relative_facebook:
				if (!NetworkStatusChecker.me().isEnabledNetwork(context)) {
					networkCheck();
					break;
				}
				// When not logged in, only login is started; the user must tap the row again
				// afterwards to reach the share dialog.
				mFacebook = FacebookHandler.getInstance(context);
				if (mFacebook.isLogged()) {
					snsDialog = SnsDialog.build(InformationDetailActivity.this, 0);
					snsDialog.show();
				}
				else {
					mFacebook.login(InformationDetailActivity.this, null);
				}
				break;

			case R.id.relative_twitter:
				if (!NetworkStatusChecker.me().isEnabledNetwork(context)) {
					networkCheck();
					break;
				}
				mTwitter = TwitterHandler.getInstance(context);
				if (mTwitter.isLogged()) {
					snsDialog = SnsDialog.build(InformationDetailActivity.this, 1);
					snsDialog.show();
				}
				else {
					mTwitter.login(InformationDetailActivity.this, null);
				}
				break;
				
			case R.id.relative_email:
				if (!NetworkStatusChecker.me().isEnabledNetwork(context)) {
					networkCheck();
					break;
				}
				// Only the first issue in the database list is shared; with an empty list the tap
				// does nothing.
				ArrayList<Issue> issueList = IssueHandler.me().getDbList();
				if(issueList.size() > 0){
					Issue issue = issueList.get(0);
					try {
						// The HTML body is converted with Html.fromHtml further down, so the tags
						// end up as styled text rather than raw markup.
						String mailBody = "<html><boby>" + issue.getIssueDesc() + "<p><p>"
								+ getApplicationContext().getString(R.string.email_body)
								+ "<p><a href=\"" + DEFINE.DEF_MAGAZINE_HTTP_URI + "\">" + DEFINE.DEF_MAGAZINE_HTTP_URI + "<p><p>"
								+ "</boby></html>";
						Log.d("mercury", mailBody);
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						// The subject is the email_title format string filled with the app name, a
						// space and the issue name.
						String emailTitle = String.format(getApplicationContext().getString(R.string.email_title),
								getApplicationContext().getString(com.dravatix.billing.R.string.app_name) + " " + issue.getIssueName()); 
								
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
						sendIntent.setType("text/html");
						sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBody));
						// Attaches the issue's large cover image as a file URI built from the
						// cover directory plus the issue's relative path.
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
									+ issue.getMyLargeCoverPath()));
						InformationDetailActivity.this.startActivity(sendIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get tracker.
		if (mTracker == null) {
			// The application object is cast to DEFINE, so this screen only works when DEFINE is
			// the app's Application class.
			mTracker = ((DEFINE) getApplication()).getTracker(DEFINE.TrackerName.APP_TRACKER);
			mTracker.setScreenName(this.getClass().getSimpleName());
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		}

		

		Intent intent = getIntent();
		if (intent != null) {
			// A missing intent or any mode other than "setting" leaves isSetting false and shows
			// the information layout.
			isSetting = "setting".equals(intent.getStringExtra("mode"));
		}

		setContentView(isSetting ? R.layout.layout_setting : R.layout.layout_info);

		context = getApplicationContext();
		if (isSetting) {
			// Both init paths call initView first, which loads stored settings before the
			// checkboxes read them.
			initSettingLayout();
		} else {
			initInformationLayout();
		}
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Paired with reportActivityStop in onStop so Analytics sees this screen's visible period.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void initSettingLayout() {
		initView();

		// setting layout
		checkPushNoti = (CheckBox) findViewById(R.id.cb_push);
		checkPushNoti.setOnCheckedChangeListener(this);

		// Checked only when the stored value is true; otherwise the box keeps the layout's default
		// state.
		if (DEFINE.getPushNoti()) {
			checkPushNoti.setChecked(true);
		}

		network3gNoti = (CheckBox) findViewById(R.id.cb_connect);
		network3gNoti.setOnCheckedChangeListener(this);
		if (DEFINE.get3gNetworkNoti()) {
			network3gNoti.setChecked(true);
		}

		magazineSaveLastView = (CheckBox) findViewById(R.id.cb_continue);
		magazineSaveLastView.setOnCheckedChangeListener(this);
		if (DEFINE.getMagazineSaveLastView()) {
			magazineSaveLastView.setChecked(true);
		}

		currentTotalSize = (TextView) findViewById(R.id.tv_total_space);
		
		// Must run after currentTotalSize is found, since updateCurrentTotalSize writes into that
		// view.
		updateCurrentTotalSize();

		push_setting_title = (TextView) findViewById(R.id.tv_alert);
		push_setting_title.setTypeface(DEFINE.nanum_bold_face);

		alert_desc = (TextView) findViewById(R.id.tv_alert_desc);
		alert_desc.setTypeface(DEFINE.nanum_face);

		check_push_title = (TextView) findViewById(R.id.tv_push);
		check_push_title.setTypeface(DEFINE.nanum_face);

		check_network3g_title = (TextView) findViewById(R.id.tv_connect);
		check_network3g_title.setTypeface(DEFINE.nanum_face);

		continue_check_title = (TextView) findViewById(R.id.tv_continue);
		continue_check_title.setTypeface(DEFINE.nanum_bold_face);

		continue_desc = (TextView) findViewById(R.id.tv_continue_desc);
		continue_desc.setTypeface(DEFINE.nanum_face);

		check_magazine_save_view_title = (TextView) findViewById(R.id.tv_continue_check);
		check_magazine_save_view_title.setTypeface(DEFINE.nanum_face);

		storage_manager_title = (TextView) findViewById(R.id.tv_storage);
		storage_manager_title.setTypeface(DEFINE.nanum_bold_face);

		delete_all_title = (TextView) findViewById(R.id.tv_storage_delete);
		delete_all_title.setTypeface(DEFINE.nanum_face);

		deleteAll = (ImageButton) findViewById(R.id.ib_delete_all);
		deleteAll.setOnClickListener(this);
		
		// Uses the same view id as currentTotalSize, so both fields point at one TextView.
		magazine_total_space = (TextView) findViewById(R.id.tv_total_space);
		magazine_total_space.setTypeface(DEFINE.nanum_face);

		// share
		if(DEFINE.DEF_HAS_SHARED){
			share_title = (TextView) findViewById(R.id.tv_share);
			share_title.setTypeface(DEFINE.nanum_bold_face);
	
			layoutFacebook = (RelativeLayout) findViewById(R.id.relative_facebook);
			layoutFacebook.setOnClickListener(onShareListener);
			layoutTwitter = (RelativeLayout) findViewById(R.id.relative_twitter);
			layoutTwitter.setOnClickListener(onShareListener);
			layoutEmail = (RelativeLayout) findViewById(R.id.relative_email);
			layoutEmail.setOnClickListener(onShareListener);
		} else {
			// When sharing is disabled the whole share section is hidden and its rows get no
			// listeners.
			findViewById(R.id.linear_shared).setVisibility(View.GONE);
		}
		

		alert_3g_line = findViewById(R.id.alert_3g_line);
		alert_3g_body = findViewById(R.id.alert_3g_body);

		// The mobile-data preference row is hidden on devices without 3G support.
		if (!NetworkStatusChecker.me().is3GSupported(getApplicationContext())) {
			alert_3g_line.setVisibility(View.GONE);
			alert_3g_body.setVisibility(View.GONE);
		}
		
		// more than four rapid taps on the title open the billing dialog
		push_setting_title.setSoundEffectsEnabled(false);
		push_setting_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap within 500 ms of the previous one adds one; a slower tap resets the count
				// to 0. Starting from a slow first tap (count 0), the sixth quick tap makes the
				// count 5, which is above 4, so the dialog opens. Further quick taps keep the
				// count above 4 and reopen it.
				long curr = System.currentTimeMillis();
				if(curr - timeTrigger < 500)
					triggerCount++;
				else
					triggerCount = 0;
				timeTrigger = curr;
				if(triggerCount > 4)
					showBillingDialog();
			}
		});
	}
	
	/**
	 * Time of the last title tap; it starts at 0, so the first tap always counts as slow.
	 */
	private long timeTrigger;
	private int triggerCount = 0;
	
	/**
	 * Created during activity construction on the main thread, so runnables posted to it run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * The worker thread only posts the toast back through handler, so the Toast itself is always
	 * shown on the main thread.
	 */
	private void networkCheck() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.post(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(context, "네트워크에 접속할 수 없습니다. 네트워크를 체크하고 다시 이용 바랍니다.", Toast.LENGTH_SHORT).show();
					}
					
				});
			}
		}).start();
	}

	private void initInformationLayout() {
		initView();
	}

	private void initView() {
		// Sets up the shared title bar and its close button, then reads stored settings into
		// DEFINE; the settings screen relies on this order.
		DEFINE.initTitleLayout(getWindow(), DEFINE.MODE_INFOMATION);
		cancelBT = (ImageButton) findViewById(R.id.btn_first_left);
		cancelBT.setOnClickListener(this);

		DEFINE.readSettingValue();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every change is saved at once through DEFINE; for push, the push service is also
		// registered or unregistered to match.
		if (buttonView == checkPushNoti) {
			DEFINE.setPushNoti(isChecked, true);
			if (isChecked)
				PushServiceRegister.me().registerPushService(getApplicationContext());
			else
				PushServiceRegister.me().unregisterPushService(getApplicationContext());
		}
		else if (buttonView == network3gNoti) {
			DEFINE.set3gNetworkNoti(isChecked, true);
		}
		else if (buttonView == magazineSaveLastView) {
			DEFINE.setMagazineSaveLastView(isChecked, true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// In information mode deleteAll is never assigned, but only cancelBT has this listener
		// there, so the first branch is the one taken.
		if (v.getId() == cancelBT.getId()) {
			finish();
			overridePendingTransition(0, R.anim.down);
		} 
		else if (v.getId() == deleteAll.getId()) {
			// Deleting is refused while StorageActivity reports a download in progress; the user
			// then gets an OK-only notice instead.
			if (!StorageActivity.isDownloadingProgressed()) {
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setTitle(context.getString(R.string.delete_all_title));
				dlg.setMessage(context.getString(R.string.delete_all_message));
				
				
				// The first button is labelled cancel and the second OK; only the OK handler
				// deletes anything.
				dlg.setButton(getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// it's normal case that just close normal dialog
						// without doing anything
						dlg.dismiss();
					}
				});
				
				dlg.setButton2(getString(R.string.normal_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Deletes every downloaded issue, then resynchronizes the database list
						// and refreshes the shown size, in that order.
						IssueHandler
								.me()
								.deleteManyIssues(context,
										IssueHandler.me().getDbListWithDownloadedIssues());
						IssueHandler.me()
								.synchronizeDBList(InformationDetailActivity.this.context);
						updateCurrentTotalSize();
					}
				});
				dlg.show();
			}
			else {
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setTitle(context.getString(R.string.delete_all_title));
				dlg.setMessage(context.getString(R.string.cannot_delete_all));
				dlg.setButton(getString(R.string.normal_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// it's normal case that just close normal dialog
						// without doing anything
						dlg.dismiss();
					}
				});
				
				dlg.show();
			}
		}
	}

	private void updateCurrentTotalSize() {
		long totalUsedSize = FileManager.me().getUsedFileSystemSize();
		// Divides by 1E07 and truncates to int, then divides by 100, which keeps two decimals. For
		// example, 2,345,000,000 gives 234 and shows "2.34Gb".
		int temporarySize = (int) (totalUsedSize / 1E07);
		currentTotalSize.setText(getString(R.string.current_total_size) + " : " + temporarySize / 100.f
				+ "Gb");
	}

	private ProgressBar progress;
	private AlertDialog billingDialog;
	private RelativeLayout layout;
	private ListView billingList;
	private PreBillingAdapter billingAdapter;
	/**
	 * Feeds the purchase list. It starts empty and is filled once, from the UI thread, after the
	 * paid-issue request finishes.
	 */
	private class PreBillingAdapter extends BaseAdapter
	{
		LayoutInflater mInflater = InformationDetailActivity.this.getLayoutInflater();
		ArrayList<Issue> arrIssues = new ArrayList<Issue>();
		@Override
		public int getCount()
		{
			return arrIssues.size();
		}
		
		public void setItems(ArrayList<Issue> arrIssues) {
			// A null list is replaced by an empty one, so getCount never fails on it.
			this.arrIssues = arrIssues == null ? new ArrayList<Issue>() : arrIssues;
		}

		@Override
		public Issue getItem(int position)
		{
			return arrIssues.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Item ids are not used; clicks are resolved by position through getItem.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = null;
			// Reuses a recycled row when the list offers one; otherwise it inflates the platform's
			// single-text row.
			if (convertView != null)
				v = convertView;
			else
				v = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);

			Issue issue = arrIssues.get(position);
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			// Each row shows the issue name followed by a fixed suffix.
			tv.setText(issue.getIssueName()+ " 구매");
			return v;
		}

	}
	
	private void showBillingDialog() {
		// Dismisses any dialog still showing, so repeated rapid taps leave only one open.
		closeBillingDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton(android.R.string.cancel, null);
		billingDialog = builder.create();
		layout = new RelativeLayout(this);
		progress = new ProgressBar(this);
		progress.setScrollBarStyle(android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progress.setLayoutParams(params);
		layout.addView(progress);
		// The list and the centered progress bar overlap in the RelativeLayout; the progress bar
		// is hidden once loading ends.
		billingList = new ListView(this);
		layout.addView(billingList);
		billingAdapter = new PreBillingAdapter();
		billingList.setAdapter(billingAdapter);
		billingDialog.setView(layout);
		billingDialog.show();
		billingDialog.setCanceledOnTouchOutside(false);
		billingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the dialog before the purchase flow starts, then asks the billing handler
				// to buy the tapped issue. Both result callbacks are empty.
				closeBillingDialog();
				Issue issue = billingAdapter.getItem(position);
				mBillingHandler.requestIssuePurchase(InformationDetailActivity.this, issue, new N2GBillingHandler.OnPurchaseListener() {
					@Override
					public void onSucceed() {
					}
					@Override
					public void onFailed() {
					}
				});
			}
		});

		// A new handler is made on each opening. Items can only be tapped after the background
		// load fills the list, so this field is set by then.
		mBillingHandler = new N2GBillingHandler(this);
		
		new Thread() {
			@Override
			public void run()
			{
				ArrayList<Issue> arrIssues = null;
				InputStream is = null;

				try
				{
					RequestSender requestSender = new RequestSender();
					is = requestSender.sendRequest(XMLMaker.me().requestPaidIssueList());
					if (is != null) {
						arrIssues = JSONParser.me().parsePaidIssueList(is);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				} finally {
					// The stream is closed even when parsing fails, and errors from closing are
					// ignored.
					if (is != null) {
						try	{
							is.close();
						} catch (Exception e) { }
					}

					// Copied into a final local so the UI runnable can read the result. A null or
					// empty list shows a retry toast instead of changing the adapter.
					final ArrayList<Issue> issuesForUi = arrIssues;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (issuesForUi != null && issuesForUi.size() > 0) {
								billingAdapter.setItems(issuesForUi);
								billingAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(InformationDetailActivity.this, "no items. try again.", Toast.LENGTH_LONG).show();
							}
							// Hidden in both the success and failure cases, so the spinner never
							// stays after the request ends.
							progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}
	
	private void closeBillingDialog() {
		// Safe to call when no dialog was ever created or when it is already closed.
		if(billingDialog != null && billingDialog.isShowing()) {
			billingDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the purchase dialog whenever the screen is paused.
		closeBillingDialog();
	}
	
	private N2GBillingHandler mBillingHandler;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code is passed on to the billing handler; results with any other code
		// are ignored here.
		switch(requestCode) {
			case 5118370:
				mBillingHandler.handleActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
