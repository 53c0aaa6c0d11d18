/*
 * Holds the SDK's process-wide settings as static fields: the request and report endpoints,
 * network timeouts, device and client details sent with reports, storage paths and the XML
 * templates that String.format fills in. Other classes read the mutable fields when they use them,
 * so values must be set before the code that reads them runs. setTovizine clears the ADHandler and
 * then moves both endpoints to the other pair, and isTovizine tells which pair is active from the
 * request URL alone.
 */
package com.dravatix.sdk;

import android.os.Build;

import com.dravatix.sdk.ad.ADHandler;

public class N2GData {

	public static final String CLIENT_VERSION = "2.0";
	public static final String XML_VERSION = "2.0";
	public static final int SOCKET_TIMEOUT = 5000;
	public static final int CONNECTTION_TIMEOUT = 5000;
	public static final String OS = "android";
	public static String REQUEST_URL = "https://api.service-a.example/Sdk/RequestListener";
	public static String REPORT_URL = "https://logger.service-a.example/Sdk/RequestListener";
	/**
	 * Also concatenated into LOG_EVENT_DEFAULT_XML when the class loads, so the report template
	 * carries the model name as literal text rather than as a placeholder.
	 */
	public static final String DEVICE_NAME = Build.MODEL;
	public static String DEVICE_TYPE = "androidtab";
	public static String UCID = "";
	public static String GENDER = "";
	public static String AGE_RANGE = "";
	/**
	 * Campaign builds its folder paths from this in its constructor, so it has to be set before
	 * any Campaign is created.
	 */
	public static String CONTENT_PATH;
	/**
	 * ReportHandler reads this only once, on its first getInctance call, so later changes do not
	 * move the log file.
	 */
	public static String LOG_PATH;

	public static final String PATH_PAGE = "/pages/";
	public static final String PATH_RES = "/resources/";
	public static final String PATH_THUMB = "/thumbnails/";

	public static final String REPORT_FILE = "report.xml";
	public static final String CONTENT_H = "adinfo_h.xml";
	public static final String CONTENT_V = "adinfo.xml";

	public static String REGION_CODE;

	public static boolean DEBUG = true;
	public static boolean LOG_TEST = false;

	public static final class XML {
		/**
		 * Takes two %s values, in order: the issue id, then the device type.
		 */
		public static final String REQUEST_AD_INFO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Request><Source><RequestorID version=\"2.0\" clientVersion=\"2.0\" /></Source>"
				+ "<RequestDetails><RequestAdInfo issueId=\"%s\" deviceType=\"%s\"></RequestAdInfo>"
				+ "</RequestDetails></Request>";
		// The logs, then GENDER, AGE_RANGE, UCID and REGION_CODE as they are when a report is sent.
		public static final String LOG_EVENT_DEFAULT_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Request><Source><RequestorID version=\"2.0\" clientVersion=\"2.0\" /></Source>"
				+ "<RequestDetails><RequestReportAdActivity><Logs>%s</Logs>"
				+ "<ClientInformation gender=\""
				+ "%s"
				+ "\""
				+ " ageGroup=\""
				+ "%s"
				+ "\">"
				+ "<UCID><![CDATA["
				+ "%s"
				+ "]]></UCID>"
				+ "<OS><![CDATA[android]]></OS>"
				+ "<DeviceName><![CDATA["
				+ DEVICE_NAME
				+ "]]></DeviceName>"
				+ "<RegionCode><![CDATA["
				+ "%s"
				+ "]]></RegionCode>" + "</ClientInformation></RequestReportAdActivity></RequestDetails></Request>";
		/**
		 * Takes five %s values in order: log id, allotment id, duration, log type and date,
		 * matching the arguments ReportHandler passes to it.
		 */
		public static final String LOG_EVENT_LIST_XML = "<Log>" + "<LogID><![CDATA[%s]]></LogID>"
				+ "<AllotmentID><![CDATA[%s]]></AllotmentID>"
				+ "<DurationTime><![CDATA[%s]]></DurationTime>"
				+ "<LogType><![CDATA[%s]]></LogType>" + "<LogDate><![CDATA[%s]]></LogDate>" + "</Log>";
	}

	public static void clearAll() {
		ADHandler.getInstance().clearAll();
	}

	/**
	 * Both URLs always change together, which is what lets isTovizine judge the active pair by the
	 * request URL alone.
	 */
	public static void setTovizine(boolean isTovizine) {
		ADHandler.getInstance().clear();
		if (isTovizine) {
			REQUEST_URL = "https://api.service-b.example/Sdk/RequestListener";
			REPORT_URL = "https://logger.service-b.example/Sdk/RequestListener";
		} else {
			REQUEST_URL = "https://api.service-a.example/Sdk/RequestListener";
			REPORT_URL = "https://logger.service-a.example/Sdk/RequestListener";
		}
	}

	public static boolean isTovizine() {
		// The literal is the receiver, so a null REQUEST_URL gives false rather than throwing.
		return "https://api.service-b.example/Sdk/RequestListener".equals(REQUEST_URL);
	}
}
