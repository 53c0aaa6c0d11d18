/*
 * Holds a subscription product's ID and display title, and can be passed between Android
 * components as a Parcelable.
 */
package com.dravatix.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravatix.viewer.ISubsSKU;

/**
 * Tstore 자동구독 Dialog 표시를 위한 model 역활의 클래스(in-app purchase)
 * 
 */
public class SubsSKU implements Parcelable, ISubsSKU {
	public String productId;
	public String title;
	
	public SubsSKU() {
		
	}
	
	/**
	 * Reads in the same order writeToParcel writes: product ID first, then title.
	 */
	public SubsSKU(Parcel src) {
		this.productId = src.readString();
		this.title = src.readString();
	}
	
	@Override
	public String getProductId() {
		return productId;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.productId);
		dest.writeString(this.title);
	}
	
	/**
	 * Parcelable contract field that Android uses to rebuild single objects and arrays when
	 * unparceling.
	 */
	public static final Parcelable.Creator<SubsSKU> CREATOR = new Parcelable.Creator<SubsSKU>() {
		public SubsSKU createFromParcel(Parcel src) {
			return new SubsSKU(src);
		}
		public SubsSKU[] newArray(int size) {
			return new SubsSKU[size];
		}
	};
	
}
