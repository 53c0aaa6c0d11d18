/*
 * Turns one ad server JSON answer into an element. createAdElem copies every field of "ad" except
 * "icon" into an adContent as text. It builds an Icon from the nested object when one is present,
 * and wraps both with the closeButton flag in an adInfo. The top-level deviceId, interval and
 * isFree are stored alongside the caller's slot, delivery URL and house flag. The notify handler
 * is set afterwards with setNotifyHandler, and a display reads it when it is constructed.
 * clicked() marks the element and opens the landing page.
 */
package kr.co.lanleno.dmpcontrol;

import android.os.Handler;

import org.json.JSONObject;

import java.util.Iterator;

import kr.co.lanleno.dmpcontrol.action.toWeb;
import kr.co.lanleno.dmpcontrol.display.dispView;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.main.adInfo;

/**
 * 광고 서버 응답 한 건. 응답은 JSON:
 * {"deviceId":"..","interval":30,"isFree":1,"closeButton":true,
 *  "ad":{"banner":"..","thumbnail":"..","dpType":"F|B","dpTime":5,"url":"..","logUrl2":"..",
 *        "urlWF":"..","url3G":"..","url4G":"..","icon":{"banner":"..","url":"..","begin":2,"dpTime":3}}}
 */
public class LGUDMPAdElem {
	private String slotID;
	private String deliveryURL;
	private boolean houseAD;
	private String deviceId;
	private int interval;
	private int isFree;
	private boolean closeButton;
	private boolean clicked;
	private adInfo info;
	private Handler notifyHandler;

	public static LGUDMPAdElem createAdElem(String slotID, String deliveryURL, boolean houseAD, String response) throws Exception {
		JSONObject json = new JSONObject(response);
		// Non-JSON text or a missing "ad" object throws, so the caller gets an exception instead
		// of a partial element.
		JSONObject ad = json.getJSONObject("ad");
		adContent content = new adContent();
		for (Iterator<String> keys = ad.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!"icon".equals(key)) {
				// getString coerces non-string values, so "dpTime":5 is stored as "5" and read
				// back through adContent.getInt.
				content.put(key, ad.getString(key));
			}
		}
		JSONObject i = ad.optJSONObject("icon");
		if (i != null) {
			adContent.Icon icon = new adContent.Icon();
			icon.banner = i.optString("banner");
			icon.url = i.optString("url");
			// optInt yields 0 for a missing key, so an icon without begin starts at second 0.
			icon.begin = i.optInt("begin");
			icon.dpTime = i.optInt("dpTime");
			content.setIcon(icon);
		}
		LGUDMPAdElem elem = new LGUDMPAdElem();
		elem.slotID = slotID;
		elem.deliveryURL = deliveryURL;
		elem.houseAD = houseAD;
		elem.deviceId = json.optString("deviceId");
		elem.interval = json.optInt("interval");
		// The default of -1 keeps a missing field apart from 0, which means charged.
		elem.isFree = json.optInt("isFree", -1);
		// The server's closeButton goes only into adInfo. This element's own closeButton field
		// changes only through setCloseButton.
		elem.info = new adInfo(content, json.optBoolean("closeButton"));
		return elem;
	}

	public String getSlotID() {
		return slotID;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/** seconds until the next ad */
	public int getInterval() {
		return interval;
	}

	/** -1 unknown, 0 charged, 1 free */
	public int getIsFree() {
		return isFree;
	}

	public void setCloseButton(boolean closeButton) {
		this.closeButton = closeButton;
	}

	public boolean isCloseButton() {
		return closeButton;
	}

	public void setNotifyHandler(Handler handler) {
		notifyHandler = handler;
	}

	public Handler getNotifyHandler() {
		return notifyHandler;
	}

	public adInfo getAdInfo() {
		return info;
	}

	public boolean isClicked() {
		return clicked;
	}

	/** A click on the ad opens its landing page. */
	public void clicked(LGUDMPAdContainer adContainer, dispView view) {
		// The flag is set before the landing page opens, so dispView.isRunAction already sees the
		// click.
		clicked = true;
		new toWeb(info.getContent()).execute(adContainer);
	}
}
