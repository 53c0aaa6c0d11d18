/*
 * A string map of ad fields plus an optional Icon that the video display can show. It is
 * Parcelable so toWeb can pass it to the landing activity in an Intent. writeToParcel and the
 * private Parcel constructor must keep the same order: map, icon-present int, then banner, url,
 * begin, dpTime and canAction.
 */
package kr.co.lanleno.dmpcontrol.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 광고 한 건의 내용 (banner, thumbnail, dpType, dpTime, url, logUrl2, urlWF/url3G/url4G) 과
 * 동영상 위에 띄우는 아이콘.
 */
public class adContent implements Parcelable {

	public static class Icon {
		public String banner;
		public String url;
		/** seconds from the start; negative: seconds before the end */
		public int begin;
		public int dpTime;
		/**
		 * The JSON parser never sets this field, so it starts false and only travels through the
		 * parcel.
		 */
		public boolean canAction;
	}

	private HashMap<String, String> values = new HashMap<String, String>();
	private Icon icon;

	public adContent() {
	}

	public String get(String key) {
		return values.get(key);
	}

	public int getInt(String key) {
		try {
			// A missing key passes null to parseInt, which also throws NumberFormatException. So
			// missing, "" and "5.0" all give 0, while "5" gives 5.
			return Integer.parseInt(values.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(values);
		// The 1 or 0 marker tells the reader whether icon fields follow. Without it, a null icon
		// could not be told apart.
		dest.writeInt(icon == null ? 0 : 1);
		if (icon != null) {
			dest.writeString(icon.banner);
			dest.writeString(icon.url);
			dest.writeInt(icon.begin);
			dest.writeInt(icon.dpTime);
			dest.writeInt(icon.canAction ? 1 : 0);
		}
	}

	@SuppressWarnings("unchecked")
	private adContent(Parcel in) {
		values = (HashMap<String, String>) in.readSerializable();
		if (in.readInt() == 1) {
			icon = new Icon();
			icon.banner = in.readString();
			icon.url = in.readString();
			icon.begin = in.readInt();
			icon.dpTime = in.readInt();
			icon.canAction = in.readInt() == 1;
		}
	}

	/**
	 * Android looks this field up by name to rebuild the object from an Intent extra.
	 */
	public static final Parcelable.Creator<adContent> CREATOR = new Parcelable.Creator<adContent>() {
		public adContent createFromParcel(Parcel in) {
			return new adContent(in);
		}

		public adContent[] newArray(int size) {
			return new adContent[size];
		}
	};
}
