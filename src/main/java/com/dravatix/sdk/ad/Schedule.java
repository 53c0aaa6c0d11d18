package com.dravatix.sdk.ad;

/**
 * A period in which a campaign may be shown.
 */
public class Schedule {
	private long start;
	private long end;

	public Schedule(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public boolean isUseable() {
		long now = System.currentTimeMillis();
		// Both ends are inclusive, in epoch milliseconds.
		return start <= now && now <= end;
	}
}
