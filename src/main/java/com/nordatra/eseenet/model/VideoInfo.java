/*
 * Passes a device's id, user, password and channel between components as a Parcelable.
 */
package com.nordatra.eseenet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class VideoInfo implements Parcelable {

	public String mDeviceId;
	public String mUser;
	public String mPassword;
	public int mChannel;
	public String verify;

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel source) {
			VideoInfo v = new VideoInfo();
			// Reads must follow the write order in writeToParcel: three strings, then the channel
			// int. verify is neither written nor read, so it is null after a round trip.
			v.mDeviceId = source.readString();
			v.mUser = source.readString();
			v.mPassword = source.readString();
			v.mChannel = source.readInt();
			return v;
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDeviceId);
		// Each write step is logged under the Parcel tag.
		Log.d("Parcel", "序列化1");
		dest.writeString(mUser);
		Log.d("Parcel", "序列化2");
		dest.writeString(mPassword);
		Log.d("Parcel", "序列化3");
		dest.writeInt(mChannel);
		Log.d("Parcel", "序列化");

	}

}
