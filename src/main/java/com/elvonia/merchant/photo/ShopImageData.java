/*
 * Makes one picked picture Parcelable so it can travel in an Intent or Bundle.
 */
package com.elvonia.merchant.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked picture: its file path, rotation in degrees and whether it is selected (nonzero).
 */
public class ShopImageData implements Parcelable {

	public String oriPath;
	public int direction;
	/**
	 * An int flag: 0 means not selected, any other value means selected.
	 */
	public int isSeleted;

	public ShopImageData() {
	}

	/**
	 * Reads in the order writeToParcel writes (path, rotation, selection), so the two methods must
	 * change together.
	 */
	protected ShopImageData(Parcel in) {
		oriPath = in.readString();
		direction = in.readInt();
		isSeleted = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(oriPath);
		dest.writeInt(direction);
		dest.writeInt(isSeleted);
	}

	public static final Parcelable.Creator<ShopImageData> CREATOR = new Parcelable.Creator<ShopImageData>() {

		@Override
		public ShopImageData createFromParcel(Parcel source) {
			return new ShopImageData(source);
		}

		@Override
		public ShopImageData[] newArray(int size) {
			return new ShopImageData[size];
		}
	};
}
