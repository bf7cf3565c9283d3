/*
 * Holds one widget's settings (id, type, name, bound city id, theme id and a soft-delete flag) and
 * carries them across processes as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and the private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The two must therefore change together.
 */
package com.elrilia.magicwidget.appwidget.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetInfoBean implements Parcelable {

    /**
     * Starts at 0, so a bean built with the no-argument constructor and never filled reports
     * widget id 0.
     */
    protected int mWidgetId = 0;
    protected int mWidgetType;
    protected String mWidgetName;
    protected String mCurrentCityId;
    protected String mThemeId;
    /**
     * Soft-delete flag: true marks the widget as removed while its stored record remains.
     */
    protected boolean mIsDelete = false;

    public WidgetInfoBean() {
    }

    public boolean ismIsDelete() {
        return mIsDelete;
    }

    public void setmIsDelete(boolean mIsDelete) {
        this.mIsDelete = mIsDelete;
    }

    public String getmCurrentCityId() {
        return mCurrentCityId;
    }

    public void setmCurrentCityId(String mCurrentCityId) {
        this.mCurrentCityId = mCurrentCityId;
    }

    public int getmWidgetType() {
        return mWidgetType;
    }

    public void setmWidgetType(int mWidgetType) {
        this.mWidgetType = mWidgetType;
    }

    public int getmWidgetId() {
        return mWidgetId;
    }

    public void setmWidgetId(int mWidgetId) {
        this.mWidgetId = mWidgetId;
    }

    public String getmWidgetName() {
        return mWidgetName;
    }

    public void setmWidgetName(String mWidgetName) {
        this.mWidgetName = mWidgetName;
    }

    public String getmThemeId() {
        return mThemeId;
    }

    public void setmThemeId(String mThemeId) {
        this.mThemeId = mThemeId;
    }

    private WidgetInfoBean(Parcel in) {
        mWidgetId = in.readInt();
        mWidgetType = in.readInt();
        mWidgetName = in.readString();
        mCurrentCityId = in.readString();
        mThemeId = in.readString();
        // The flag was written as a one-element boolean array, so it is read back into a
        // preallocated array of length 1.
        boolean[] b = new boolean[1];
        in.readBooleanArray(b);
        mIsDelete = b[0];
    }

    public static final Creator<WidgetInfoBean> CREATOR = new Creator<WidgetInfoBean>() {

        @Override
        public WidgetInfoBean[] newArray(int size) {
            return new WidgetInfoBean[size];
        }

        @Override
        public WidgetInfoBean createFromParcel(Parcel in) {
            return new WidgetInfoBean(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidgetId);
        dest.writeInt(mWidgetType);
        dest.writeString(mWidgetName);
        dest.writeString(mCurrentCityId);
        dest.writeString(mThemeId);
        // The boolean goes into the Parcel wrapped in a one-element array, which is the shape the
        // reading constructor expects after the three strings.
        boolean[] b = new boolean[] {
            mIsDelete
        };
        dest.writeBooleanArray(b);
    }
}
