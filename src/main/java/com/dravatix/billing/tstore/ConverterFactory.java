/*
 * Converts between the T store plugin's JSON and the billing classes. getConverter hands out one
 * shared JsonConverter, created on its first call. toJson serialises a command, and the two
 * fromJson methods parse a command answer or a receipt check. Parse failures do not throw; they
 * come back inside the returned object.
 */
package com.dravatix.billing.tstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T store JSON 변환기
 */
public class ConverterFactory {

	/**
	 * Null until the first getConverter call; every later call returns this same instance.
	 */
	private static Converter converter;

	public static Converter getConverter() {
		if (converter == null) {
			converter = new JsonConverter();
		}
		return converter;
	}

	private static class JsonConverter implements Converter {

		@Override
		public Response fromJson(String json) {
			Response response = new Response();
			response.result = new Response.Result();
			try {
				// A missing "result" object or malformed text throws here, and the catch then sets
				// an empty code and the parser's message.
				JSONObject result = new JSONObject(json).getJSONObject("result");
				response.result.code = result.optString("code");
				response.result.message = result.optString("message");
				// When there is no "product" array, the product list stays empty.
				JSONArray products = result.optJSONArray("product");
				for (int i = 0; products != null && i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					Response.Product product = new Response.Product();
					product.id = p.optString("id");
					product.name = p.optString("name");
					// A price that is absent or not a number becomes 0.
					product.price = p.optDouble("price", 0);
					product.endDate = p.optString("endDate");
					response.result.product.add(product);
				}
			} catch (JSONException e) {
				response.result.code = "";
				response.result.message = e.getMessage();
			}
			return response;
		}

		@Override
		public VerifyReceipt fromJson2VerifyReceipt(String json) {
			VerifyReceipt receipt = new VerifyReceipt();
			try {
				JSONObject obj = new JSONObject(json);
				// -1 marks both a missing status and text that could not be parsed at all.
				receipt.status = obj.optInt("status", -1);
				receipt.detail = obj.optString("detail");
				receipt.message = obj.optString("message");
			} catch (JSONException e) {
				receipt.status = -1;
				receipt.message = e.getMessage();
			}
			return receipt;
		}

		@Override
		public String toJson(CommandRequest commandRequest) {
			try {
				JSONObject param = new JSONObject();
				param.put("appid", commandRequest.param.appid);
				// action goes into the command only when it is set, as change_product_properties
				// does.
				if (commandRequest.param.action != null) {
					param.put("action", commandRequest.param.action);
				}
				// product_id is written on every command, unlike action.
				param.put("product_id", new JSONArray(commandRequest.param.product_id));
				return new JSONObject().put("method", commandRequest.method).put("param", param).toString();
			} catch (JSONException e) {
				// The caller gets null instead of an exception when a value cannot be put into
				// JSON.
				return null;
			}
		}
	}
}
