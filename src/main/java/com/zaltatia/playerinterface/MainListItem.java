/*
 * Carries a single string, the video's path or URL, through a Parcel so a play list can travel
 * inside an Intent. writeToParcel writes that one string, and CREATOR reads it back in the same
 * order.
 */
package com.zaltatia.playerinterface;

import android.os.Parcel;
import android.os.Parcelable;

/** One entry of a play list handed to MoviePlayerGLActivity: the video's path or URL. */
public class MainListItem implements Parcelable {
	private final String mData;

	public MainListItem(String data) {
		mData = data;
	}

	public String getData() {
		return mData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mData);
	}

	/**
	 * Reads exactly the one string that writeToParcel wrote. A null that was written comes back as
	 * null.
	 */
	public static final Creator<MainListItem> CREATOR = new Creator<MainListItem>() {
		@Override
		public MainListItem createFromParcel(Parcel in) {
			return new MainListItem(in.readString());
		}

		@Override
		public MainListItem[] newArray(int size) {
			return new MainListItem[size];
		}
	};
}
