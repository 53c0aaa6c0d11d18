/*
 * Builds an immutable command made of a method name and a Parameter holding an app id, an optional
 * action and product ids. Private constructors make the static factories the only way to create
 * either object.
 */
package com.dravatix.billing.tstore;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {

	public final String method;
	public final Parameter param;

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}

	public static class Parameter {
		public final String appid;
		public final String action;
		public final List<String> product_id = new ArrayList<String>();

		private Parameter(String appid, String action, String... pids) {
			this.appid = appid;
			this.action = action;
			// A null varargs array leaves product_id empty; otherwise ids keep their given order.
			if (pids != null) {
				for (String p : pids) {
					product_id.add(p);
				}
			}
		}

		private Parameter(String appid, String... pids) {
			this.appid = appid;
			this.action = null;
			if (pids != null) {
				for (String p : pids) {
					product_id.add(p);
				}
			}
		}

		public static Parameter makeParam(String appid, String... pids) {
			return new Parameter(appid, pids);
		}
		
		/**
		 * makeParam("a", "x") resolves to the varargs overload, treating "x" as a product id;
		 * passing an array third selects this one with "x" as action.
		 */
		public static Parameter makeParam(String appid, String action, String[] pids) {
			return new Parameter(appid, action, pids);
		}

	}
}
