/*
 * Keeps each issue's ad slots in memory and fetches them from the ad server. initAdvertisement
 * sets up the content folder and can load the last stored answer through AdDBAdapter. It then
 * starts a thread that posts the request, parses the JSON answer with parseSlots, stores it and
 * replaces the issue's slot list. downloadContent fetches and unzips a campaign's zip and skips a
 * campaign whose download is already running. mapSlots is guarded by this object's monitor, and
 * database access by a lock on Object.class. initAdvertisement must run first, because it sets
 * mContext and N2GData.CONTENT_PATH.
 */
package com.dravatix.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dravatix.sdk.N2GData;
import com.dravatix.sdk.db.AdDBAdapter;
import com.dravatix.sdk.view.N2GNewWindow;
import com.dravatix.sdk.view.ViewBinder;
import com.dravatix.viewer.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 광고 서버에서 이슈별 슬롯/캠페인 정보를 받아 보관하고, 캠페인 컨텐츠를 내려받아 광고 뷰를 만든다.
 * <p>
 * The ad server answers RequestAdInfo with JSON:
 * {"result_code":"200","slots":[{"slot_id","slot_type","campaigns":[{"campaign_id","allotment_id",
 * "content_url","content_updated","schedule_updated","duration","schedules":[{"start","end"}]}]}]}
 * (dates yyyy-MM-dd HH:mm:ss). A campaign's content is a zip of pages/adinfo.xml and resources/.
 */
public class ADHandler {
	private static final String TAG = "N2G_SDK";
	/**
	 * Created on the first getInstance call; one handler serves the whole process.
	 */
	private static ADHandler instance;

	/**
	 * The application context set by initAdvertisement; getAdView without a context and
	 * startIntroAd both use it, so initAdvertisement must have run.
	 */
	private Context mContext;
	/**
	 * Maps issue id to its slot list; each answer replaces an issue's whole list instead of
	 * merging into it.
	 */
	private HashMap<String, ArrayList<Slot>> mapSlots = new HashMap<String, ArrayList<Slot>>();
	/**
	 * Campaign paths with a download in progress, so a second request for the same path is
	 * dropped.
	 */
	private HashSet<String> downloading = new HashSet<String>();

	public static synchronized ADHandler getInstance() {
		if (instance == null) {
			instance = new ADHandler();
		}
		return instance;
	}

	/** Forgets the ad information held in memory. */
	public synchronized void clear() {
		mapSlots.clear();
	}

	/** Forgets the ad information and deletes the downloaded ad content. */
	public void clearAll() {
		clear();
		// Only initAdvertisement sets CONTENT_PATH, so before that call there is no folder to
		// delete.
		if (N2GData.CONTENT_PATH != null) {
			Utils.deleteFolder(N2GData.CONTENT_PATH);
		}
	}

	public void initAdvertisement(Context context, String issueId) {
		initAdvertisement(context, issueId, false);
	}

