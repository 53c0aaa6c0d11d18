/*
 * Stand-in for the servers the app talks to and that nobody can reach here: the N2G ad server and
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
	private static final Pattern ELEMENT = Pattern.compile("<RequestDetails>\\s*<(\\w+)");

	private final HttpServer mServer;
	private final File mData;
	private final Map<String, List<String>> mReceived = new HashMap<String, List<String>>();

	public StandInServer(File data, int port) throws IOException {
		mData = data;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", this::handle);
	}

	public StandInServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** The request bodies received so far for one request element (e.g. RequestReportAdActivity). */
	public synchronized List<String> received(String element) {
		List<String> list = mReceived.get(element);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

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
			if ("POST".equals(ex.getRequestMethod()) && !path.startsWith("/oauth/") && !path.startsWith("/1.1/")) {
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				Matcher m = ELEMENT.matcher(body);
				String element = m.find() ? m.group(1) : "";
				record(element, body);
				send(ex, 200, answer(element, body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
			} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
				twitter(ex, path);
			} else if (path.startsWith("/uad/")) {
				uplus(ex, path);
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
			String slot = java.net.URLDecoder.decode(formValue(query, "var02"), "UTF-8");
			JSONObject slotData = readJson("uad/slots.json").optJSONObject(slot);
			if (slotData == null || !slotData.has("ad")) {
				send(ex, slotData == null ? 320 : 330, new byte[0], "text/plain");
				return;
			}
			record("uaddelivery", query);
			String device = formValue(query, "var09");
			JSONObject ad = slotData.getJSONObject("ad");
			for (JSONObject o : new JSONObject[] { ad, ad.optJSONObject("icon") }) {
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
		String token = Long.toHexString(System.nanoTime());
		String text;
		String type = "text/plain; charset=UTF-8";
		switch (path) {
		case "/oauth/request_token":
			text = "oauth_token=rt" + token + "&oauth_token_secret=rs" + token + "&oauth_callback_confirmed=true";
			break;
		case "/oauth/authorize":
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
			String status = java.net.URLDecoder.decode(formValue(body, "status"), "UTF-8");
			record("status", status);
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

	private static JSONObject user() throws JSONException {
		return new JSONObject().put("id", 1).put("name", "Stand-in").put("screen_name", "standin")
				.put("created_at", "Sun Dec 13 00:00:00 +0000 2026");
	}

	private static String formValue(String body, String name) {
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private String answer(String element, String body) throws JSONException, IOException {
		switch (element) {
		case "RequestAdInfo":
			return adInfo(attribute(body, "issueId"));
		case "RequestReportAdActivity":
			return result("200", "OK");
		default:
			return result("400", "unknown request " + element);
		}
	}

	/** The issue's slots from ads/issues.json, each campaign's content at /ad/<allotment>.zip. */
	private String adInfo(String issueId) throws JSONException, IOException {
		JSONObject issue = readJson("ads/issues.json").optJSONObject(issueId);
		if (issue == null) {
			return result("404", "no ads for issue " + issueId);
		}
		JSONArray slots = issue.getJSONArray("slots");
		for (int i = 0; i < slots.length(); i++) {
			JSONArray campaigns = slots.getJSONObject(i).getJSONArray("campaigns");
			for (int j = 0; j < campaigns.length(); j++) {
				JSONObject c = campaigns.getJSONObject(j);
				c.put("content_url", url() + "/ad/" + c.getString("allotment_id") + ".zip");
				c.put("content_updated", c.getString("updated"));
				c.put("schedule_updated", c.getString("updated"));
			}
		}
		return new JSONObject().put("result_code", "200").put("result_message", "OK").put("slots", slots).toString();
	}

	private static String result(String code, String message) throws JSONException {
		return new JSONObject().put("result_code", code).put("result_message", message).toString();
	}

	private JSONObject readJson(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8));
	}

	private static String attribute(String body, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	private static String name(String path, String ending) {
		return path.substring(path.lastIndexOf('/') + 1, path.length() - ending.length());
	}

	/** Zips a folder (its content at the zip's root) and sends it, honouring Range: bytes=N-. */
	private void sendZip(HttpExchange ex, File folder) throws IOException {
		if (!folder.isDirectory() || folder.getName().startsWith(".")) {
			send(ex, 404, ("no " + folder.getName()).getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			addToZip(zip, folder, "");
		}
		send(ex, 200, bos.toByteArray(), "application/zip");
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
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
		if (status == 200 && range != null && range.startsWith("bytes=")) {
			from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		ex.getResponseHeaders().set("Content-Type", type);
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
		while ((read = is.read(buffer)) > 0) {
			bos.write(buffer, 0, read);
		}
		return bos.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
		StandInServer server = new StandInServer(data, Integer.getInteger("standin.port", 8088)).start();
		System.out.println("stand-in server at " + server.url() + ", data " + data.getAbsolutePath());
	}
}
