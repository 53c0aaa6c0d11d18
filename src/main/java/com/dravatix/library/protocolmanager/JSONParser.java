/*
 * Turns the server's JSON replies into app values: issue lists, a UAID, update and patch bundles,
 * login and publish results, and a plain success flag. Each public parse method reads the whole
 * stream through getStringFromStream and builds a JSONObject; it reads the payload only when
 * result_code is "200". Exceptions from a null stream, bad JSON or a missing required key are
 * caught, and the method returns what it held at that moment. That is a list of the issues parsed
 * so far, an empty UAID, a null or partly filled bundle, or false. parseIssueList also replaces
 * the subscription product list in DEFINE.mMedia.
 */
package com.dravatix.library.protocolmanager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	/**
	 * Created eagerly and reached only through me(). It keeps no state between calls, so one
	 * instance serves every caller.
	 */
	private static JSONParser _instance = new JSONParser();

	//Response's node
	private static final String RESULT_CODE = "result_code";
	private static final String RESULT_MESSAGE = "result_message";
	private static final String UAID = "uaid";
	private static final String ISSUE_ITEMS = "issue_items";
	private static final String PATCH_INFO = "patch_info";
	/**
	 * The public keys also name the entries in the bundles returned by parseMediaVersionInfo and
	 * parsePatchInfo, so callers read values with these constants.
	 */
	public static final String UPDATE_INFO = "update_info";
	public static final String MEDIA_VERSION_NAME = "media_version_name";
	public static final String ALERT_TEXT = "alert_text";
	public static final String MARKET_URL = "market_url";
	public static final String FORCE_TO_UPDATE = "force_to_update";
	public static final String PATCH_VERSION_NAME = "content_version_name";
	public static final String PATCH_URL = "patch_url";
	/**
	 * Key of the optional viewer type in a login reply, stored under the same name in the returned
	 * bundle.
	 */
	private static final String RESULT_VIEWER = "viewer_type";
	private static final String MEDIA_ID = "media_id";

	private JSONParser(){
	}
	
	public static JSONParser me() {
		return _instance;
	}
	
	/*==============================================
	-  Parse issue list                                                          
	-  Input : responseMessage                           
	-  Return : issue list                                                        
	=============================================*/		
	public ArrayList<Issue> parseIssueList(InputStream responseMessage) {
		// Issues are added one by one, so if the third item lacks a required key, the first two
		// are still returned. A non-200 code or an unreadable reply returns an empty list.
		ArrayList<Issue> issueList = new ArrayList<Issue>();

		try {
			JSONObject jo = new JSONObject(getStringFromStream(responseMessage));
			String resultCode = jo.getString(RESULT_CODE);
			
			if (resultCode.equals("200")) {
				/* Get Product info */
				DEFINE.mMedia.clearSubsSKU();
				if (jo.has("ars_items")) {
					JSONArray jArray = jo.getJSONArray("ars_items");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jSubscription = jArray.getJSONObject(i);
						// Each subscription needs both product_id and product_name. A missing one
						// stops parsing before any issue is read, so the issue list comes back
						// empty.
						DEFINE.mMedia.addSubsSKU(jSubscription.getString("product_id"), jSubscription.getString("product_name"));
					}
				}
				
				// issue_items is required; without it the list is empty.
				JSONArray jArray = jo.getJSONArray(ISSUE_ITEMS);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jIssue = jArray.getJSONObject(i);
					Issue issue = new Issue();
					// Every key read with getString below is required; a missing one ends the loop
					// at this issue.
					issue.setIssueId(jIssue.getString("issue_id"));
					issue.setIssueName(jIssue.getString("issue_name"));
					issue.setIssueDesc(jIssue.getString("issue_desc"));
					issue.setIssueDesc(jIssue.getString("issue_desc"));
					issue.setPublishYear(jIssue.getString("publish_year"));
					issue.setPublishMonth(jIssue.getString("publish_month"));
					issue.setStatus(jIssue.getString("status"));
					issue.setEventBadge(jIssue.getString("event_badge"));
					issue.setChargedItem(jIssue.getString("charged_item"));
					issue.setContentUrl(jIssue.getString("content_url"));
					issue.setContentVersionName(jIssue.getString("content_version_name"));
					issue.setContentMajorVersion(jIssue.getString("content_major_version"));
					issue.setContentMinorVersion(jIssue.getString("content_minor_version"));
					issue.setRequiredViewerVersionName(jIssue.getString("required_viewer_version_name"));
					issue.setRequiredViewerMajorVersion(jIssue.getString("required_viewer_major_version"));
					issue.setRequiredViewerMinorVersion(jIssue.getString("required_viewer_minor_version"));
					issue.setLargeCoverUrl(jIssue.getString("large_cover_url"));
					issue.setSmallCoverUrl(jIssue.getString("small_cover_url"));
					issue.setPreviewUrl1(jIssue.getString("preview_url1"));
					issue.setPreviewUrl2(jIssue.getString("preview_url2"));
					issue.setPreviewUrl3(jIssue.getString("preview_url3"));
					/* Add default values */
					issue.setDownloadStopped("N");
					issue.setRememberLastView(new String(""));
					String strOrder = jIssue.getString("issue_order");
	                // issue_order must be a plain integer string: "12" gives 12, while "", "12.0"
	                // or a number out of int range throw and end the loop.
	                issue.setIssueOrder((Integer.parseInt(strOrder)));
	                
	                /* Default product ID when missing or empty */
	                String productID = null;
	                if (jIssue.has("product_id"))
	                {
	                	productID = jIssue.getString("product_id");
	                }	                
	                if (TextUtils.isEmpty(productID))
	                {
	                	// Worked case: issue_id "1021" with product_id absent or "" gives "p1021".
	                	productID = "p" + issue.getIssueId();
	                }
	                issue.setProductId(productID);
					
					issueList.add(issue);
				}
			} else {
				if(DEFINE.DEBUG)
					Log.d(DEFINE.DEF_TAG, "JSONParser:ParseIssueList-ResultCode=>" + resultCode + " ResultMessage=>" + jo.getString(RESULT_MESSAGE));
			}
		} catch (Exception e) {
			if(DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, "JSONParser:ParseIssueList");
			e.printStackTrace();
		}
		return issueList;
	}
	
	/**
	 * Same item mapping as parseIssueList, but the subscription products in DEFINE.mMedia are left
	 * unchanged.
	 */
	public ArrayList<Issue> parsePaidIssueList(InputStream responseMessage) {
		ArrayList<Issue> issueList = new ArrayList<Issue>();

		try {
			JSONObject jo = new JSONObject(getStringFromStream(responseMessage));
			String resultCode = jo.getString(RESULT_CODE);
			
			if (resultCode.equals("200")) {
				
				JSONArray jArray = jo.getJSONArray(ISSUE_ITEMS);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jIssue = jArray.getJSONObject(i);
					Issue issue = new Issue();
					issue.setIssueId(jIssue.getString("issue_id"));
					issue.setIssueName(jIssue.getString("issue_name"));
					issue.setIssueDesc(jIssue.getString("issue_desc"));
					issue.setIssueDesc(jIssue.getString("issue_desc"));
					issue.setPublishYear(jIssue.getString("publish_year"));
					issue.setPublishMonth(jIssue.getString("publish_month"));
					issue.setStatus(jIssue.getString("status"));
					issue.setEventBadge(jIssue.getString("event_badge"));
					issue.setChargedItem(jIssue.getString("charged_item"));
					issue.setContentUrl(jIssue.getString("content_url"));
					issue.setContentVersionName(jIssue.getString("content_version_name"));
					issue.setContentMajorVersion(jIssue.getString("content_major_version"));
					issue.setContentMinorVersion(jIssue.getString("content_minor_version"));
					issue.setRequiredViewerVersionName(jIssue.getString("required_viewer_version_name"));
					issue.setRequiredViewerMajorVersion(jIssue.getString("required_viewer_major_version"));
					issue.setRequiredViewerMinorVersion(jIssue.getString("required_viewer_minor_version"));
					issue.setLargeCoverUrl(jIssue.getString("large_cover_url"));
					issue.setSmallCoverUrl(jIssue.getString("small_cover_url"));
					issue.setPreviewUrl1(jIssue.getString("preview_url1"));
					issue.setPreviewUrl2(jIssue.getString("preview_url2"));
					issue.setPreviewUrl3(jIssue.getString("preview_url3"));
					/* Add default values */
					issue.setDownloadStopped("N");
					issue.setRememberLastView(new String(""));
					String strOrder = jIssue.getString("issue_order");
	                issue.setIssueOrder((Integer.parseInt(strOrder)));

	                /* Default product ID when missing or empty */
	                String productID = null;
	                if (jIssue.has("product_id"))
	                {
	                	productID = jIssue.getString("product_id");
	                }	                
	                if (TextUtils.isEmpty(productID))
	                {
	                	productID = "p" + issue.getIssueId();
	                }
	                issue.setProductId(productID);
	                
					issueList.add(issue);
				}
			} else {
				if(DEFINE.DEBUG)
					Log.d(DEFINE.DEF_TAG, "JSONParser:ParsePaidIssueList-ResultCode=>" + resultCode + " ResultMessage=>" + jo.getString(RESULT_MESSAGE));
			}
		} catch (Exception e) {
			if(DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, "JSONParser:ParsePaidIssueList");
			e.printStackTrace();
		}
		return issueList;
	}
	/*==============================================
	-  Parse UAID                                                          
	-  Input : responseMessage                           
	-  Return : UAID                                                        
	=============================================*/		
	public String parseRequestUAID(InputStream responseMessage) {
		// Returns "" for a non-200 code or any failure, so callers get an empty UAID rather than
		// null.
		String uaid = "";
		try {
			JSONObject jo = new JSONObject(getStringFromStream(responseMessage));
			String resultCode = jo.getString(RESULT_CODE);
			if (resultCode.equals("200")) {
				uaid = jo.getString(UAID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, "JSONParser:parseRequestUAID");
		}
		return uaid;
	}
	
	/*==============================================
	-  Parse Media version info                                                          
	-  Input : responseMessage                           
	-  Return : Bundle(version info)                                                        
	=============================================*/		
	public Bundle parseMediaVersionInfo(InputStream responseMessage) {
		Bundle returnBundle = null;
		
		// Logs the stream object, not its content, and runs whether or not DEFINE.DEBUG is set.
		Log.d(DEFINE.DEF_TAG, "parseMediaVersionInfo=>" + responseMessage);
		
		try {
			JSONObject jo = new JSONObject(getStringFromStream(responseMessage));
			String resultCode = jo.getString(RESULT_CODE);
			if (resultCode.equals("200")) {
				// A "200" reply without update_info returns null, the same value a failure gives.
				if (jo.has(UPDATE_INFO))
				{
					JSONObject updateinfo = jo.getJSONObject(UPDATE_INFO);
					if (updateinfo != null)
					{
						// The bundle exists before the four reads. If, say, alert_text is missing,
						// the returned bundle holds only media_version_name.
						returnBundle = new Bundle();
						returnBundle.putString(MEDIA_VERSION_NAME, updateinfo.getString(MEDIA_VERSION_NAME));
						returnBundle.putString(ALERT_TEXT, updateinfo.getString(ALERT_TEXT));
						returnBundle.putString(FORCE_TO_UPDATE, updateinfo.getString(FORCE_TO_UPDATE));
						returnBundle.putString(MARKET_URL, updateinfo.getString(MARKET_URL));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnBundle;
	}
	
	/*==============================================
	-  Parse Patch(Delta) information                                                          
	-  Input : responseMessage                           
	-  Return : Bundle(patch info)                                                        
	=============================================*/		
	public Bundle parsePatchInfo(InputStream responseMessage) {
		Bundle returnBundle = null;
		try {
			JSONObject jo = new JSONObject(getStringFromStream(responseMessage));
			String resultCode = jo.getString(RESULT_CODE);
			if (resultCode.equals("200")) {
				
				// A "200" reply without patch_info returns null.
				if (jo.has(PATCH_INFO))
				{
					JSONObject updateinfo = jo.getJSONObject(PATCH_INFO);
					if (updateinfo != null)
					{
						// As in parseMediaVersionInfo, a missing later key returns a partly filled
						// bundle: without patch_url it holds only content_version_name.
						returnBundle = new Bundle();
						returnBundle.putString(PATCH_VERSION_NAME, updateinfo.getString(PATCH_VERSION_NAME));
						returnBundle.putString(PATCH_URL, updateinfo.getString(PATCH_URL));
						returnBundle.putString(FORCE_TO_UPDATE, updateinfo.getString(FORCE_TO_UPDATE));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnBundle;
	}
	
	/*==============================================
	-  Parse Result Message(Success:200/Fail:Otherwise)                                                           
	-  Input : responseMessage                           
	-  Return : Result Message                                                        
	=============================================*/		
	public boolean parseResult(InputStream responseMessage) {
		boolean isSuccess = false;
		try {
			JSONObject jo = new JSONObject(getStringFromStream(responseMessage));
			String resultCode = jo.getString(RESULT_CODE);
			// result_message must be present even though its value is unused. Without it getString
			// throws, and the method returns false even for code "200".
			jo.getString(RESULT_MESSAGE);
			if (resultCode.equals("200")) {
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, "JSONParser:parseResult");
		}
		return isSuccess;
	}
	
	/*==============================================
	-  Convert InputStream to String                                                                             
	=============================================*/	
	private String getStringFromStream(InputStream responseMessage) throws Exception{
		// Lines are joined without line breaks; the JSON still parses because breaks between
		// tokens are only whitespace.
		StringBuffer sb = new StringBuffer();
		String str;

		// Decodes as UTF-8 with a 2048-character buffer. A null stream throws here, and the
		// calling parse method catches it.
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(responseMessage,"UTF-8"),2*1024);
		while((str = bufReader.readLine()) != null) {
			sb.append(str);
			if(DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, "JSON:" + str);
		}
		// Closing the reader also closes the response stream, so each stream can be parsed only
		// once.
		bufReader.close();
		
		return sb.toString();
	}
	
	/*==============================================
	-  Login                                                          
	-  Input : responseMessage                           
	-  Return : Bundle(Result, Result Message)                                                        
	=============================================*/
	public Bundle parseLoginResult(InputStream responseMessage) {
        // Stays null if the reply cannot be read or lacks result_code or result_message.
        Bundle returnBundle = null;

        try {
            JSONObject jo = new JSONObject(getStringFromStream(responseMessage));
            String resultCode = jo.getString(RESULT_CODE);
            String message = jo.getString(RESULT_MESSAGE);

            // viewer_type is optional and defaults to "M"; it and media_id go into the bundle only
            // on success.
            String viewerType = "M";
            if (jo.has(RESULT_VIEWER)) {
                viewerType = jo.getString(RESULT_VIEWER);
            }

            returnBundle = new Bundle();
            // The bundle holds "result" and the message before media_id is read. A "200" reply
            // without media_id therefore returns a bundle with result true but no media_id or
            // viewer type.
            returnBundle.putBoolean("result", resultCode.equals("200"));
            returnBundle.putString("result_message", message);
            if (resultCode.equals("200")) {
                returnBundle.putString(MEDIA_ID, jo.getString(MEDIA_ID));
                returnBundle.putString(RESULT_VIEWER, viewerType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnBundle;
    }

	/*==============================================
	-  Publish from viewer                                                          
	-  Input : responseMessage                           
	-  Return : Result(Success:true/Fail:false)                                                        
	=============================================*/
	public boolean parsePublishResult(InputStream responseMessage) {
        boolean isPublishSuccess = false;

        try {
            JSONObject jo = new JSONObject(getStringFromStream(responseMessage));
            String resultCode = jo.getString(RESULT_CODE);
            // result_message is required here too: without it the method returns false even for
            // "200".
            String message = jo.getString(RESULT_MESSAGE);

            isPublishSuccess = resultCode.equals("200");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPublishSuccess;
    }
	
}
