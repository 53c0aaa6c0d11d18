/*
 * Converts JSON into Response or VerifyReceipt, and CommandRequest into JSON.
 */
package com.dravatix.billing.tstore;

public interface Converter {
	public Response fromJson(String json);
	public VerifyReceipt fromJson2VerifyReceipt(String json);
	public String toJson(CommandRequest commandRequest);
}
