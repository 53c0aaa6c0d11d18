/*
 * Describes one allotment of an ad slot within an issue: its schedules, where its downloaded
 * content lives on disk, its update times and its duration. The constructor makes the folder
 * CONTENT_PATH/issue/slot/allotment and derives the pages and resources paths from it, but only
 * when that folder stays inside the content root. getContent, getContentByForce and hasContent
 * look at those paths and ask ADHandler to download content when the pages are missing. saveReport
 * sends the allotment id and duration to ReportHandler, which stores them for upload.
 */
package com.dravatix.sdk.ad;

import com.dravatix.sdk.N2GData;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Campaign {

	private String issueID;
	private String slotID;
	private String campaignID;
	private String allotmentID;

	private ArrayList<Schedule> arrSchedule = new ArrayList<Schedule>();
	private String contentUrl;
	private String path;
	private String pagePath;
	private String resPath;
	private long contentUpdated;
	private long scheduleUpdated;
	/**
	 * Goes out as the duration field of every report that saveReport writes.
	 */
	private int duration;
	private long visibleMillis;

	public Campaign(String issueID, String slotID, String campaignID, String allotmentID) {
		this.issueID = issueID;
		this.slotID = slotID;
		this.campaignID = campaignID;
		this.allotmentID = allotmentID;

		// With CONTENT_PATH "/data/c", issue "7", slot "2" and allotment "5", the folder is
		// "/data/c/7/2/5", the pages path "/data/c/7/2/5/pages/" and the resources path
		// "/data/c/7/2/5/resources/".
		File base = new File(N2GData.CONTENT_PATH + "/");
		File file = new File(N2GData.CONTENT_PATH + "/" + issueID + "/" + slotID + "/" + allotmentID + "/");
		// When the ids lead outside the root, for example through "..", the three path fields stay
		// null, and the content methods below then do nothing or return false.
		if (isWithin(base, file)) {
			file.mkdirs();
			path = file.getAbsolutePath();
			pagePath = path + N2GData.PATH_PAGE;
			resPath = path + N2GData.PATH_RES;
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator in
	 * the prefix stops base "/data/c" from accepting "/data/cx". An IOException counts as outside.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns false for an empty schedule list.
	 */
	public boolean isUsable() {
		for (Schedule schedule : arrSchedule) {
			if (schedule.isUseable()) {
				return true;
			}
		}
		return false;
	}

	public void saveReport(String type) {
		final ReportHandler handler = ReportHandler.getInctance();
		Calendar calendar = Calendar.getInstance(Locale.KOREA);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = formatter.format(calendar.getTime());
		handler.saveReport(allotmentID, duration + "", type, date);
	}

	/**
	 * If the text does not parse, the time is stored as 0.
	 */
	public void setContentUpdatedMillis(String date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			Date parsedDate = sdf.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parsedDate);
			contentUpdated = calendar.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
			contentUpdated = 0;
		}
	}

	public void setScheduleUpdatedMillis(String date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			Date parsedDate = sdf.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parsedDate);
			scheduleUpdated = calendar.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
			scheduleUpdated = 0;
		}
	}

	public void addSchedule(Schedule schedule) {
		arrSchedule.add(schedule);
	}

	public void setSchedules(ArrayList<Schedule> arrSchedule) {
		// The list passed in may be the one held now, as getSchedules hands it out.
		if (this.arrSchedule != arrSchedule)
			this.arrSchedule.clear();
		this.arrSchedule = arrSchedule;
	}

	public Schedule getSchedule(int position) {
		return arrSchedule.get(position);
	}

	public ArrayList<Schedule> getSchedules() {
		return arrSchedule;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Returns true only when a schedule is usable and the pages folder exists. When the folder is
	 * missing, a download is requested and the result is still false, so callers have to check
	 * again later.
	 */
	public boolean getContent() {
		boolean flag = false;
		if (isUsable()) {
			if (pagePath != null) {
				File file = new File(pagePath);
				if (file.exists()) {
					flag = true;
				} else {
					final ADHandler handler = ADHandler.getInstance();
					if( handler != null)
						handler.downloadContent(this);
				}
			}
		}
		return flag;
	}

	/**
	 * Skips the schedule and file checks and requests a download whenever the paths were set.
	 */
	public void getContentByForce() {
		if (pagePath != null) {
			final ADHandler handler = ADHandler.getInstance();
			if( handler != null)
				handler.downloadContent(this);
		}
	}

	public String getPagePath() {
		return pagePath;
	}

	public String getResourcePath() {
		return resPath;
	}

	public long getContentUpdated() {
		return contentUpdated;
	}

	public void setContentUpdated(long contentUpdated) {
		this.contentUpdated = contentUpdated;
	}

	public long getScheduleUpdated() {
		return scheduleUpdated;
	}

	public void setScheduleUpdated(long scheduleUpdated) {
		this.scheduleUpdated = scheduleUpdated;
	}

	public long getVisibleMillis() {
		return visibleMillis;
	}

	public void setVisibleMillis(long millis) {
		visibleMillis = millis;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getIssueID() {
		return issueID;
	}

	public String getSlotID() {
		return slotID;
	}

	public String getCampaignID() {
		return campaignID;
	}

	public String getAllotmentID() {
		return allotmentID;
	}

	public String getResPath() {
		return resPath;
	}

	/**
	 * Changes only path; pagePath and resPath keep the values derived in the constructor.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The file is built from path, not pagePath, so after setPath this check follows the new
	 * folder. A missing file triggers getContent, which may start a download, and false is
	 * returned.
	 */
	public boolean hasContent() {
		if (pagePath == null) {
			return false;
		} else {
			File file = new File(path + N2GData.PATH_PAGE + N2GData.CONTENT_V);
			if (!file.exists()) {
				getContent();
				return false;
			}
			return true;
		}
	}

	@Override
	public String toString() {
		return "Campaign(issue:" + issueID + "/slot:" + slotID + ", campaign_id:" + campaignID + ") - allotment_id:"
				+ allotmentID + ", content_url:" + contentUrl + ", content_updated:" + contentUpdated
				+ ", schedule_updated:" + scheduleUpdated;

	}

}
