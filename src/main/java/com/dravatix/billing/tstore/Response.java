/*
 * Holds a parsed command answer, filled by the JSON converter: a result code and message plus the
 * products the answer listed.
 */
package com.dravatix.billing.tstore;

import java.util.ArrayList;
import java.util.List;

/**
 * T store 명령 / 결제 응답
 */
public class Response {

	public Result result;

	public static class Result {
		public String code;
		public String message;
		public List<Product> product = new ArrayList<Product>();
	}

	public static class Product {
		public String id;
		public String name;
		public double price;
		/** yyyyMMddHHmmss */
		public String endDate;
	}
}
