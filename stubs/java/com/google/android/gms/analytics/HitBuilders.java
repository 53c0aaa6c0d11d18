/* Stand-in for Google Analytics' HitBuilders: screen views and events as maps of fields. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("hitType", "appview");
			return hit;
		}
	}

	public static class EventBuilder {
		/**
		 * Keys here are plain names; the library's hit maps use parameter keys such as &t and &ec.
		 */
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put("hitType", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}
