/*
 * Exposes its audio player view and reacts when another audio view stops.
 */
package com.dravatix.sdk.view;

public interface IN2GAudioView extends IN2GView {
	public void anotherAudioViewStopOperation();
	
	public N2GAudioPlayerView getAudioPlayerView();
}
