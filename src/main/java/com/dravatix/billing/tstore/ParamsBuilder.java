/*
 * Collects key/value pairs in insertion order and joins them as key=value pairs separated by '&'.
 * Putting a key again replaces its value but keeps the key's first position.
 */
package com.dravatix.billing.tstore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * T store 결제 요청 파라미터 생성 (key=value&key=value)
 */
public class ParamsBuilder {

	private Map<String, String> mParams = new LinkedHashMap<String, String>();

	public ParamsBuilder put(String key, String value) {
		mParams.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
