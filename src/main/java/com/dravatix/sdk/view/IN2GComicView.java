/*
 * Holds a comic image and a scene count, and accepts scene rectangles with flags.
 */
package com.dravatix.sdk.view;

public interface IN2GComicView extends IN2GView {
	public void setComicImage(String comicImage);

	public String getComicImage();

	public void setSceneCount(int sceneCount);

	public void addScene(int x, int y, int width, int height, int flags);
}
