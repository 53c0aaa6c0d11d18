/*
 * Collects ad activity reports in a local log file and uploads them. Each saveReport starts a
 * thread that appends one log entry and then starts an upload thread. The upload thread reads the
 * whole file, wraps it with the client details from N2GData and posts it to REPORT_URL. Both
 * threads lock the singleton, so appends and uploads never overlap. The file is deleted only after
 * the server confirms receipt, so unconfirmed entries stay in the file and go out again with the
 * next upload.
 */
package com.dravatix.sdk.ad;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.dravatix.sdk.N2GData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ReportHandler {

	private static ReportHandler handler;
	/**
	 * Set once, from N2GData.LOG_PATH, when the singleton is first created.
	 */
	private static File mFile;

	private ReportHandler() {
	};

	public static ReportHandler getInctance() {
		if (handler == null) {
			handler = new ReportHandler();
			mFile = new File(N2GData.LOG_PATH);
		}
		return handler;
	}

	/**
	 * Returns at once; the write and the upload both run on background threads.
	 */
	public void saveReport(String allotmentId, String duration, String type, String date) {
		new SaveReportThread(allotmentId, duration, type, date).start();
	}

	private void sendReport() {
		new sendReportThread().start();
	}

	private class SaveReportThread extends Thread {

		private String allotmentId;
		private String duration;
		private String type;
		private String date;

		public SaveReportThread(String allotmentId, String duration, String type, String date) {
			this.allotmentId = allotmentId;
			this.duration = duration;
			this.type = type;
			this.date = date;
		}

		@Override
		public void run() {
			synchronized (handler) {
				FileOutputStream fos = null;
				try {
					if (!mFile.exists()) {
						mFile.createNewFile();
					}
					// Opened in append mode, so new entries are added after any entries not yet
					// uploaded.
					fos = new FileOutputStream(mFile, true);

					String temp = "<AD LOG ID=" + System.currentTimeMillis() + "> <BUFF BYTES=0123456789>";

					// the log id is the first 40 characters of the Base64 form of a timestamped string
					byte[] log = temp.getBytes();
					byte[] base64 = Base64.encode(log, Base64.DEFAULT);
					byte[] encryption = new byte[40];

					for (int i = 0; i < 40; i++) {
						encryption[i] = base64[i];
					}

					String logId = new String(encryption);

					// The file holds bare log fragments with no root element; the upload thread
					// later wraps them in the full request.
					String xml = String.format(N2GData.XML.LOG_EVENT_LIST_XML, logId, allotmentId, duration, type, date);

					if (N2GData.DEBUG) {
						Log.d("N2G_SDK", "start - save log data (logId:" + logId + "/allotmentId:" + allotmentId
								+ "/duration:" + duration + "/type:" + type + "/date:" + date + ")");
					}
					fos.write(xml.getBytes());
					if (N2GData.DEBUG) {
						Log.d("N2G_SDK", "end - save log data (logId:" + logId + "/allotmentId:" + allotmentId
								+ "/duration:" + duration + "/type:" + type + "/date:" + date + ")");
					}
					fos.close();
					// Runs only after a successful write, so every saved entry is followed by an
					// upload attempt. The new thread waits for this lock to be released.
					sendReport();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class sendReportThread extends Thread {

		@Override
		public void run() {
			synchronized (handler) {
				FileInputStream fis = null;
				try {
					// A missing log file makes this constructor throw, and the catch below absorbs
					// it, so nothing is sent.
					fis = new FileInputStream(mFile);
					int len = fis.available();
					if (mFile.exists() && len > 0) {
						byte[] temp = new byte[len];
						fis.read(temp);

						// GENDER, AGE_RANGE, UCID and REGION_CODE are read now, at upload time,
						// not when each entry was saved.
						String xml = String.format(N2GData.XML.LOG_EVENT_DEFAULT_XML, new String(temp), N2GData.GENDER,
								N2GData.AGE_RANGE, N2GData.UCID, N2GData.REGION_CODE);

						// When LOG_TEST is set, the full request body is also written to a file on
						// external storage, replacing any earlier copy.
						if (N2GData.LOG_TEST) {
							File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
									+ "/aaa.xml");
							if (file.exists()) {
								file.delete();
							}
							file.createNewFile();
							FileOutputStream fos = new FileOutputStream(file);
							fos.write(xml.getBytes());
							fos.close();
						}

						HttpParams params = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(params, N2GData.CONNECTTION_TIMEOUT);
						HttpConnectionParams.setSoTimeout(params, N2GData.SOCKET_TIMEOUT);
						HttpClient httpClient = new DefaultHttpClient(params);
						HttpPost httpPost = new HttpPost(N2GData.REPORT_URL);
						httpPost.setEntity(new StringEntity(xml, "UTF-8"));
						HttpResponse response = httpClient.execute(httpPost);
						if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							// Read whole, with or without a content length.
							String jsonData = EntityUtils.toString(response.getEntity());
							JSONObject rootObj = new JSONObject(jsonData);
							String result = rootObj.getString("result_code");
							// Entries are deleted only when both the HTTP status is 200 and
							// result_code is "200"; any other outcome keeps them for the next
							// upload.
							if (result.equals("200")) {
								mFile.delete();
							}
							if (N2GData.DEBUG) {
								Log.d("N2G_SDK", "send report " + result);
							}
						} else if (N2GData.DEBUG) {
							Log.d("N2G_SDK", "send report failed. (" + response.getStatusLine().getStatusCode() + ")");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
