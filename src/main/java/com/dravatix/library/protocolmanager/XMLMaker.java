/*
 * Builds the XML request documents the client sends to the server, as strings, through one shared
 * instance. Every full request has the XML declaration, a Request root, a Source element with a
 * RequestorID and the client version, and a RequestDetails element holding one operation element.
 * Attribute values come from the method arguments and from the static fields of DEFINE, so those
 * fields must hold their values before a method is called. Notification logs are built in three
 * parts: SendNotificationHeader, one or more make…NotificationBody results, then
 * SendNotificationFooter. The caller must join these in that order and pass the same tag to the
 * header and the footer.
 */
package com.dravatix.library.protocolmanager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.dravatix.library.DEFINE;

public class XMLMaker
{
	/**
	 * Created eagerly when the class loads, and the private constructor blocks any other instance.
	 * Each method uses its own local buffer and only reads constants, so the object holds no
	 * per-call state.
	 */
	private static XMLMaker _instance = new XMLMaker();
	public static XMLMaker		me() { return _instance; }

	/**
	 * Only methods that return a complete document prepend this. The body and footer methods leave
	 * it out because their output is appended after a header that already has it.
	 */
	private final String XML_TOP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/**
	 * These constants are used as the element name in both SendNotificationHeader and
	 * SendNotificationFooter, so the opening and closing tags match only when the same constant
	 * goes to both.
	 */
	public final static String LOGGING_TAG_DOWNLOAD = "RequestIssueDownloadNotification";
	public final static String LOGGING_TAG_ISSUE_VIEW = "RequestIssueViewNotification";
	public final static String LOGGING_TAG_MEDIA_LAUNCH = "RequestMediaLaunchNotification";
	public final static String LOGGING_TAG_PATCH = "RequestIssuePatchDownloadNotification";
	
	private XMLMaker()
	{
	}

