package kr.co.lanleno.dmpcontrol.util;

/**
 * 이미지/광고 영역의 크기 (dp).
 */
public class ViewSize {
	/**
	 * A mutable holder that downloadImage fills in place.
	 */
	public int width;
	public int height;
}
