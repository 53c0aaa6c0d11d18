/*
 * Requests an ad for one slot from the delivery server with an HTTP GET and turns the reply body
 * into an LGUDMPAdElem. requestAd builds the query with makeParams, which adds each URL-encoded
 * pair through appendParam, then sends it with a client limited to 10-second connect and read
 * timeouts. A 200 reply is decoded by generateString in the charset from getContentCharSet, or
 * UTF-8 when there is none, and the text goes to LGUDMPAdElem.createAdElem. Every failure path
 * returns null, and most first record an error code on the slot's AdStateManage instance.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 광고 정보를 전송을 요청한다. 관련 정보를 전문 형태로 보내며, 서버로부터 전문 형태의 광고 정보를 받아서
 * 광고 정보 객체(LGU DMP Ad Element)를 만든다.
 * 
 */
public class LGUDMPAdRequester {
	private static final String TAG = "LGUDMPAdRequester";

	// API Version
	private static final String SDK_VERSION = "3.0";
	// Char set
	private static final String CHARSET = "UTF-8";

	/**
	 * Used whenever the caller passes a null or empty delivery URL.
	 */
	public static String DEFAULT_DLY_URL = "http://adserver.example/cd/cdNavi/retrieveAdnPortal.dmd";

	private static int CON_TIMEOUT = 10 * 1000;		// Connection timeout(ms)
	private static int READ_TIMEOUT = 10 * 1000;	// Reading content timeout(ms)
	
	public LGUDMPAdRequester() {

	}
	
	/**
	 * Generates ad-server request URL.
	 * Generates ad descriptor from server reply. 
	 */
	public static LGUDMPAdElem requestAd(Context context, String deliveryURL, String slotID, boolean houseAD, String deviceId) {
		// A new client is built for each call, so requests share no connection state.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CON_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		// Stays empty unless the status is 200; other statuses return with their own error code.
		String response = "";
		int nStatus = 0;
		// Server URL (delivery URL)
		if(TextUtils.isEmpty(deliveryURL))
			deliveryURL = DEFAULT_DLY_URL;
		// Generate parameters.
		String sParam = makeParams(context, slotID, houseAD, deviceId);
		// Generates URL request.
		String mUrl = String.format("%s?%s", deliveryURL, sParam);
		PhoneManager.Debug(TAG, "deliveryURL: " + mUrl);
		// HTTP GET request
		HttpGet get = new HttpGet(mUrl);

		try {
			// Executes the request
			HttpResponse httpResponse = httpclient.execute(get);
			// Status code
			nStatus = httpResponse.getStatusLine().getStatusCode();
			// Extract response
			String charset = getContentCharSet(httpResponse.getEntity());
			// getContentCharSet returns null when the Content-Type header or its charset parameter
			// is missing, and UTF-8 is used in that case.
			if(TextUtils.isEmpty(charset))
				charset = CHARSET;

			if (nStatus == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				// Message size
				int contentLength = (int) httpResponse.getEntity().getContentLength();
				// Make into string
				response = generateString(inputStream, charset);
				
				// A body containing "<html>" is taken as a page rather than ad data, and it is
				// reported with error 1.
				if(response.indexOf("<html>") >= 0) {
					AdStateManage.getInstance(slotID).setError(1);
					return null;
				}
				// A declared Content-Length of 0 returns null without setting an error, while -1
				// (unknown length) passes on.
				if(contentLength == 0) {
					PhoneManager.Error(TAG, "The HTTP response is too long.");
					return null;
				}
				// Content reading finished successfully.
			} else {
				// Non-200 statuses map to slot error codes: 300 gives 1, 310 gives 4, 320 gives
				// 10, 330 gives 11, and any other status gives 8.
				switch(nStatus) {
				case 300:
					AdStateManage.getInstance(slotID).setError(1);
					break;
				case 310:
					AdStateManage.getInstance(slotID).setError(4);
					break;
				case 320:
					AdStateManage.getInstance(slotID).setError(10);
					break;
				case 330:
					AdStateManage.getInstance(slotID).setError(11);
					break;
				default:
					AdStateManage.getInstance(slotID).setError(8);
					break;
				}
				return null;
			}
		} catch (ClientProtocolException cpe) {
			// All three transport failures record error 5 and return null, and the finally block
			// still shuts the client down.
			PhoneManager.Error(TAG, "Http protocol error occured.", cpe);
			AdStateManage.getInstance(slotID).setError(5);
			return null;
		} catch (IllegalStateException ise) {
			PhoneManager.Error(TAG, "Could not get a HTTP response from the server.", ise);
			AdStateManage.getInstance(slotID).setError(5);
			return null;
		} catch (IOException ioe) {
			PhoneManager.Error(TAG, "Could not establish a HTTP connection to the server or could not get a response properly from the server.", ioe);
			AdStateManage.getInstance(slotID).setError(5);
			return null;
		} finally {
			// Release the connection, on the early returns too
			httpclient.getConnectionManager().shutdown();
		}
		
		LGUDMPAdElem elem = null;

		// An empty 200 body records error 8. If createAdElem throws, the exception is only logged
		// and null is returned with no error set.
		if (!TextUtils.isEmpty(response)) {
			try {
				// Create LGU DMP Ad Elem out of the response gotten from the ad server(delivery server)
				elem = LGUDMPAdElem.createAdElem(slotID, deliveryURL, houseAD, response);
			} catch (Exception e) {
				PhoneManager.Error(TAG, "createAdElem Error", e);
			}
		} else {
			AdStateManage.getInstance(slotID).setError(8);
		}

		return elem;

	}

