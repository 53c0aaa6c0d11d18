package com.dravatix.billing.tstore;

/**
 * T store 영수증 검증 응답
 */
public class VerifyReceipt {
	/**
	 * -1 when the answer has no status or could not be parsed.
	 */
	public int status;
	public String detail;
	public String message;
}
