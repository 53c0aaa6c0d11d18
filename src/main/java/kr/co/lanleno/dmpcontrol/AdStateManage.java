package kr.co.lanleno.dmpcontrol;

import java.util.HashMap;

/**
 * 슬롯별 마지막 광고 상태 코드.
 * 0 shown, 1 html answer or HTTP 300, 2 image/web load failure, 4 HTTP 310, 5 network error,
 * 6 requesting, 8 other status or empty answer, 10 HTTP 320, 11 HTTP 330 or empty slot.
 */
public class AdStateManage {
	private static final HashMap<String, AdStateManage> states = new HashMap<String, AdStateManage>();

	private int error;

	public static synchronized AdStateManage getInstance(String slotID) {
		// A null slot ID shares the empty-ID entry, so getInstance(null) and getInstance("")
		// return the same object.
		String key = slotID == null ? "" : slotID;
		AdStateManage state = states.get(key);
		if (state == null) {
			state = new AdStateManage();
			states.put(key, state);
		}
		return state;
	}

	public static synchronized void clear(String slotID) {
		// Removing drops the stored code; the next getInstance for this slot starts again from 0.
		states.remove(slotID == null ? "" : slotID);
	}

	public synchronized void setError(int error) {
		this.error = error;
	}

	public synchronized int getError() {
		return error;
	}
}
