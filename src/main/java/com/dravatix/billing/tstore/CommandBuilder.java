package com.dravatix.billing.tstore;

import com.dravatix.billing.tstore.CommandRequest.Parameter;

/**
 * T store 플러그인에 보낼 명령 JSON 생성
 */
public class CommandBuilder {

	public String requestProductInfo(String appid) {
		return build("request_product_info", Parameter.makeParam(appid));
	}

	/**
	 * No product id asks for the whole purchase history of appid.
	 */
	public String requestPurchaseHistory(String appid, String... productIds) {
		return build("request_purchase_history", Parameter.makeParam(appid, productIds));
	}

	public String chnageProductProperties(String appid, String action, String productId) {
		// A single product id is always sent as a one-element product_id array.
		return build("change_product_properties", Parameter.makeParam(appid, action, new String[] { productId }));
	}

	/**
	 * Returns null when the command cannot be turned into JSON, since toJson gives null on any
	 * JSON failure.
	 */
	private String build(String method, Parameter param) {
		return ConverterFactory.getConverter().toJson(CommandRequest.makeRequest(method, param));
	}
}
