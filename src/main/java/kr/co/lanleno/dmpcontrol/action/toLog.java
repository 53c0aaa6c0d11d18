/*
 * Sends a log URL as a fire-and-forget HTTP GET on a new background thread when the action runs.
 * doAction starts the thread only for a non-empty URL. The thread parses the URL and sends the
 * request with zero timeouts and a UTF-8 content charset, logs the body of non-200 replies through
 * generateString, and then shuts the client down. Parse and transport failures end the thread
 * without reporting anything to the caller.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.lanleno.dmpcontrol.PhoneManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class toLog extends action {
	protected static final String TAG = "toLog";
	private static final String CHARSET = "UTF-8";
	/**
	 * HttpClient reads zero as no timeout, so the thread waits as long as the connection stays
	 * open.
	 */
	private static int CON_TIMEOUT = 0;		// Connection timeout(ms)
	private static int READ_TIMEOUT = 0;	// Read timeout(ms)

	private String mLogUrl;

	/**
	 * The URL is stored as given and is checked only when doAction runs.
	 */
	public toLog(String url) {
		super(null);
		mLogUrl = url;
	}

	@Override
	public void doAction(View v) {
		if(!TextUtils.isEmpty(mLogUrl)) {
			PhoneManager.Debug(TAG, String.format("Log url: %s", mLogUrl));
			// The request runs off the calling thread, so handling the View event does not wait on
			// the network.
			new Thread(new Runnable() {
				@Override
				public void run() {
					URL destinationURL = null;
					try {
						destinationURL = new URL(mLogUrl);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					if(destinationURL == null) {
						return;
					}

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, CON_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
					HttpProtocolParams.setContentCharset(httpParameters, CHARSET);

					DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

					HttpGet get;
					try {
						// toURI rejects URLs that are not valid URIs, such as one with an
						// unescaped space, and the thread ends there.
						get = new HttpGet(destinationURL.toURI());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					// The exceptions below are ignored so that shutdown still runs, and a 200
					// reply is neither read nor logged.
					try {
						// 요청실행
						HttpResponse httpResponse = httpclient.execute(get);
						int nStatus = httpResponse.getStatusLine().getStatusCode();
						// 클릭 로그 전송 응답 확인.
						// An answer such as 204 No Content carries no body to read.
						if(nStatus != HttpStatus.SC_OK && httpResponse.getEntity() != null) {
							String response = generateString(httpResponse.getEntity().getContent(), CHARSET);
							PhoneManager.Debug(TAG, String.format("Log response[%d]: %s", nStatus, response));
						}
					} catch (ClientProtocolException cpe) {
						// HTTP 전송 오류.
					} catch (IllegalStateException ise) {
						// 서버응답 받지 못함
					} catch (IOException ioe) {
						// HTTP 연결 실패, 또는 서버로부터 응답을 정상적으로 받지 못함.
					} catch (IllegalArgumentException e) {
						// 요청 URL 에 대한 URI 오류.
					}

					// HTTP 연결 해제
					httpclient.getConnectionManager().shutdown();
				}
			}).start();
		}

	}

	/**
	 * 입력된 스트림을 문자열로 변환
	 */
	private static String generateString(InputStream stream, String charset) {
		// An unsupported charset falls back to the platform default, and line breaks are dropped.
		// Read and close errors are printed, and the text read so far is still returned.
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
			e.printStackTrace();
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
