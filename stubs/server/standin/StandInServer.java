/*
 * Stand-in for the servers the app talks to and that nobody can reach here: the library server
 * (requests at /Library/RequestListener and /Pretest/RequestListener, issue zips, patches, covers and
 * previews, from library/catalogue.json and issues/), the N2G ad server and
 * its report logger, the U+ ad delivery server with its files and play/click logs, with the files
 * they name, and Twitter's OAuth and status endpoints (reached
 * through twitter4j's own twitter4j.* settings, see twitter4jSettings()). It runs on the loopback address only and answers
 * from its data folder (stubs/server/data) and from each request. Run alone:
 * mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=test
 * (port from -Dstandin.port, 8088 by default).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
	/**
	 * Takes the name of the first element inside RequestDetails. For example, "<RequestDetails>
	 * <RequestUAID ..." gives RequestUAID.
	 */
	private static final Pattern ELEMENT = Pattern.compile("<RequestDetails>\\s*<(\\w+)");

	private final HttpServer mServer;
	private final File mData;
	/**
	 * Keyed by XML element name or by the keys uaddelivery, uadlog and status. It is read and
	 * written only under this object's monitor, because exchanges run on pool threads.
	 */
	private final Map<String, List<String>> mReceived = new HashMap<String, List<String>>();

	public StandInServer(File data, int port) throws IOException {
		mData = data;
		// Binds only the loopback address. Port 0 takes an ephemeral port, and a backlog of 0 uses
		// the system default.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// A cached pool runs each exchange on its own thread, so a slow download does not hold up
		// other requests.
		mServer.setExecutor(Executors.newCachedThreadPool());
		// A single root context sends every path to handle, which dispatches by path.
		mServer.createContext("/", this::handle);
	}

	public StandInServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		// A delay of 0 closes the server at once, without waiting for exchanges still in progress.
		mServer.stop(0);
	}

	public String url() {
		// Reads the bound port, so the address is right even when the server was created with port
		// 0.
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** The request bodies received so far for one request element (e.g. RequestReportAdActivity). */
	public synchronized List<String> received(String element) {
		List<String> list = mReceived.get(element);
		// Returns a copy, so callers can iterate while handler threads append. An unknown element
		// gives an empty list.
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/**
	 * Creates the list on the first body recorded for an element.
	 */
	private synchronized void record(String element, String body) {
		List<String> list = mReceived.get(element);
		if (list == null) {
			mReceived.put(element, list = new ArrayList<String>());
		}
		list.add(body);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// POSTs are routed by the XML element in their body. The Twitter paths carry form
			// bodies and are handled separately.
			if ("POST".equals(ex.getRequestMethod()) && !path.startsWith("/oauth/") && !path.startsWith("/1.1/")) {
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				Matcher m = ELEMENT.matcher(body);
				// A body without RequestDetails gets element "", which is recorded and then
				// answered with a 400 result.
				String element = m.find() ? m.group(1) : "";
				record(element, body);
				// The refusal check comes after recording, so refused requests still appear in
				// received().
				if (isRefused(element)) {
					send(ex, 500, "refused".getBytes(StandardCharsets.UTF_8), "text/plain");
				} else if ("RequestReportAdActivity".equals(element)) {
					// the report logger answers in chunks, without a length
					ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
					// A length of 0 makes the exchange send the body chunked.
					ex.sendResponseHeaders(200, 0);
					try (OutputStream os = ex.getResponseBody()) {
						os.write(answer(element, body).getBytes(StandardCharsets.UTF_8));
					}
				} else {
					send(ex, 200, answer(element, body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
				}
			} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
				twitter(ex, path);
			} else if (path.startsWith("/uad/")) {
				uplus(ex, path);
			} else if (path.startsWith("/content/") || path.startsWith("/patch/")) {
				// The issue ID is the file name before its first underscore, so
				// "/patch/A12_1.1.zip" looks up A12.
				JSONObject issue = issue(name(path, ".zip").split("_")[0]);
				String folder = issue == null ? "" : path.startsWith("/content/") ? "issues/" + issue.getString("folder")
						: "patches/" + issue.getJSONObject("patch").getString("folder");
				sendZip(ex, new File(mData, folder));
			} else if (path.startsWith("/cover/") || path.startsWith("/preview/")) {
				// <id>_l.jpg, <id>_s.jpg: the first page's thumbnail; <id>_p<n>.jpg: page n's
				String[] parts = name(path, ".jpg").split("_");
				JSONObject issue = issue(parts[0]);
				File thumbnails = new File(mData, "issues/" + (issue == null ? "" : issue.getString("folder")) + "/thumbnails");
				File[] files = thumbnails.listFiles();
				int page = parts.length > 1 && parts[1].startsWith("p") ? Integer.parseInt(parts[1].substring(1)) - 1 : 0;
				// listFiles gives null when the thumbnails folder is missing; that case and a page
				// past the last file answer 404.
				if (files == null || page >= files.length) {
					send(ex, 404, ("no " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
				} else {
					// Files are sorted by name, so page n is the nth thumbnail in alphabetical
					// order.
					Arrays.sort(files);
					send(ex, 200, Files.readAllBytes(files[page].toPath()), "image/jpeg");
				}
			} else if (path.startsWith("/ad/") && path.endsWith(".zip")) {
				sendZip(ex, new File(mData, "ads/" + name(path, ".zip")));
			} else {
				send(ex, 404, ("no " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
			}
		} catch (Exception e) {
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	/**
	 * U+ ad delivery (/uad/delivery?var02=slot&var09=device) from uad/slots.json: an unknown slot
	 * answers HTTP 320, a slot without an ad 330. File names in an ad become addresses here, "log"
	 * the log address; the log GETs are kept (received("uadlog")).
	 */
	private void uplus(HttpExchange ex, String path) throws IOException, JSONException {
		String query = ex.getRequestURI().getRawQuery();
		if (path.equals("/uad/delivery")) {
			// The slot is URL-decoded, but the device value in var09 is used raw.
			String slot = java.net.URLDecoder.decode(formValue(query, "var02"), "UTF-8");
			// slots.json is read on every request, so edits to the data take effect without a
			// restart.
			JSONObject slotData = readJson("uad/slots.json").optJSONObject(slot);
			// Refused slots get an empty body and are not recorded, so received("uaddelivery")
			// counts only ads that were served.
			if (slotData == null || !slotData.has("ad")) {
				send(ex, slotData == null ? 320 : 330, new byte[0], "text/plain");
				return;
			}
			record("uaddelivery", query);
			String device = formValue(query, "var09");
			JSONObject ad = slotData.getJSONObject("ad");
			// Rewrites string values in the ad and in its optional icon object. The value "log"
			// becomes this server's log address, and a name of a file in uad/ becomes its
			// /uad/files/ address; for example, banner.png becomes url()/uad/files/banner.png.
			for (JSONObject o : new JSONObject[] { ad, ad.optJSONObject("icon") }) {
				// When the icon object is absent, the iterator is null and that pass is skipped.
				for (java.util.Iterator<String> keys = o == null ? null : o.keys(); keys != null && keys.hasNext();) {
					String key = keys.next();
					String value = o.optString(key);
					if ("log".equals(value)) {
						o.put(key, url() + "/uad/log?slot=" + slot);
					} else if (new File(mData, "uad/" + value).isFile()) {
						o.put(key, url() + "/uad/files/" + value);
					}
				}
			}
			// When var09 is empty, a new ID is made from "UD" and the hex of System.nanoTime();
			// otherwise the ID the client sent is echoed back.
			slotData.put("deviceId", device.isEmpty() ? "UD" + Long.toHexString(System.nanoTime()) : device);
			send(ex, 200, slotData.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
		} else if (path.equals("/uad/log")) {
			record("uadlog", query);
			send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
		} else if (path.startsWith("/uad/files/") && new File(mData, "uad/" + name(path, "")).isFile()) {
			send(ex, 200, Files.readAllBytes(new File(mData, "uad/" + name(path, "")).toPath()),
					path.endsWith(".html") ? "text/html" : "application/octet-stream");
		} else {
			send(ex, 404, ("no " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	/**
	 * Points the app's server fields here (library, login, N2G ad and report, U+ delivery) and
	 * twitter4j through its system properties. The app reads them after DEFINE.onCreate.
	 */
	public void pointApp() {
		// These are static fields, so the change applies to everything in this JVM that reads them
		// afterwards.
		com.dravatix.library.DEFINE.DEF_REQUEST_URL = url() + "/Library/RequestListener";
		com.dravatix.library.DEFINE.DEF_LOGIN_REQUEST_URL = url() + "/Pretest/RequestListener";
		com.dravatix.library.DEFINE.DEF_PRETEST_REQUEST_URL = url() + "/Pretest/RequestListener";
		com.dravatix.sdk.N2GData.REQUEST_URL = url() + "/Sdk/RequestListener";
		com.dravatix.sdk.N2GData.REPORT_URL = url() + "/Logger/RequestListener";
		com.dravatix.library.ad.N2GAdHandler.DEF_UAD_DELIVERY_URL = url() + "/uad/delivery";
		kr.co.lanleno.dmpcontrol.LGUDMPAdRequester.DEFAULT_DLY_URL = url() + "/uad/delivery";
		// System properties are global to the JVM, as are the fields above.
		for (Map.Entry<String, String> setting : twitter4jSettings().entrySet()) {
			System.setProperty(setting.getKey(), setting.getValue());
		}
	}

	/** The twitter4j settings that send its requests here. */
	public Map<String, String> twitter4jSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("twitter4j.http.useSSL", "false");
		settings.put("twitter4j.restBaseURL", url() + "/1.1/");
		settings.put("twitter4j.oauth.requestTokenURL", url() + "/oauth/request_token");
		settings.put("twitter4j.oauth.authorizationURL", url() + "/oauth/authorize");
		settings.put("twitter4j.oauth.authenticationURL", url() + "/oauth/authenticate");
		settings.put("twitter4j.oauth.accessTokenURL", url() + "/oauth/access_token");
		return settings;
	}

	/**
	 * Twitter: a request token, an authorize page showing a PIN, an access token for that PIN, the
	 * signed-in user, and status updates, which are kept (received("status")).
	 */
	private void twitter(HttpExchange ex, String path) throws IOException, JSONException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		// A new hex token is made for each request, so request and access tokens differ from call
		// to call.
		String token = Long.toHexString(System.nanoTime());
		String text;
		String type = "text/plain; charset=UTF-8";
		switch (path) {
		case "/oauth/request_token":
			text = "oauth_token=rt" + token + "&oauth_token_secret=rs" + token + "&oauth_callback_confirmed=true";
			break;
		case "/oauth/authorize":
			// Masking to 28 bits keeps the PIN non-negative and at most 268435455.
			text = "<html><body><div id=\"oauth_pin\"><code>" + (token.hashCode() & 0xfffffff) + "</code></div></body></html>";
			type = "text/html; charset=UTF-8";
			break;
		case "/oauth/access_token":
			text = "oauth_token=at" + token + "&oauth_token_secret=as" + token + "&user_id=1&screen_name=standin";
			break;
		case "/1.1/account/verify_credentials.json":
			text = user().toString();
			type = "application/json";
			break;
		case "/1.1/statuses/update.json":
			// Takes the first status= pair of the form body and URL-decodes it.
			String status = java.net.URLDecoder.decode(formValue(body, "status"), "UTF-8");
			record("status", status);
			// The status is recorded before it is counted, so the first status gets ID 1, the
			// second ID 2, and so on.
			text = new JSONObject().put("id", received("status").size()).put("text", status)
					.put("created_at", "Sun Dec 13 00:00:00 +0000 2026").put("user", user()).toString();
			type = "application/json";
			break;
		default:
			send(ex, 404, ("no " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		send(ex, 200, text.getBytes(StandardCharsets.UTF_8), type);
	}

	/**
	 * A fixed user whose ID and screen name match the user_id=1 and screen_name=standin given with
	 * the access token.
	 */
	private static JSONObject user() throws JSONException {
		return new JSONObject().put("id", 1).put("name", "Stand-in").put("screen_name", "standin")
				.put("created_at", "Sun Dec 13 00:00:00 +0000 2026");
	}

	/**
	 * Returns the raw, undecoded value of the first pair named exactly name, or "" if there is
	 * none. For example, "a=1&status=hi%20x" gives "hi%20x" for status.
	 */
	private static String formValue(String body, String name) {
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	/**
	 * The refused elements, the published issues and the UAID counter are all guarded by this
	 * object's monitor.
	 */
	private final java.util.Set<String> mRefused = new java.util.HashSet<String>();
	private final java.util.Set<String> mPublished = new java.util.HashSet<String>();
	private int mUaidCount = 0;

	/** Makes the server fail (HTTP 500) on one request element, or answer it again. */
	public synchronized void setRefused(String element, boolean refused) {
		if (refused) {
			mRefused.add(element);
		} else {
			mRefused.remove(element);
		}
	}

	private synchronized boolean isRefused(String element) {
		return mRefused.contains(element);
	}

	/**
	 * Library elements are tried first, then the N2G ad server's elements. Anything else gets a
	 * JSON 400 result, sent with HTTP status 200.
	 */
	private String answer(String element, String body) throws JSONException, IOException {
		String library = library(element, body);
		if (library != null) {
			return library;
		}
		switch (element) {
		case "RequestAdInfo":
			return adInfo(attribute(body, "issueId"));
		case "RequestReportAdActivity":
			return result("200", "OK");
		default:
			return result("400", "unknown request " + element);
		}
	}

	/**
	 * Rereads the catalogue on each call and returns the first issue whose issue_id matches, or
	 * null.
	 */
	private JSONObject issue(String issueId) throws IOException, JSONException {
		JSONArray issues = readJson("library/catalogue.json").getJSONArray("issues");
		for (int i = 0; i < issues.length(); i++) {
			if (issues.getJSONObject(i).getString("issue_id").equals(issueId)) {
				return issues.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Matches the first CDATA-wrapped element of that name without being greedy, and gives "" when
	 * it is absent.
	 */
	private static String cdata(String body, String element) {
		Matcher m = Pattern.compile("<" + element + "><!\\[CDATA\\[(.*?)\\]\\]></" + element + ">").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	/** Compares "major.minor" versions. */
	private static int compareVersion(String a, String b) {
		// Compares part by part as integers, with a missing part counting as 0. For example,
		// "1.10" against "1.9" gives 1, and "2" against "2.0" gives 0. A part that is not a number
		// throws, and handle then answers 500.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The library server's answer to one request, or null when the element is not its. */
	private String library(String element, String body) throws JSONException, IOException {
		JSONObject catalogue = readJson("library/catalogue.json");
		switch (element) {
		case "RequestUAID":
			synchronized (this) {
				// Each call raises the counter, giving U1001, U1002 and so on for the life of the
				// server.
				return new JSONObject().put("result_code", "200").put("uaid", "U" + (1000 + ++mUaidCount)).toString();
			}
		case "RequestMediaVersionInfo": {
			JSONObject media = catalogue.getJSONObject("media");
			JSONObject answer = new JSONObject().put("result_code", "200");
			// update_info is added only when the catalogue's media version is newer than the
			// clientVersion sent. With no clientVersion, no update is offered.
			Matcher client = Pattern.compile("clientVersion=\"([^\"]*)\"").matcher(body);
			if (client.find() && compareVersion(media.getString("media_version_name"), client.group(1)) > 0) {
				answer.put("update_info", new JSONObject().put("media_version_name", media.getString("media_version_name"))
						.put("alert_text", media.getString("alert_text")).put("force_to_update", media.getString("force_to_update"))
						.put("market_url", media.getString("market_url")));
			}
			return answer.toString();
		}
		case "RequestPaginatedIssueList":
		case "RequestPaginatedPaidIssueList": {
			// An empty userId means the list is not filtered by user. If several users share an
			// ID, the last one wins.
			String userId = attribute(body, "userId");
			JSONArray items = new JSONArray();
			JSONArray issues = catalogue.getJSONArray("issues");
			JSONObject user = null;
			for (int i = 0; i < catalogue.getJSONArray("users").length(); i++) {
				if (catalogue.getJSONArray("users").getJSONObject(i).getString("id").equals(userId)) {
					user = catalogue.getJSONArray("users").getJSONObject(i);
				}
			}
			if (!userId.isEmpty() && user == null) {
				return result("404", "no such user " + userId);
			}
			for (int i = 0; i < issues.length(); i++) {
				JSONObject issue = issues.getJSONObject(i);
				String id = issue.getString("issue_id");
				// Matches the ID with its quotes inside the user's JSON issue list, so "A1" does
				// not match "A12".
				if (user != null && !user.getJSONArray("issues").toString().contains("\"" + id + "\"")) {
					continue;
				}
				if (element.endsWith("PaidIssueList") && !"Y".equals(issue.getString("charged_item"))) {
					continue;
				}
				// For a known user, an issue not yet marked by RequestIssuePublication gets status
				// CF; otherwise it keeps the catalogue's status.
				items.put(issueItem(issue, user != null && !isPublished(id) ? "CF" : issue.getString("status")));
			}
			// startRowNo is 1-based and clamped to at least 1. For example, with 5 items, start 4
			// and 3 rows, the page holds indices 3 and 4. A missing attribute fails to parse and
			// gives a 500.
			int start = Math.max(1, Integer.parseInt(attribute(body, "startRowNo")));
			int rows = Integer.parseInt(attribute(body, "rowsToFetch"));
			JSONArray page = new JSONArray();
			for (int i = start - 1; i < Math.min(items.length(), start - 1 + rows); i++) {
				page.put(items.get(i));
			}
			return new JSONObject().put("result_code", "200").put("result_message", "OK")
					.put("ars_items", catalogue.getJSONArray("subscriptions")).put("issue_items", page).toString();
		}
		case "RequestAuthenticateMediaUser": {
			// The credentials come in CDATA elements. A known ID with the wrong password answers
			// 401, and an unknown ID answers 404.
			String id = cdata(body, "UserId");
			JSONArray users = catalogue.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if (user.getString("id").equals(id)) {
					if (!user.getString("password").equals(cdata(body, "Password"))) {
						return result("401", "wrong password");
					}
					return new JSONObject().put("result_code", "200").put("result_message", "OK")
							.put("media_id", user.getString("media_id")).put("viewer_type", user.getString("viewer_type")).toString();
				}
			}
			return result("404", "no such user");
		}
		case "RequestIssuePublication":
			synchronized (this) {
				// Published issues are kept for the server's lifetime and change the status in
				// later issue lists.
				mPublished.add(attribute(body, "issueId"));
			}
			return result("200", "OK");
		case "RequestIssuePatchInfo": {
			JSONObject issue = issue(attribute(body, "issueId"));
			JSONObject patch = issue == null ? null : issue.optJSONObject("patch");
			String installed = attribute(body, "contentVersionName");
			JSONObject answer = new JSONObject().put("result_code", "200");
			// patch_info is given only when the patch version is newer than the installed
			// contentVersionName.
			if (patch != null && compareVersion(patch.getString("content_version_name"), installed) > 0) {
				String version = patch.getString("content_version_name");
				// a newer major version is the whole issue again
				boolean major = Integer.parseInt(version.split("\\.")[0]) > Integer.parseInt(installed.split("\\.")[0]);
				answer.put("patch_info", new JSONObject().put("content_version_name", version).put("force_to_update", "N")
						.put("patch_url", url() + (major ? "/content/" : "/patch/") + issue.getString("issue_id") + "_" + version + ".zip"));
			}
			return answer.toString();
		}
		// These notifications are only acknowledged.
		case "RequestRegistrationIDNotification":
		case "RequestIssueDownloadNotification":
		case "RequestIssuePatchDownloadNotification":
		case "RequestMediaLaunchNotification":
		case "RequestIssueViewNotification":
			return result("200", "OK");
		default:
			// null tells answer to try the N2G ad server's elements.
			return null;
		}
	}

	private synchronized boolean isPublished(String issueId) {
		return mPublished.contains(issueId);
	}

	private JSONObject issueItem(JSONObject issue, String status) throws JSONException {
		String id = issue.getString("issue_id");
		// content_version_name must have a minor part; without a dot, version[1] throws and the
		// request answers 500.
		String[] version = issue.getString("content_version_name").split("\\.");
		// Every address points at this server's /content/, /cover/ and /preview/ routes, which
		// handle serves from the issue's folders.
		return new JSONObject().put("issue_id", id).put("issue_name", issue.getString("issue_name"))
				.put("issue_desc", issue.getString("issue_desc")).put("publish_year", issue.getString("publish_year"))
				.put("publish_month", issue.getString("publish_month")).put("status", status)
				.put("event_badge", issue.getString("event_badge")).put("charged_item", issue.getString("charged_item"))
				.put("content_url", url() + "/content/" + id + ".zip")
				.put("content_version_name", issue.getString("content_version_name"))
				.put("content_major_version", version[0]).put("content_minor_version", version[1])
				.put("required_viewer_version_name", "1.0").put("required_viewer_major_version", "1")
				.put("required_viewer_minor_version", "0")
				.put("large_cover_url", url() + "/cover/" + id + "_l.jpg").put("small_cover_url", url() + "/cover/" + id + "_s.jpg")
				.put("preview_url1", url() + "/preview/" + id + "_p1.jpg").put("preview_url2", url() + "/preview/" + id + "_p2.jpg")
				.put("preview_url3", url() + "/preview/" + id + "_p3.jpg").put("issue_order", issue.getInt("issue_order"))
				.put("product_id", issue.optString("product_id"));
	}

	/** The issue's slots from ads/issues.json, each campaign's content at /ad/<allotment>.zip. */
	private String adInfo(String issueId) throws JSONException, IOException {
		// The JSON is read fresh on each call, so the changes made below are never written back to
		// the file.
		JSONObject issue = readJson("ads/issues.json").optJSONObject(issueId);
		if (issue == null) {
			return result("404", "no ads for issue " + issueId);
		}
		JSONArray slots = issue.getJSONArray("slots");
		for (int i = 0; i < slots.length(); i++) {
			JSONArray campaigns = slots.getJSONObject(i).getJSONArray("campaigns");
			for (int j = 0; j < campaigns.length(); j++) {
				JSONObject c = campaigns.getJSONObject(j);
				// The content address is served by the /ad/ route as a zip of ads/<allotment_id>.
				c.put("content_url", url() + "/ad/" + c.getString("allotment_id") + ".zip");
				// Both update stamps copy the campaign's single "updated" value.
				c.put("content_updated", c.getString("updated"));
				c.put("schedule_updated", c.getString("updated"));
			}
		}
		return new JSONObject().put("result_code", "200").put("result_message", "OK").put("slots", slots).toString();
	}

	private static String result(String code, String message) throws JSONException {
		return new JSONObject().put("result_code", code).put("result_message", message).toString();
	}

	/**
	 * A missing data file throws IOException, which handle answers with 500.
	 */
	private JSONObject readJson(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Returns the value of the first name="value" attribute, or "" when there is none. The name is
	 * used in the pattern as it is.
	 */
	private static String attribute(String body, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * Strips everything up to the last slash and the given ending, so "/ad/X.zip" with ".zip"
	 * gives "X".
	 */
	private static String name(String path, String ending) {
		return path.substring(path.lastIndexOf('/') + 1, path.length() - ending.length());
	}

	/** Zips a folder (its content at the zip's root) and sends it, honouring Range: bytes=N-. */
	private void sendZip(HttpExchange ex, File folder) throws IOException {
		// A missing folder, or one whose name starts with a dot, answers 404.
		if (!folder.isDirectory() || folder.getName().startsWith(".")) {
			send(ex, 404, ("no " + folder.getName()).getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The whole zip is built in memory first, so its length is known and a Range request can
		// be cut from it.
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			addToZip(zip, folder, "");
		}
		send(ex, 200, bos.toByteArray(), "application/zip");
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		// Sorting the files and setting every entry's time to 0 make the same folder zip to the
		// same bytes each time. A ranged request built later therefore continues the earlier
		// bytes.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				ZipEntry entry = new ZipEntry(prefix + f.getName());
				entry.setTime(0);
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
		int from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only a 200 answer honours a Range header, and only its start is read. For example, with
		// 1000 bytes and "bytes=400-", the answer is 206 with "bytes 400-999/1000" and 600 bytes
		// of body.
		if (status == 200 && range != null && range.startsWith("bytes=")) {
			// A start past the end is clamped to the length, which leaves an empty body.
			from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// In sendResponseHeaders, -1 means no body, while 0 would mean a chunked body.
		ex.sendResponseHeaders(status, data.length - from == 0 ? -1 : data.length - from);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data, from, data.length - from);
		} catch (IOException abandoned) {
			// The app reads only the headers of some requests and drops the rest.
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((read = is.read(buffer)) > 0) {
			bos.write(buffer, 0, read);
		}
		return bos.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		// The data folder comes from the first argument and the port from the standin.port
		// property, 8088 by default. main returns while the server's threads keep serving.
		File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
		StandInServer server = new StandInServer(data, Integer.getInteger("standin.port", 8088)).start();
		System.out.println("stand-in server at " + server.url() + ", data " + data.getAbsolutePath());
	}
}
