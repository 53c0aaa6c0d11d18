/*
 * Holds one media title's identity, five boolean flags and a list of subscription SKUs, exposes
 * them through the IMedia getters, and moves between Android components as a Parcelable.
 * writeToParcel and readFromParcel must handle the same values in the same order: two strings,
 * five flag bytes, then the SKU array.
 */
package com.dravatix.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravatix.billing.SubsSKU;
import com.dravatix.viewer.IMedia;
import com.dravatix.viewer.ISubsSKU;

import java.util.ArrayList;

public class Media implements IMedia, Parcelable {
    
    public String mediaId;
    public String mediaName;
    
    public boolean hasShared;
    public boolean hasPurchased;
    public boolean hasSubscription;
    public boolean isComic;
    public boolean has3D;

    /**
     * Initialized here so the Parcel constructor has a list to fill; readFromParcel appends to any
     * entries already present instead of replacing them.
     */
    public ArrayList<SubsSKU> arrSubsSKUs = new ArrayList<>();

    public Media() {
    }

    public Media(Parcel in) {
        readFromParcel(in);
    }
    
    public String getMediaId() {
        return mediaId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public boolean hasShared() {
        return hasShared;
    }

    public boolean hasPurchased() {
        return hasPurchased;
    }

    public boolean hasSubscription() {
        return hasSubscription;
    }

    public boolean isComic() {
        return isComic;
    }
    
    public boolean has3D() {
        return has3D;
    }

    /**
     * Copies into a new list typed as ISubsSKU because ArrayList<SubsSKU> cannot be assigned to
     * ArrayList<ISubsSKU>; changing the returned list leaves arrSubsSKUs alone, though the SubsSKU
     * objects are shared.
     */
    @Override
    public ArrayList<ISubsSKU> getSubsSKUs() {
        ArrayList<ISubsSKU> subsSKUs = new ArrayList<ISubsSKU>();
        subsSKUs.addAll(arrSubsSKUs);
        return subsSKUs;
    }

    /**
     * No duplicate check, so adding the same productId twice gives two entries.
     */
    public void addSubsSKU(String productId, String title) {
        SubsSKU subsSKU = new SubsSKU();
        subsSKU.productId = productId;
        subsSKU.title = title;
        arrSubsSKUs.add(subsSKU);
    }

    public void clearSubsSKU() {
        if (arrSubsSKUs == null) arrSubsSKUs = new ArrayList<>();
        else arrSubsSKUs.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(mediaName);
        // Each flag takes one byte, 1 for true and 0 for false; readFromParcel treats only 1 as
        // true.
        dest.writeByte((byte) (hasShared ? 1 : 0));
        dest.writeByte((byte) (hasPurchased ? 1 : 0));
        dest.writeByte((byte) (hasSubscription ? 1 : 0));
        dest.writeByte((byte) (isComic ? 1 : 0));
        dest.writeByte((byte) (has3D ? 1 : 0));

        Parcelable[] subssku = new Parcelable[arrSubsSKUs.size()];
        for (int i = 0; i < arrSubsSKUs.size(); i++) {
            subssku[i] = arrSubsSKUs.get(i);
        }
        dest.writeParcelableArray(subssku, 0);
    }

    public void readFromParcel(Parcel in) {
        mediaId = in.readString();
        mediaName = in.readString();
        hasShared = in.readByte() == 1;
        hasPurchased = in.readByte() == 1;
        hasSubscription = in.readByte() == 1;
        isComic = in.readByte() == 1;
        has3D = in.readByte() == 1;

        // The SubsSKU class loader lets the Parcel rebuild SubsSKU entries while unmarshalling.
        Parcelable[] subssku = in.readParcelableArray(SubsSKU.class.getClassLoader());
        for (Parcelable p : subssku) {
            arrSubsSKUs.add((SubsSKU) p);
        }

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
