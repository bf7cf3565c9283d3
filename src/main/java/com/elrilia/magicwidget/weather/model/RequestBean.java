package com.elrilia.magicwidget.weather.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One city of a weather update request: id, name and the timestamp of the weather held now, so
 * that an answer with the same timestamp counts as "already latest".
 */
public class RequestBean implements Parcelable {
	public String mCityId;
	public String mCityName;
	public long mTimestamp;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCityId);
		dest.writeString(mCityName);
		dest.writeLong(mTimestamp);
	}

	public static final Parcelable.Creator<RequestBean> CREATOR = new Parcelable.Creator<RequestBean>() {
		@Override
		public RequestBean createFromParcel(Parcel source) {
			RequestBean bean = new RequestBean();
			bean.mCityId = source.readString();
			bean.mCityName = source.readString();
			bean.mTimestamp = source.readLong();
			return bean;
		}

		@Override
		public RequestBean[] newArray(int size) {
			return new RequestBean[size];
		}
	};
}
