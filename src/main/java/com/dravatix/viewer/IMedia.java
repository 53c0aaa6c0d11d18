/*
 * Parcelable media record exposing flags and ownership state, plus a subscription SKU list that
 * can be added to, read and cleared.
 */
package com.dravatix.viewer;

import android.os.Parcelable;

import java.util.ArrayList;

public interface IMedia extends Parcelable {
	public String getMediaId();
	public String getMediaName();
	public boolean isComic();
	public boolean has3D();
	public boolean hasPurchased();
	public boolean hasShared();
	public boolean hasSubscription();
	public void addSubsSKU(String productId, String title);
	public ArrayList<ISubsSKU> getSubsSKUs();
	public void clearSubsSKU();
}
