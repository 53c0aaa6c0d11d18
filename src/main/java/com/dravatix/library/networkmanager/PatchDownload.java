/*
 * Checks the server for a newer content version of one Issue and installs it as a zip patch.
 * startUpdate runs PatchCheckTask, which fetches patch info off the UI thread and then, on the UI
 * thread, records the server version in the issue and the database. A newer major version asks the
 * user and hands the url to the download callback. Otherwise a forced update starts
 * PatchRequestTask at once, and any other case asks first. PatchRequestTask downloads and unzips
 * the patch into the issue's content path and, on success, records the new local version before
 * calling the finish callback.
 */
package com.dravatix.library.networkmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.library.dbmanager.LibraryDBHandler;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.filemanager.ZipManager;
import com.dravatix.library.protocolmanager.JSONParser;
import com.dravatix.library.protocolmanager.XMLMaker;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public class PatchDownload {
	/**
	 * Gets the install outcome; on failure all three version strings are null.
	 */
	public interface OnFinishUpdateCb {
		public void onFinishUpdate(boolean bFinish, String contentVersionName, String contentMajorVersionName, String contentMinorVersionName);
	}

	/**
	 * Called when the user accepts a major-version update; this class does not install the patch
	 * in that case.
	 */
	public interface OnNeedToDownloadPatchCb {
		public void onNeedToDownloadPatch(Issue issue, String patchUrl);
	}

	/**
	 * Called when the check yields no patch info or the user cancels a dialog.
	 */
	public interface OnDoNotUpdateCb {
		public void onDoNotNeedUpdate(Issue issue);
	}

	private Context context = null;
	private FileManager fileManager;
	
	private OnFinishUpdateCb myCallback = null;
	private OnNeedToDownloadPatchCb myDownloadCallback = null;
	private OnDoNotUpdateCb myDoNotNeedCallback = null;
	
	private Issue updateIssue;

	private String patchUrl;
	private String patchIssueId;
	
	public PatchDownload(Context c, Issue i) {
		context = c;
		updateIssue = i;
	}
	
	public void setOnFinishUpdateCb(OnFinishUpdateCb callback){
		myCallback = callback;
	}

	public void setOnNeedToDownloadPatchCb(OnNeedToDownloadPatchCb callback){
		myDownloadCallback = callback;
	}
	
	public void setOnDoNotNeedUpdateCb(OnDoNotUpdateCb callback) {
		myDoNotNeedCallback = callback;
	}
	
	/**
	 * Writes the same shared fields that PatchCheckTask later sets from the server response.
	 */
	public void setParameters(String url, String id) {
		patchUrl = url;
		patchIssueId = id;
	}

	public void startUpdate() {
		PatchCheckTask task;

		task = new PatchCheckTask(context, updateIssue);
		// The empty argument is ignored; only the check runs here, and any patch follows from its
		// result.
		task.execute("");
	}

	private void startPatch(String versionName, String majorVer, String minorVer) {
		PatchRequestTask task;

		task = new PatchRequestTask(context, updateIssue, versionName, majorVer, minorVer, patchUrl);
		task.execute("");
	}
	
	private class PatchCheckTask extends AsyncTask<String, String, Bundle> {
		private Issue myIssue = null;
		private Context con = null;

		public PatchCheckTask(Context context, Issue issue) {
			myIssue = issue;
			con = context;
		}

		@Override
		protected Bundle doInBackground(String... params) {
			RequestSender rs = new RequestSender();
			// The local version is sent as "major.minor", for example "3.1".
			InputStream is = rs.sendRequest(XMLMaker.me().RequestPatchInfo(myIssue.getIssueId(), myIssue.getMyContentMajorVersion() + "." + myIssue.getMyContentMinorVersion()));
			
			Bundle b = JSONParser.me().parsePatchInfo(is);
			
			return b;
		}

		@Override
		protected void onPostExecute(final Bundle b) {
			final String patchVer;
			String forceToUpdate;
			final String majorver;
			final String minorver;
			
			if( !isCancelled() && b != null ) {
				patchVer = b.getString("content_version_name");
				forceToUpdate = b.getString("force_to_update");
				// Splits at the first dot, so "2.05" gives major "2" and minor "05". The version
				// name must contain a dot for these substrings to work.
				majorver = patchVer.substring(0, patchVer.indexOf("."));
				minorver = patchVer.substring(patchVer.indexOf(".") + 1, patchVer.length());
				
				patchUrl = b.getString("patch_url");
				patchIssueId = myIssue.getIssueId();
				
				// The comparison is between strings, so "05" and "5" count as different and
				// trigger an issue update.
				if( !myIssue.getContentMajorVersion().equals(majorver) || !myIssue.getContentMinorVersion().equals(minorver)) {
					myIssue.setContentMajorVersion(majorver);
					myIssue.setContentMinorVersion(minorver);
	
					IssueHandler.me().updateOneIssue(context, myIssue);
				}
				// Locking on Object.class serializes this database write with the one in
				// PatchRequestTask and any other code locking the same object.
				synchronized (Object.class) {
					LibraryDBHandler dbHandler = LibraryDBHandler.open(context);
					dbHandler.updateServerVersion(myIssue.getIssueId(), patchVer, majorver, minorver);
					dbHandler.close();
				}
				// Majors are compared as integers: local 1 against server 2 takes the major-update
				// dialog. Every other case, including equal versions, goes to the else branch.
				if( Integer.parseInt(updateIssue.getMyContentMajorVersion()) < Integer.parseInt(majorver) ) {
					final AlertDialog dlg = new AlertDialog.Builder(context).create();
					
					dlg.setTitle(context.getString(R.string.normal_information));
					dlg.setMessage(updateIssue.getIssueName() + context.getString(R.string.patch_info));
					dlg.setButton(context.getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(myDoNotNeedCallback != null)
								myDoNotNeedCallback.onDoNotNeedUpdate(updateIssue);
						}
					});
					dlg.setButton2(context.getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(myDownloadCallback != null)
								myDownloadCallback.onNeedToDownloadPatch(updateIssue, patchUrl);
							dlg.dismiss();
						}
					});
					dlg.show();
				}
				else {
					// Any force flag containing "Y" skips the dialog and installs at once.
					if (forceToUpdate.contains("Y")) {
						startPatch(patchVer, majorver, minorver);
					} else {
						final AlertDialog dlg = new AlertDialog.Builder(context).create();
						
						dlg.setTitle(context.getString(R.string.normal_information));
						dlg.setMessage(updateIssue.getIssueName() + context.getString(R.string.patch_info));
						dlg.setButton(context.getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if(myDoNotNeedCallback != null)
									myDoNotNeedCallback.onDoNotNeedUpdate(updateIssue);
								dlg.dismiss();
							}
						});
						dlg.setButton2(context.getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// startPatch passes the outer patchUrl, which was set from the
								// server response above.
								startPatch(patchVer, majorver, minorver);
								dlg.dismiss();
							}
						});
						dlg.show();
					}
				}
			} else {
				if(myDoNotNeedCallback != null)
					myDoNotNeedCallback.onDoNotNeedUpdate(myIssue);
			}
		}
	}

	private class PatchRequestTask extends AsyncTask<String, String, Boolean> {
		private Issue myIssue = null;
		private String majorver;
		private String minorver;
		private Context con = null;
		/**
		 * A copy fixed at construction that shadows the outer patchUrl, so later writes to the
		 * outer field do not affect this download.
		 */
		private String patchUrl;
		private String patchVer;

		public PatchRequestTask(Context context, Issue issue, String patchVerName, String majorVer, String minorVer, String url) {
			myIssue = issue;
			con = context;
			patchVer = patchVerName;
			majorver = majorVer;
			minorver = minorVer;
			patchUrl = url;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				RequestSender rs = new RequestSender();
				HttpResponse response = rs.sendRequestForDataReceive(patchUrl);

				// The file name is the text after the last slash, so ".../p/1_2.zip" is saved as
				// "1_2.zip" in the magazine directory.
				String fileName = patchUrl.substring(patchUrl.lastIndexOf("/") + 1, patchUrl.length());
				fileManager = new FileManager();
				fileManager.saveFile(response.getEntity().getContent(), DEFINE.DEF_MAGAZINE_DIRECTORY, fileName);
				
				ZipManager zm = new ZipManager();
				// The zip is deleted after unzipping. The patch log is sent only when unzipping
				// reports success; otherwise the task returns false.
				if( zm.UnzipWithOptions(DEFINE.DEF_MAGAZINE_DIRECTORY + fileName, myIssue.getMyContentPath(), ZipManager.UNZIP_OPT_UNZIP_AFTER_DELETE_ZIPFILE) ) {
					RequestSender r = new RequestSender();
					r.sendLogForPatchNotification(context, updateIssue.getIssueId(), majorver + "." + minorver);
					
					return true;
				}
			} catch (Exception e) {
				// The failure reaches the callback once, from onPostExecute on the UI thread.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean bInstallOK) {
			if(bInstallOK == true) {
				// The database, the issue object and the IssueHandler list are all updated before
				// the callback, so the callback sees the new version.
				synchronized (Object.class) {
					LibraryDBHandler dbHandler = LibraryDBHandler.open(context);
					dbHandler.updateMyVersion(updateIssue.getIssueId(), majorver, minorver);
					dbHandler.close();
				}
				
				myIssue.setMyContentMajorVersion(majorver);
				myIssue.setMyContentMinorVersion(minorver);

				IssueHandler.me().updateOneIssue(con, myIssue);
				IssueHandler.me().synchronizeDBList(con);

				if(myCallback != null) {
					myCallback.onFinishUpdate(true, patchVer, majorver, minorver);
				}
			} else {
				if(myCallback != null) {
					myCallback.onFinishUpdate(false, null, null, null);
				}
			}
		}
	}
}