	/**
	 * Make into string object from an input stream.
	 */
	private static String generateString(InputStream stream, String charset) {
		// An unsupported charset name falls back to the platform default. readLine strips line
		// breaks, so a body "a\nb" comes back as "ab", and a read error keeps the text read so
		// far.
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(stream, charset);
		} catch(UnsupportedEncodingException e) {
			reader = new InputStreamReader(stream);
		}
		BufferedReader buffer = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
		}
		try {
			stream.close();
		} catch (IOException e) {
		}
		return sb.toString();
	}

	/**
	 * Generate parameters.
	 */
	private static String makeParams(Context context, String slotID, boolean houseAD, String deviceId) {
		// Builds the query from fixed keys var01 to var09, leaving out var03 and var06, and var04
		// is always the empty regId. For slot "S1" with houseAD true, the string starts
		// "&var01=3.0&var02=S1&var04=&var05=".
		StringBuilder sb = new StringBuilder();
		String regId = "";
		// brand
		PhoneManager.getBrand(context);
		// model details
		String model = PhoneManager.getModel();

		appendParam(sb, "var01", SDK_VERSION);
		appendParam(sb, "var02", slotID);
		appendParam(sb, "var04", regId);
		appendParam(sb, "var05", TextUtils.isEmpty(model) ? "" : model);

		appendParam(sb, "var07", houseAD ? "TRUE" : "FALSE");
		appendParam(sb, "var08", "Android");
		appendParam(sb, "var09", deviceId);

		return sb.toString();
	}

	/**
	 * A null or empty value is sent as a bare "key=". Other values are URL-encoded in UTF-8, so a
	 * model "SM G9" becomes "SM+G9". Exceptions are only printed and are not passed to the caller.
	 */
	private static void appendParam(StringBuilder param, String key, String val) {
		try {
			String sEncrypt = val;
			if(TextUtils.isEmpty(val))
				param.append("&").append(URLEncoder.encode(key, CHARSET)).append("=").append("");
			else
				param.append("&").append(URLEncoder.encode(key, CHARSET)).append("=").append(URLEncoder.encode(sEncrypt, CHARSET));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the charset parameter of the first Content-Type element, so "text/plain;
	 * charset=EUC-KR" gives "EUC-KR". It returns null when the header or the parameter is absent,
	 * and the entity must be non-null.
	 */
	private static String getContentCharSet(final HttpEntity entity) throws ParseException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		String charset = null;
		if (entity.getContentType() != null) {
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		return charset;
	}

}
