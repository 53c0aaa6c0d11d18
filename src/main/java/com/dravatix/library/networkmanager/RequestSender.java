/*
 * Sends request bodies to the app's server by HTTP POST and returns the response stream, fetches
 * URLs by GET for downloads (optionally resuming from a byte offset) and length checks, and posts
 * usage notifications. All calls share one HttpClient. It is created on first use and kept across
 * calls; stopRequest drops it so the next call builds a new one, and shutdown closes its
 * connections. Each notification method builds an XML entry with XMLMaker and appends the text
 * read from its own log file. It sends the result through sendRequest and judges the reply with
 * JSONParser.parseResult; when that fails, it saves the combined text back to the file.
 */
package com.dravatix.library.networkmanager;

import android.content.Context;
import android.util.Log;

import com.dravatix.library.DEFINE;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.protocolmanager.JSONParser;
import com.dravatix.library.protocolmanager.XMLMaker;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RequestSender {
    /**
     * Default POST target for sendRequest and every notification method. sendRequest(String,
     * String) replaces it, and the new value stays for all later calls on this object.
     */
    private String connectURL = DEFINE.DEF_REQUEST_URL;
    /**
     * Target for both sendLoginRequest and sendCheckListRequest.
     */
    private String connectLoginURL = DEFINE.DEF_LOGIN_REQUEST_URL;
    /**
     * Shared by every request method; null means the next call creates a fresh DefaultHttpClient.
     */
    private HttpClient httpClient = null;

    /**
     * One file per notification kind, in DEFINE.DEF_MAGAZINE_DIRECTORY. Each holds entries whose
     * sending did not succeed, so they go out with the next notification of that kind.
     */
    private String DOWNLOAD_LOG_FILENAME = "dlog.txt";
    private String PATCH_LOG_FILENAME = "plog.txt";
    private String MEDIA_LAUNCH_LOG_FILENAME = "llog.txt";
    private String ISSUE_VIEW_LOG_FILENAME = "vlog.txt";

    /*==============================================
    -  Send HTTP POST data to server                                                          
    -  Input : requestMessage : http post data                          
    -  Return : ResponseMessage : http response message                                      
    =============================================*/
    public InputStream sendRequest(String requestMessage) {
        InputStream responseMessage = null;

        // A null body or URL returns null before any network work. A failed request gives the same
        // value, so a caller cannot tell these cases apart.
        if (requestMessage == null)
            return null;

		if (connectURL == null)
			return null;

		// In debug builds the whole request body goes to the log.
		if (DEFINE.DEBUG)
			Log.d(DEFINE.DEF_TAG, requestMessage);
        
		try {

            // Created here on first use, or again after stopRequest cleared it; later calls reuse
            // it and its connections.
            if (httpClient == null)
                httpClient = new DefaultHttpClient();

			/* Timeout 5 */
            HttpParams httpConnParams = new BasicHttpParams();
            int timeoutSocket = DEFINE.REQUEST_TIMEOUT;
            HttpConnectionParams.setConnectionTimeout(httpConnParams,timeoutSocket);
            int socketbuffer = 1024;
            HttpConnectionParams.setSocketBufferSize(httpConnParams,socketbuffer);
            
            // The body is encoded as UTF-8 and sent with content type text/xml, the form the
            // notification methods build with XMLMaker.
            StringEntity entityRequest = new StringEntity(requestMessage,"UTF-8");
            entityRequest.setContentType("text/xml");
            
            HttpPost httpPost = new HttpPost(connectURL);
            httpPost.setParams(httpConnParams);
            httpPost.setEntity(entityRequest);
 
            HttpResponse responsePOST = httpClient.execute(httpPost);
            // Only status 200 yields a stream. The caller owns that stream and must read or close
            // it before the client reuses the connection; any other answer is read off here.
            if (responsePOST.getStatusLine().getStatusCode() == 200)
                responseMessage = responsePOST.getEntity().getContent();
            else
                EntityUtils.consume(responsePOST.getEntity());
 
        } catch (Exception e) {
        	// Every exception (unreachable host, connect timeout, malformed URL) ends here and
        	// leaves the result null.
        	if(DEFINE.DEBUG)
        		Log.d(DEFINE.DEF_TAG, "RequestSender:sendRequest-" + connectURL);
			e.printStackTrace();
        }
		return responseMessage;
    }

    /*==============================================
    -  Send HTTP POST data to login server                                                          
    -  Input : requestMessage : http post data                          
    -  Return : ResponseMessage : http response message                                      
    =============================================*/
    public InputStream sendLoginRequest(String requestMessage) {
        InputStream responseMessage = null;

        // Same steps as sendRequest, but posts to connectLoginURL and tags its failure log with
        // this method's name.
        if (requestMessage == null)
            return null;

        if (connectLoginURL == null)
            return null;

        if (DEFINE.DEBUG)
            Log.d(DEFINE.DEF_TAG, requestMessage);

        try {

            if (httpClient == null)
                httpClient = new DefaultHttpClient();

            /* Timeout 5 */
            HttpParams httpConnParams = new BasicHttpParams();
            int timeoutSocket = DEFINE.REQUEST_TIMEOUT;
            HttpConnectionParams.setConnectionTimeout(httpConnParams,timeoutSocket);
            int socketbuffer = 1024;
            HttpConnectionParams.setSocketBufferSize(httpConnParams,socketbuffer);

            StringEntity entityRequest = new StringEntity(requestMessage,"UTF-8");
            entityRequest.setContentType("text/xml");

            HttpPost httpPost = new HttpPost(connectLoginURL);
            httpPost.setParams(httpConnParams);
            httpPost.setEntity(entityRequest);

            HttpResponse responsePOST = httpClient.execute(httpPost);
            if (responsePOST.getStatusLine().getStatusCode() == 200)
                responseMessage = responsePOST.getEntity().getContent();
            else
                EntityUtils.consume(responsePOST.getEntity());

        } catch (Exception e) {
            if(DEFINE.DEBUG)
                Log.d(DEFINE.DEF_TAG, "RequestSender:sendLoginRequest-" + connectLoginURL);
            e.printStackTrace();
        }
        return responseMessage;
    }

    /*==============================================
    -  Send HTTP POST data to login server                                                          
    -  Input : requestMessage : http post data                          
    -  Return : ResponseMessage : http response message                                      
    =============================================*/
    public InputStream sendCheckListRequest(String requestMessage) {
        InputStream responseMessage = null;

        // Posts to connectLoginURL exactly as sendLoginRequest does; only the failure log tag
        // differs.
        if (requestMessage == null)
            return null;

        if (connectLoginURL == null)
            return null;

        if (DEFINE.DEBUG)
            Log.d(DEFINE.DEF_TAG, requestMessage);

        try {

            if (httpClient == null)
                httpClient = new DefaultHttpClient();

            /* Timeout 5 */
            HttpParams httpConnParams = new BasicHttpParams();
            int timeoutSocket = DEFINE.REQUEST_TIMEOUT;
            HttpConnectionParams.setConnectionTimeout(httpConnParams,timeoutSocket);
            int socketbuffer = 1024;
            HttpConnectionParams.setSocketBufferSize(httpConnParams,socketbuffer);

            StringEntity entityRequest = new StringEntity(requestMessage,"UTF-8");
            entityRequest.setContentType("text/xml");

            HttpPost httpPost = new HttpPost(connectLoginURL);
            httpPost.setParams(httpConnParams);
            httpPost.setEntity(entityRequest);

            HttpResponse responsePOST = httpClient.execute(httpPost);
            if (responsePOST.getStatusLine().getStatusCode() == 200)
                responseMessage = responsePOST.getEntity().getContent();
            else
                EntityUtils.consume(responsePOST.getEntity());

        } catch (Exception e) {
            if(DEFINE.DEBUG)
                Log.d(DEFINE.DEF_TAG, "RequestSender:sendCheckListRequest-" + connectLoginURL);
            e.printStackTrace();
        }
        return responseMessage;
    }
    
    /*==============================================
    -  Send HTTP Get data to server                                                          
    -  Input : requestMessage : http get data                          
    -  Return : ResponseMessage : http response message                                      
    =============================================*/
    public HttpResponse sendRequestForDataReceive(String requestMessage) {
        HttpResponse responseMessage = null;

        // Here requestMessage is the whole URL to GET, not a body. The full HttpResponse is
        // returned whatever its status. The caller must check the status and read or consume the
        // entity before the shared client can reuse the connection.
        if (requestMessage == null)
            return null;

		try {

            if (httpClient == null)
                httpClient = new DefaultHttpClient();

			/* Timeout 15 */
            HttpParams httpConnParams = new BasicHttpParams();
            // 15000 ms, that is 15 seconds to connect, instead of DEFINE.REQUEST_TIMEOUT; no
            // buffer size is set.
            int timeoutSocket = 15000;
            HttpConnectionParams.setConnectionTimeout(httpConnParams,timeoutSocket);
            
            // A malformed URL makes HttpGet throw, which the catch turns into a null result.
            HttpGet httpGet = new HttpGet(requestMessage);
            httpGet.setParams(httpConnParams);

 
            responseMessage = httpClient.execute(httpGet);

        } catch (Exception e) {
        	if(DEFINE.DEBUG)
        		Log.d(DEFINE.DEF_TAG, "RequestSender:sendRequestForDataReceive-" + requestMessage);
			e.printStackTrace();
        }
		return responseMessage;
    }
    
    
    /*==============================================
    -  Send HTTP Get data to server                                                          
    -  Input : requestMessage : http get data                          
    -  Return : ResponseMessage : http response message                                      
    =============================================*/
    public HttpResponse sendRequestForDataReceive(String requestMessage, long offset) {
        HttpResponse responseMessage = null;

		// Differs from the one-argument form only in using DEFINE.REQUEST_TIMEOUT and in the
		// optional Range header.
		if (requestMessage == null)
			return null;

		try {
			if (DEFINE.DEBUG)
				Log.d(DEFINE.DEF_TAG, "sendRequestForDataReceive : url=>" +  requestMessage);
			
			if (httpClient == null)
				httpClient = new DefaultHttpClient();

			/* Timeout 5 */
            HttpParams httpConnParams = new BasicHttpParams();
            int timeoutSocket = DEFINE.REQUEST_TIMEOUT;
            HttpConnectionParams.setConnectionTimeout(httpConnParams,timeoutSocket);
            
            HttpGet httpGet = new HttpGet(requestMessage);
            
            // Resumes a partial download. An offset of 1048576 sends "Range: bytes=1048576-",
            // asking for every byte from that position to the end; 0 or a negative offset asks for
            // the whole file. A server may answer 206 with the rest or 200 with the full body, so
            // the caller must check the status before appending.
            if (offset > 0)
            {
            	httpGet.addHeader("Range", "bytes=" + String.valueOf(offset) + "-");
            }           

            httpGet.setParams(httpConnParams);

            if (DEFINE.DEBUG)
            	Log.d(DEFINE.DEF_TAG, "execute!");
            
            // As in the other overload, the response is returned unread whatever its status.
            responseMessage = httpClient.execute(httpGet);
             
        } catch (Exception e) {
        	if(DEFINE.DEBUG)
        		Log.d(DEFINE.DEF_TAG, "RequestSender:sendRequestForDataReceive-" + requestMessage);
			e.printStackTrace();
        }
		return responseMessage;
    }
    
    /**
     * Closes the connections held by the client's connection manager. The field keeps the client;
     * within this class only stopRequest makes the next call build a new one.
     */
    public void shutdown(){
        if (httpClient != null){
            httpClient.getConnectionManager().shutdown();
        }
    }

    /*==============================================
    -  Send HTTP Get data to server
    -  Input : requestMessage : http get data
    -  Return : ResponseMessage : http response message
    =============================================*/
    public long sendRequestForGetContentsLength(String requestMessage) {
        HttpResponse responseMessage = null;
        // Stays -1 for a null URL or a failed request. It is also negative when the server gives
        // no length, since getContentLength reports a negative value then.
        long contentsLength = -1;


        if (requestMessage != null) {
            try {

                if (httpClient == null)
                    httpClient = new DefaultHttpClient();

                HttpParams httpConnParams = new BasicHttpParams();
                int timeoutSocket = DEFINE.REQUEST_TIMEOUT;

                HttpConnectionParams.setConnectionTimeout(httpConnParams, timeoutSocket);
                HttpGet httpGet = new HttpGet(requestMessage);
                httpGet.setParams(httpConnParams);
                // A full GET is sent, not a HEAD; once the length is read the request is aborted,
                // so the body is not read and the connection is released.
                responseMessage = httpClient.execute(httpGet);

                /* Get contentsLength */
                contentsLength = responseMessage.getEntity().getContentLength();
                httpGet.abort();
            } catch (Exception e) {
                if (DEFINE.DEBUG)
                    Log.d(DEFINE.DEF_TAG, "RequestSender:sendRequestForDataReceive-" + requestMessage);
                e.printStackTrace();
            }
        }
        return contentsLength;
    }

	/*==============================================
	-  Send HTTP POST data to server                                                          
	-  Input : requestMessage : http post data       
			  connectURL : Connect URL                   
	-  Return : ResponseMessage : http response message                                      
	=============================================*/
    public InputStream sendRequest(String connectURL, String requestMessage) {
	    // Replaces the stored URL for more than this call: later sendRequest(String) calls and
	    // notification sends also go to it.
	    this.connectURL = connectURL;
	    return sendRequest(requestMessage);
    }

	/**
	 * Only drops the reference. It does not call shutdown or abort a request in progress, and the
	 * next request method creates a new client.
	 */
	public void stopRequest() {
        httpClient = null;
    }

    /*==============================================
    -  Send Download Notification log
    -  Input : downloadedIssueID : Downloaded issue ID
    -  Return : 
    =============================================*/
    public void sendLogForDownloadNotification(Context context, String downloadedIssueID)
    {
        // When DEFINE.DEF_CHECK_APP is true, every notification method returns without sending or
        // touching its log file.
        if (!DEFINE.DEF_CHECK_APP)
        {
            // A null or empty issue ID skips the whole step, so saved entries wait for a later
            // call.
            if (downloadedIssueID != null && downloadedIssueID.length() != 0)
            {
                String logBody = XMLMaker.me().makeDownloadNotificationBody(context, downloadedIssueID);

                /* Read previous data */
                logBody += FileManager.me().readLogFile(DEFINE.DEF_MAGAZINE_DIRECTORY, DOWNLOAD_LOG_FILENAME, true);

                String requestMessage = XMLMaker.me().SendNotificationHeader("RequestIssueDownloadNotification") + logBody + XMLMaker.me().SendNotificationFooter("RequestIssueDownloadNotification");
                InputStream responseMessage = sendRequest(requestMessage);

                // A null stream from a failed request also makes parseResult return false. Network
                // failures and non-200 result codes therefore both lead to saving.
                boolean isSuccess = JSONParser.me().parseResult(responseMessage);
                if (!isSuccess)
                {
                    /* Save Notification log body */
                    FileManager.me().saveLogFile(logBody, DEFINE.DEF_MAGAZINE_DIRECTORY, DOWNLOAD_LOG_FILENAME);
                }
            }
        }
    }

    /*==============================================
    -  Send Patch Download Notification log
    -  Input : patchedIssueID : Patched issue ID
               patchedVersionName : Patched version name
    -  Return :
    =============================================*/
    public void sendLogForPatchNotification(Context context, String patchedIssueID, String patchedVersionName)
    {
        if (!DEFINE.DEF_CHECK_APP)
        {
            // Both the issue ID and the version name must be non-empty; otherwise nothing is sent
            // or read.
            if (patchedIssueID != null && patchedIssueID.length() != 0 && patchedVersionName != null && patchedVersionName.length() != 0)
            {
                String logBody = XMLMaker.me().makePatchDownloadNotificationBody(context, patchedIssueID, patchedVersionName);

                /* Read previous data */
                logBody += FileManager.me().readLogFile(DEFINE.DEF_MAGAZINE_DIRECTORY, PATCH_LOG_FILENAME, true);

                String requestMessage = XMLMaker.me().SendNotificationHeader("RequestIssuePatchDownloadNotification") + logBody + XMLMaker.me().SendNotificationFooter("RequestIssuePatchDownloadNotification");
                InputStream responseMessage = sendRequest(requestMessage);

                boolean isSuccess = JSONParser.me().parseResult(responseMessage);
                if (!isSuccess)
                {
                    /* Save Notification log body */
                    FileManager.me().saveLogFile(logBody, DEFINE.DEF_MAGAZINE_DIRECTORY, PATCH_LOG_FILENAME);
                }
            }
        }
    }

    /*==============================================
    -  Send Media Launch Notification log
    -  Input :
    -  Return :
    =============================================*/
    public void sendLogForMediaLaunchNotification(Context context)
    {
        if (!DEFINE.DEF_CHECK_APP)
        {
            // Unlike the other notification methods there is no input check, so each call sends a
            // request when DEF_CHECK_APP is false.
            String logBody = XMLMaker.me().makeMediaLaunchNotificationBody(context);

            /* Read previous data */
            logBody += FileManager.me().readLogFile(DEFINE.DEF_MAGAZINE_DIRECTORY, MEDIA_LAUNCH_LOG_FILENAME, true);

            String requestMessage = XMLMaker.me().SendNotificationHeader("RequestMediaLaunchNotification") + logBody + XMLMaker.me().SendNotificationFooter("RequestMediaLaunchNotification");
            InputStream responseMessage = sendRequest(requestMessage);

            boolean isSuccess = JSONParser.me().parseResult(responseMessage);
            if (!isSuccess)
            {
                /* Save Notification log body */
                FileManager.me().saveLogFile(logBody, DEFINE.DEF_MAGAZINE_DIRECTORY, MEDIA_LAUNCH_LOG_FILENAME);
            }
        }
    }

    /*==============================================
    -  Send Issue View Notification log
    -  Input : issueID : issue ID
               viewCounts : View counts
    -  Return :
    =============================================*/
    public void sendLogForIssueViewNotification(Context context, String issueID, int viewCounts)
    {
        if (!DEFINE.DEF_CHECK_APP)
        {
            // A viewCounts of zero or less sends nothing, even when the issue ID is set.
            if (issueID != null && issueID.length() != 0 && viewCounts > 0)
            {
                String logBody = XMLMaker.me().makeIssueViewNotificationBody(context, issueID, viewCounts);

                /* Read previous data */
                logBody += FileManager.me().readLogFile(DEFINE.DEF_MAGAZINE_DIRECTORY, ISSUE_VIEW_LOG_FILENAME, true);

                String requestMessage = XMLMaker.me().SendNotificationHeader("RequestIssueViewNotification") + logBody + XMLMaker.me().SendNotificationFooter("RequestIssueViewNotification");
                InputStream responseMessage = sendRequest(requestMessage);

                boolean isSuccess = JSONParser.me().parseResult(responseMessage);
                if (!isSuccess)
                {
                    /* Save Notification log body */
                    FileManager.me().saveLogFile(logBody, DEFINE.DEF_MAGAZINE_DIRECTORY, ISSUE_VIEW_LOG_FILENAME);
                }
            }
        }
    }
}