	/**
	 * Asks the ad server for the issue's slots in the background. With loadStored, the slots kept
	 * from the last answer are available at once.
	 */
	public void initAdvertisement(Context context, final String issueId, boolean loadStored) {
		mContext = context.getApplicationContext();
		// getExternalFilesDir returns null when external storage is unavailable, and internal
		// storage is used then.
		File dir = mContext.getExternalFilesDir("ad");
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), "ad");
		}
		dir.mkdirs();
		// Later content locations and the report file path are built from these shared static
		// paths.
		N2GData.CONTENT_PATH = dir.getAbsolutePath();
		N2GData.LOG_PATH = N2GData.CONTENT_PATH + "/" + N2GData.REPORT_FILE;

		if (loadStored) {
			// The database write in requestAdInfo takes the same Object.class lock, so a load and
			// a store never overlap.
			synchronized (Object.class) {
				AdDBAdapter adapter = new AdDBAdapter(mContext).open();
				// Stored slots serve callers until the background request replaces them; an issue
				// with no stored row gets an empty list.
				putSlots(issueId, new ArrayList<Slot>(adapter.getSlotObjectByIssue(issueId)));
				adapter.close();
			}
		}
		// The request runs off the calling thread and reports nothing back, so callers read
		// getSlotList or getSlot later.
		new Thread(new Runnable() {
			public void run() {
				requestAdInfo(issueId);
			}
		}).start();
	}

	private void requestAdInfo(String issueId) {
		try {
			// The body is an XML template filled with the issue id and the device type and posted
			// as text/xml; the answer is read as JSON.
			String body = String.format(N2GData.XML.REQUEST_AD_INFO, issueId, N2GData.DEVICE_TYPE);
			HttpURLConnection con = (HttpURLConnection) new URL(N2GData.REQUEST_URL).openConnection();
			con.setConnectTimeout(N2GData.CONNECTTION_TIMEOUT);
			con.setReadTimeout(N2GData.SOCKET_TIMEOUT);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// A non-200 HTTP status, like a result_code other than "200" below, leaves the current
			// slots unchanged.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "ad info request failed: " + con.getResponseCode());
				return;
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) > 0) {
				bos.write(buffer, 0, read);
			}
			is.close();
			JSONObject info = new JSONObject(bos.toString("UTF-8"));
			if (!"200".equals(info.optString("result_code"))) {
				Log.w(TAG, "ad info answer: " + info.optString("result_message"));
				return;
			}
			// Parsing happens before anything is stored, so a malformed answer throws to the catch
			// and touches neither the database nor memory.
			ArrayList<Slot> slots = parseSlots(issueId, info);
			synchronized (Object.class) {
				AdDBAdapter adapter = new AdDBAdapter(mContext).open();
				// The raw answer is kept so that getSlotObjectByIssue can rebuild the same slots
				// with parseSlots later.
				adapter.putIssueInfo(issueId, info.toString());
				adapter.close();
			}
			putSlots(issueId, slots);
			for (Slot slot : slots) {
				// Asks for the content of every usable campaign that has none yet.
				slot.hasContent();
			}
		} catch (Exception e) {
			// Any failure, whether network, JSON or database, is only logged, and the previous
			// slots stay in place.
			Log.w(TAG, "ad info request failed: " + e);
		}
	}

	/**
	 * Builds slots and their campaigns from an ad info answer, for fresh answers and stored ones
	 * alike. slot_id, slot_type, campaign_id, allotment_id, content_url and each schedule's start
	 * and end are required, and a missing one throws JSONException. Missing slots, campaigns or
	 * schedules arrays just give empty lists.
	 */
	public static ArrayList<Slot> parseSlots(String issueId, JSONObject info) throws JSONException {
		ArrayList<Slot> slots = new ArrayList<Slot>();
		JSONArray arrSlot = info.optJSONArray("slots");
		for (int i = 0; arrSlot != null && i < arrSlot.length(); i++) {
			JSONObject s = arrSlot.getJSONObject(i);
			Slot slot = new Slot(s.getString("slot_id"), s.getString("slot_type"));
			JSONArray arrCampaign = s.optJSONArray("campaigns");
			for (int j = 0; arrCampaign != null && j < arrCampaign.length(); j++) {
				JSONObject c = arrCampaign.getJSONObject(j);
				Campaign campaign = new Campaign(issueId, slot.getSlotID(), c.getString("campaign_id"), c.getString("allotment_id"));
				campaign.setContentUrl(c.getString("content_url"));
				// content_updated and schedule_updated are passed on as strings, "" when absent; a
				// missing duration becomes 0.
				campaign.setContentUpdatedMillis(c.optString("content_updated"));
				campaign.setScheduleUpdatedMillis(c.optString("schedule_updated"));
				campaign.setDuration(c.optInt("duration"));
				JSONArray arrSchedule = c.optJSONArray("schedules");
				for (int k = 0; arrSchedule != null && k < arrSchedule.length(); k++) {
					JSONObject sc = arrSchedule.getJSONObject(k);
					campaign.addSchedule(new Schedule(toMillis(sc.getString("start")), toMillis(sc.getString("end"))));
				}
				slot.getCampaigns().add(campaign);
			}
			slots.add(slot);
		}
		return slots;
	}

	private static long toMillis(String date) throws JSONException {
		try {
			// The text is parsed in the device's default time zone; a new format object is made on
			// each call.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(date).getTime();
		} catch (ParseException e) {
			// A bad date is raised as JSONException, so one bad schedule rejects the whole answer.
			throw new JSONException("bad date " + date);
		}
	}

	private synchronized void putSlots(String issueId, ArrayList<Slot> slots) {
		mapSlots.put(issueId, slots);
	}

	public synchronized ArrayList<Slot> getSlotList(String issueId) {
		// Returns null when the issue was never loaded, but an empty list when it was loaded
		// without slots.
		return mapSlots.get(issueId);
	}

	public synchronized Slot getSlot(String issueId, String slotId) {
		// Searches slots in order by id; if ids repeat, the first match wins.
		ArrayList<Slot> slots = mapSlots.get(issueId);
		if (slots != null) {
			for (Slot slot : slots) {
				if (slot.getSlotID().equals(slotId)) {
					return slot;
				}
			}
		}
		return null;
	}

	/** @return the ad view of the slot, or null while it has no content */
	public View getAdView(Context context, String issueId, String slotId) {
		Slot slot = getSlot(issueId, slotId);
		// ViewBinder builds the view from the slot; the result is null when the slot is unknown.
		return slot == null ? null : new ViewBinder(context).getViewBySlot(slot);
	}

	public View getAdView(String issueId, String slotId) {
		return getAdView(mContext, issueId, slotId);
	}

	public View getDefaultAdView(Context context) {
		TextView view = new TextView(context);
		view.setText("AD");
		view.setTextColor(Color.DKGRAY);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	public void startIntroAd(String issueId, String slotId, int sec) {
		startIntroAd(issueId, slotId, sec, false);
	}

	public void startIntroAd(String issueId, String slotId, int sec, boolean fromDatabase) {
		// Opens N2GNewWindow in loading mode, with the slot as the source and sec as the duration;
		// fromDatabase goes into the "database" extra.
		Intent intent = new Intent(mContext, N2GNewWindow.class);
		intent.putExtra("mode", "loading");
		intent.putExtra("issue_id", issueId);
		intent.putExtra("source", slotId);
		intent.putExtra("duration", sec);
		intent.putExtra("database", fromDatabase);
		// initAdvertisement stores the application context, which is not an Activity, and starting
		// an activity from it needs FLAG_ACTIVITY_NEW_TASK.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}

	/** Fetches the campaign's zip in the background and unpacks it into the campaign's folder. */
	public void downloadContent(final Campaign campaign) {
		synchronized (downloading) {
			// add returns false when the path is already present, so a running download for this
			// campaign is not started twice.
			if (!downloading.add(campaign.getPath())) {
				return;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The zip is saved beside the campaign folder as path + ".zip" and unpacked
					// into the folder; if downloadImage returns false, nothing is unpacked.
					File zip = new File(campaign.getPath() + ".zip");
					if (Utils.downloadImage(campaign.getContentUrl(), zip)) {
						Utils.unzip(zip.getAbsolutePath(), campaign.getPath(), null);
					}
				} catch (Exception e) {
					Log.w(TAG, "ad content download failed: " + e);
				} finally {
					synchronized (downloading) {
						// The path is removed even after a failure, so a later call can try again.
						downloading.remove(campaign.getPath());
					}
				}
			}
		}).start();
	}
}
