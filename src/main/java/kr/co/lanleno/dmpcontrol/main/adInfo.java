/*
 * Pairs an ad's content with whether a close button should show; both are fixed at construction.
 */
package kr.co.lanleno.dmpcontrol.main;

/**
 * 수신한 광고의 내용과 닫기 버튼 표시 여부.
 */
public class adInfo {
	private adContent content;
	private boolean closeButton;

	public adInfo(adContent content, boolean closeButton) {
		this.content = content;
		this.closeButton = closeButton;
	}

	public adContent getContent() {
		return content;
	}

	public boolean isCloseButton() {
		return closeButton;
	}
}