	// CDATA 구간을 끝내는 "]]>" 를 나누어 값이 구간 밖으로 나가지 않도록 함
	private static String escapeCData(String value)
	{
		// A null value is returned as null, so concatenating it into the CDATA section writes the
		// four characters "null".
		if(value == null)
			return null;
		// Example: "a]]>b" becomes "a]]]]><![CDATA[>b". This ends the section after "a]]", then
		// starts a new section with ">b", and a parser joins the text back into "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	public String RequestLogin(String id, String pw)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");
		// This method sends RequestorID version 2.0. RequestIssueList and requestPaidIssueList
		// send 2.1 instead.
		sb.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		sb.append("<RequestAuthenticateMediaUser deviceType=\""+DEFINE.DEF_DEVICE_TYPE+"\" >");
		
		// The id and password are the only values passed through escapeCData before being wrapped
		// in CDATA.
		sb.append("<UserId><![CDATA["+escapeCData(id)+"]]></UserId>");
		sb.append("<Password><![CDATA["+escapeCData(pw)+"]]></Password>");
		
		sb.append("</RequestAuthenticateMediaUser>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();
	}
	
	public String RequestPublish(String issueID){
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");
		sb.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		// userId reads the shared DEFINE.login_id, so it carries whatever value is stored there
		// when the call is made.
		sb.append("<RequestIssuePublication " +
				"mediaId=\""+DEFINE.DEF_MEDIA_ID+"\" " +
				"issueId=\""+issueID+"\" " +
				"deviceType=\""+DEFINE.DEF_DEVICE_TYPE+"\" " +
						"userId=\""+DEFINE.login_id+"\" " +
				">");
		
		sb.append("</RequestIssuePublication>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();
	}
	
	public String RequestIssueListForCheck(int startRowNo, int rowsToFetch)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");
		sb.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		// The row arguments are written as decimal text with no range check. For example, (1, 20)
		// gives startRowNo="1" rowsToFetch="20".
		sb.append("<RequestPaginatedIssueList " 
				+ "mediaId=\"" + DEFINE.DEF_MEDIA_ID 
				+ "\" deviceType=\"" + DEFINE.DEF_DEVICE_TYPE 
				+ "\" startRowNo=\"" + Integer.toString(startRowNo)
				+ "\" rowsToFetch=\"" + Integer.toString(rowsToFetch) 
				+ "\" userId=\"" + DEFINE.login_id 
				+ "\" >");

		sb.append("</RequestPaginatedIssueList>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();		
	}
	
	public String RequestUAID()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");

		sb.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		// This request does not include DEFINE.uaid. Most of the later requests send DEFINE.uaid
		// as an attribute.
		sb.append("<RequestUAID mediaId=\""+DEFINE.DEF_MEDIA_ID+"\" deviceType=\""+DEFINE.DEF_DEVICE_TYPE+"\" >");
		
		// gender and ageGroup are read from DEFINE at call time. The same ClientInformation block
		// is repeated in SendNotificationFooter.
		sb.append("<ClientInformation gender=\""+DEFINE.gender+"\" ageGroup=\""+DEFINE.age_group+"\" >");
		sb.append("<OS>"+DEFINE.DEF_OS+"</OS>");
		sb.append("<DeviceName>"+DEFINE.DEF_DEVICE_NAME+"</DeviceName>");
		sb.append("<RegionCode><![CDATA["+DEFINE.DEF_REGION_CODE+"]]></RegionCode>");
		sb.append("</ClientInformation>");
		
		sb.append("</RequestUAID>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();
		
	}
	
	public String RequestIssueList(int startRowNo, int rowsToFetch)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");
		sb.append("<Source><RequestorID version=\"2.1\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		String str_stroeid;
		// Maps the build's market type to the storeId attribute. Any value that matches no case
		// falls through to the default store id. requestPaidIssueList repeats this same mapping.
		switch(DEFINE.DEF_MARKET_TYPE){
			case DEFINE.MARKET_TYPE_TSTORE:
				str_stroeid = "tstore";
				break;
			case DEFINE.MARKET_TYPE_UPLUS_MARKET:
				str_stroeid = "uplusstore";
				break;
			case DEFINE.MARKET_TYPE_OLLEH:
				str_stroeid = "ollehmarket";
				break;
			default:
				str_stroeid = "googleplay";
				break;
		}
		// Unlike RequestIssueListForCheck, this request identifies the client by uaid and storeId
		// instead of userId.
		sb.append("<RequestPaginatedIssueList mediaId=\"" + DEFINE.DEF_MEDIA_ID
				+"\" deviceType=\"" + DEFINE.DEF_DEVICE_TYPE 
				+"\" uaid=\"" + DEFINE.uaid
				+ "\" startRowNo=\"" + Integer.toString(startRowNo)
				+ "\" rowsToFetch=\"" + Integer.toString(rowsToFetch)
				+"\" storeId=\"" + str_stroeid +"\">");
		
		sb.append("</RequestPaginatedIssueList>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();
	}
	
	public String requestPaidIssueList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");
		sb.append("<Source><RequestorID version=\"2.1\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		String str_stroeid;
		switch(DEFINE.DEF_MARKET_TYPE){
			case DEFINE.MARKET_TYPE_TSTORE:
				str_stroeid = "tstore";
				break;
			case DEFINE.MARKET_TYPE_UPLUS_MARKET:
				str_stroeid = "uplusstore";
				break;
			case DEFINE.MARKET_TYPE_OLLEH:
				str_stroeid = "ollehmarket";
				break;
			default:
				str_stroeid = "googleplay";
				break;
		}
		
		// The row window is fixed to the first 1000 rows, starting at row 1, whatever the caller
		// wants.
		sb.append("<RequestPaginatedPaidIssueList mediaId=\"" + DEFINE.DEF_MEDIA_ID
				+"\" deviceType=\"" + DEFINE.DEF_DEVICE_TYPE 
				+"\" uaid=\"" + DEFINE.uaid
				+ "\" startRowNo=\"1\" rowsToFetch=\"1000\" storeId=\"" + str_stroeid +"\">");
		
		sb.append("</RequestPaginatedPaidIssueList>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();		
	}
	
	public String RequestMediaVersionInfo()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");
		sb.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		sb.append("<RequestMediaVersionInfo mediaId=\""+DEFINE.DEF_MEDIA_ID+"\" deviceType=\""+DEFINE.DEF_DEVICE_TYPE+"\" " +
				"uaid=\""+DEFINE.uaid+"\" >");
		
		sb.append("</RequestMediaVersionInfo>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();
	}

	public String RequestPatchInfo(String issueID, final String currentContentsVersionName) {
		// 패치 정보 요청 XML
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(XML_TOP);
		stringBuffer.append("<Request>");
		stringBuffer.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		stringBuffer.append("<RequestDetails>");
		// contentVersionName carries the version the caller currently has installed, so the server
		// can decide which patch to describe.
		stringBuffer.append("<RequestIssuePatchInfo issueId=\""+issueID+"\" deviceType=\""+DEFINE.DEF_DEVICE_TYPE+"\" " +
				"uaid=\""+DEFINE.uaid+"\" " +
				"contentVersionName=\"" + currentContentsVersionName + "\" " 
				+ ">");
		stringBuffer.append("</RequestIssuePatchInfo>");
		stringBuffer.append("</RequestDetails>");
		stringBuffer.append("</Request>");
		return stringBuffer.toString();
	}
		
	public String SendRegistrationID(String registrationId){
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");

		sb.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		// This form sends deviceType and uaid along with the registration id.
		// RequestRegistrationIDNotification uses the same element but sends only mediaId and
		// registrationId.
		sb.append("<RequestRegistrationIDNotification "
				+"mediaId=\""+DEFINE.DEF_MEDIA_ID
				+"\" registrationId=\""+registrationId
				+"\" deviceType=\""+DEFINE.DEF_DEVICE_TYPE
				+"\" uaid=\""+DEFINE.uaid+"\" >");
		
		sb.append("</RequestRegistrationIDNotification>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();
	}

	// 단말 ID(없으면 Wi-Fi MAC 주소)에 현재 시각을 붙여 로그 ID로 사용
	private String getLogIDandDate(Context context){
		// Time.format uses strftime patterns, so logDate is zero-padded year-month-day
		// hour:minute:second in the device's local time zone.
		Time now = new Time();
		now.setToNow();
		String logDate = now.format("%Y-%m-%d %H:%M:%S");
		
		String logID = null;
		// getDeviceId can throw a SecurityException if the app lacks the phone-state permission,
		// and it can return null. In both cases logID stays null and the Wi-Fi fallback below is
		// used.
		try{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			logID = telephonyManager.getDeviceId();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(logID == null){
			WifiManager wifi_manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo w_info = wifi_manager.getConnectionInfo();
            // getConnectionInfo returns information about the current Wi-Fi connection, and the
            // MAC address is taken from it.
            logID = w_info.getMacAddress();
		}
		
		// The millisecond timestamp is appended as digits. For example, an id "abc" at 1000 ms
		// gives "abc1000". If both lookups gave null, the result starts with "null".
		logID += System.currentTimeMillis();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<LogID>"+logID+"</LogID>");
		sb.append("<LogDate>"+logDate+"</LogDate>");
		return sb.toString();
	}
	
	public String SendNotificationHeader(String loggingTag){
		StringBuffer sb = new StringBuffer();
		
		sb.append(XML_TOP);
		
		sb.append("<Request>");

		sb.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		// loggingTag becomes the element name directly. The method returns with this element and
		// Logs still open, so the result is not well-formed until a footer is appended.
		sb.append("<"+loggingTag
			+" mediaId=\""+DEFINE.DEF_MEDIA_ID
		+"\" deviceType=\""+DEFINE.DEF_DEVICE_TYPE
		+"\" uaid=\""+DEFINE.uaid+"\" >");
		
		// Each body produced below is one Log element, and any number of them may be placed here
		// before the footer.
		sb.append("<Logs>");
		return sb.toString();
	}
	public String SendNotificationFooter(String loggingTag){
		StringBuffer sb = new StringBuffer();
		
		// Closes the Logs element and then the tag element opened by the header, so loggingTag
		// must equal the header's argument.
		sb.append("</Logs>");
		
		sb.append("<ClientInformation gender=\""+DEFINE.gender+"\" ageGroup=\""+DEFINE.age_group+"\" >");
		sb.append("<OS>"+DEFINE.DEF_OS+"</OS>");
		sb.append("<DeviceName>"+DEFINE.DEF_DEVICE_NAME+"</DeviceName>");
		sb.append("<RegionCode><![CDATA["+DEFINE.DEF_REGION_CODE+"]]></RegionCode>");
		sb.append("</ClientInformation>");
		
		sb.append("</"+loggingTag+">");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();
	}
	
 	/**
 	 * Each call to getLogIDandDate makes a fresh LogID and LogDate, so two bodies built for the
 	 * same issue still get different ids.
 	 */
 	public String makeDownloadNotificationBody(Context context, String issueID){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<Log>");
		
		sb.append(getLogIDandDate(context));
		sb.append("<IssueID>"+issueID+"</IssueID>");
		
		sb.append("</Log>");
		
		return sb.toString();
	}
	public String makePatchDownloadNotificationBody(Context context, String issueID, String patchedVersionName){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<Log>");
		
		sb.append(getLogIDandDate(context));
		sb.append("<IssueID>"+issueID+"</IssueID>");
		sb.append("<PatchVersionName>" + patchedVersionName + "</PatchVersionName>");
		
		sb.append("</Log>");
		
		return sb.toString();
	}
	/**
	 * pageViewCount is written as decimal text with no range check.
	 */
	public String makeIssueViewNotificationBody(Context context, String issueID, int pageViewCount){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<Log>");
		
		sb.append(getLogIDandDate(context));
		sb.append("<IssueID>"+issueID+"</IssueID>");
		sb.append("<PageView>"+Integer.toString(pageViewCount)+"</PageView>");
		
		sb.append("</Log>");
		
		return sb.toString();
	}
	
	/**
	 * A media launch log has no issue fields, only the generated LogID and LogDate.
	 */
	public String makeMediaLaunchNotificationBody(Context context){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<Log>");
		
		sb.append(getLogIDandDate(context));
		
		sb.append("</Log>");
		
		return sb.toString();
	}
	
	/**
	 * The element has only mediaId and registrationId. Compare SendRegistrationID, which also adds
	 * deviceType and uaid.
	 */
	public String RequestRegistrationIDNotification(String registrationId){
		StringBuffer sb = new StringBuffer();

		sb.append(XML_TOP);
		
		sb.append("<Request>");

		sb.append("<Source><RequestorID version=\"2.0\" clientVersion=\""+DEFINE.DEF_APP_VERSION_NAME+"\" /></Source>");
		
		sb.append("<RequestDetails>");
		
		sb.append("<RequestRegistrationIDNotification "
				+"mediaId=\""+DEFINE.DEF_MEDIA_ID
				+"\" registrationId=\""+registrationId
				+"\" >");
				
		sb.append("</RequestRegistrationIDNotification>");
		
		sb.append("</RequestDetails>");
		
		sb.append("</Request>");
		
		return sb.toString();
	}
	
}
