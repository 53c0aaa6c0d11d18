/* Stand-in for SK planet's T store plugin response: the JSON text it hands back. */
package com.skplanet.dodo;

public class IapResponse {
	private String mContent;

	IapResponse(String content) {
		mContent = content;
	}

	public int getContentLength() {
		return mContent.length();
	}

	public String getContentToString() {
		return mContent;
	}
}
