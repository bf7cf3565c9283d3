/*
 * Holds one store theme's server metadata (ids, name, image URLs, version, designer, price, size,
 * download URL) along with local download flags and file paths, and can be passed between Android
 * components as a Parcelable. Callers fill it field by field through the setters, none of which
 * validate or derive anything. Only fourteen fields travel through a Parcel: the four int ids,
 * then ten strings. writeToParcel writes them and the private Parcel constructor reads them back
 * in the same order. Every other field, including mFeaturedType, mScore, mUseBack and all download
 * flags and local paths, comes back at 0, false or null after a round trip.
 */
package com.elrilia.magicwidget.weather.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeaturedThemeInfoBean implements Parcelable {
    /**
     * Holds -1 until setmId runs, so an unset id can be told apart from id 0; it is the only field
     * with a non-default starting value, and a parcelled copy takes the sender's value instead.
     */
    private int mId = -1;
    private int mDbId; // 数据库ID
    private int mTypeId; // 主题类型ID
    private int mMapId; // 客户端与服务器端主题类型映射表ID
    private String mResId; // 主题资源ID
    private int mFeaturedType; // 主题大类ID

    private String mName; // 主题名称
    private String mWidgetImg; // 主题组件图片
    private String mIconImg; // 主题APP图标图片
    private String mRefreshImg; // 刷新按钮图片，预留
    private String mTempNumImg; // 温度数字图片，预留
    private String mTimeNumImg; // 时间数字图片，预留
    private String mDetailImg; // 详情图片

    /**
     * Kept as an int flag rather than a boolean; the bean gives no meaning to particular values.
     */
    private int mUseBack; // 是否可以作为背景

    private int mScore; // 分数
    private String mVersionNum; // 版本

    private String mDesigner; // 开发者

    /**
     * Price and size stay as the server's text, so no numeric parsing or unit handling happens in
     * this bean.
     */
    private String mPrice; // 价格

    private String mSize; // 大小
    private String mDownloadUrl; // 下载url

    private int mDownloadCount; // 下载次数，预留

    private String mUpdateTime; // 更新时间，预留

    /**
     * Each image kind pairs an mIsDownload flag with a local path field; nothing here keeps a flag
     * and its path in step, so setting one never changes the other.
     */
    private boolean mIsDownloadWidgetImg;// 是否下载组件述图
    private String mWidgetImgPath; // 组件述图本地路径

    private boolean mIsDownloadIconImg;
    private String mIconImgPath;

    private String mDetailImgPath;

    private boolean mIsDownloadRefreshImg;
    private String mRefreshImgPath;

    private boolean mIsDownloadTempNumImg;
    private String mTempNumImgPath;

    private boolean mIsDownloadTimeNumImg;
    private String mTimeNumImgPath;

    private boolean mIsDownloadDetailImg;

    /**
     * Leaves every field at its default except mId, which stays -1; the setters then fill the bean
     * one field at a time.
     */
    public FeaturedThemeInfoBean() {}

    public int getmId() {
        return mId;
    }

    public void setmId(int id) {
        mId = id;
    }

    public int getmDbId() {
        return mDbId;
    }

    public void setmDbId(int dbId) {
        mDbId = dbId;
    }

    public int getmTypeId() {
        return mTypeId;
    }

    public void setmTypeId(int typeId) {
        mTypeId = typeId;
    }

    public int getmMapId() {
        return mMapId;
    }

    public void setmMapId(int mapId) {
        mMapId = mapId;
    }

    public String getmResId() {
        return mResId;
    }

    public void setmResId(String resId) {
        mResId = resId;
    }

    public int getmFeaturedType() {
        return mFeaturedType;
    }

    public void setmFeaturedType(int featuredType) {
        mFeaturedType = featuredType;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        mName = name;
    }

    public String getmWidgetImg() {
        return mWidgetImg;
    }

    public void setmWidgetImg(String widgetImg) {
        mWidgetImg = widgetImg;
    }

    public String getmIconImg() {
        return mIconImg;
    }

    public void setmIconImg(String iconImg) {
        mIconImg = iconImg;
    }

    public String getmRefreshImg() {
        return mRefreshImg;
    }

    public void setmRefreshImg(String refreshImg) {
        mRefreshImg = refreshImg;
    }

    public String getmTempNumImg() {
        return mTempNumImg;
    }

    public void setmTempNumImg(String tempNumImg) {
        mTempNumImg = tempNumImg;
    }

    public String getmTimeNumImg() {
        return mTimeNumImg;
    }

    public void setmTimeNumImg(String timeNumImg) {
        mTimeNumImg = timeNumImg;
    }

    public String getmDetailImg() {
        return mDetailImg;
    }

    public void setmDetailImg(String detailImg) {
        mDetailImg = detailImg;
    }

    public int getmUseBack() {
        return mUseBack;
    }

    public void setmUseBack(int useBack) {
        mUseBack = useBack;
    }

    public int getmScore() {
        return mScore;
    }

    public void setmScore(int score) {
        mScore = score;
    }

    public String getmVersionNum() {
        return mVersionNum;
    }

    public void setmVersionNum(String versionNum) {
        mVersionNum = versionNum;
    }

    public String getmDesigner() {
        return mDesigner;
    }

    public void setmDesigner(String designer) {
        mDesigner = designer;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String price) {
        mPrice = price;
    }

    public String getmSize() {
        return mSize;
    }

    public void setmSize(String size) {
        mSize = size;
    }

    public String getmDownloadUrl() {
        return mDownloadUrl;
    }

    public void setmDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public int getmDownloadCount() {
        return mDownloadCount;
    }

    public void setmDownloadCount(int downloadTimes) {
        mDownloadCount = downloadTimes;
    }

    public String getmUpdateTime() {
        return mUpdateTime;
    }

    public void setmUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public boolean getmIsDownloadWidgetImg() {
        return mIsDownloadWidgetImg;
    }

    public void setmIsDownloadWidgetImg(boolean isDownloadWidgetImg) {
        mIsDownloadWidgetImg = isDownloadWidgetImg;
    }

    public String getmWidgetImgPath() {
        return mWidgetImgPath;
    }

    public void setmWidgetImgPath(String widgetImgPath) {
        mWidgetImgPath = widgetImgPath;
    }

    public boolean getmIsDownloadIconImg() {
        return mIsDownloadIconImg;
    }

    public void setmIsDownloadIconImg(boolean isDownloadIconImg) {
        mIsDownloadIconImg = isDownloadIconImg;
    }

    public String getmIconImgPath() {
        return mIconImgPath;
    }

    public void setmIconImgPath(String iconImgPath) {
        mIconImgPath = iconImgPath;
    }

    public String getmDetailImgPath() {
        return mDetailImgPath;
    }

    public void setmDetailImgPath(String detailImgPath) {
        mDetailImgPath = detailImgPath;
    }

    public boolean getmIsDownloadRefreshImg() {
        return mIsDownloadRefreshImg;
    }

    public void setmIsDownloadRefreshImg(boolean isDownloadRefreshImg) {
        mIsDownloadRefreshImg = isDownloadRefreshImg;
    }

    public String getmRefreshImgPath() {
        return mRefreshImgPath;
    }

    public void setmRefreshImgPath(String refreshImgPath) {
        mRefreshImgPath = refreshImgPath;
    }

    public boolean getmIsDownloadTempNumImg() {
        return mIsDownloadTempNumImg;
    }

    public void setmIsDownloadTempNumImg(boolean isDownloadTempNumImg) {
        mIsDownloadTempNumImg = isDownloadTempNumImg;
    }

    public String getmTempNumImgPath() {
        return mTempNumImgPath;
    }

    public void setmTempNumImgPath(String tempNumImgPath) {
        mTempNumImgPath = tempNumImgPath;
    }

    public boolean getmIsDownloadTimeNumImg() {
        return mIsDownloadTimeNumImg;
    }

    public void setmIsDownloadTimeNumImg(boolean isDownloadTimeNumImg) {
        mIsDownloadTimeNumImg = isDownloadTimeNumImg;
    }

    public String getmTimeNumImgPath() {
        return mTimeNumImgPath;
    }

    public void setmTimeNumImgPath(String timeNumImgPath) {
        mTimeNumImgPath = timeNumImgPath;
    }

    public boolean getmIsDownloadDetailImg() {
        return mIsDownloadDetailImg;
    }

    public void setmIsDownloadDetailImg(boolean isDownloadDetailImg) {
        mIsDownloadDetailImg = isDownloadDetailImg;
    }

    @Override
    public String toString() {
        // Lists the ids, mFeaturedType, name, widget and icon URLs and store details, but omits
        // the refresh, digit and detail images, score, use-back flag, download count and all local
        // download state, so this log text shows no download progress; null strings print as
        // "null".
        return "FeaturedThemeInfoBean [mId="
                + mId
                + ", mDbId="
                + mDbId
                + ", mTypeId="
                + mTypeId
                + ", mMapId="
                + mMapId
                + ", mResId="
                + mResId
                + ", mFeaturedType="
                + mFeaturedType
                + ", mName="
                + mName
                + ", mWidgetImg="
                + mWidgetImg
                + ", mIconImg="
                + mIconImg
                + ", mVersionNum="
                + mVersionNum
                + ", mDesigner="
                + mDesigner
                + ", mPrice="
                + mPrice
                + ", mSize="
                + mSize
                + ", mDownloadUrl="
                + mDownloadUrl
                + ", mUpdateTime="
                + mUpdateTime
                + "]";
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints and strings are written, with no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild beans from a Parcel;
     * createFromParcel hands off to the private Parcel constructor, and newArray returns an array
     * of the given size filled with nulls.
     */
    public static final Creator<FeaturedThemeInfoBean> CREATOR = new Creator<FeaturedThemeInfoBean>() {

        @Override
        public FeaturedThemeInfoBean createFromParcel(Parcel source) {
            return new FeaturedThemeInfoBean(source);
        }

        @Override
        public FeaturedThemeInfoBean[] newArray(int size) {
            return new FeaturedThemeInfoBean[size];
        }
    };

    /**
     * The reads must mirror writeToParcel exactly: four readInt calls, then ten readString calls
     * in the same order. If the writer gained an extra string after mResId but this reader did
     * not, that extra value would land in mName, the name in mWidgetImg, and every later field
     * would shift by one.
     */
    private FeaturedThemeInfoBean(Parcel in) {
        mId = in.readInt();
        mDbId = in.readInt();
        mTypeId = in.readInt();
        mMapId = in.readInt();
        // readString gives back null when null was written, so null strings survive the round trip
        // unchanged.
        mResId = in.readString();
        mName = in.readString();
        mWidgetImg = in.readString();
        mIconImg = in.readString();
        mVersionNum = in.readString();
        mDesigner = in.readString();
        mPrice = in.readString();
        mSize = in.readString();
        mDownloadUrl = in.readString();
        mUpdateTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored; the write order here is the contract the Parcel
        // constructor reads against.
        dest.writeInt(mId);
        dest.writeInt(mDbId);
        dest.writeInt(mTypeId);
        dest.writeInt(mMapId);
        dest.writeString(mResId);
        dest.writeString(mName);
        dest.writeString(mWidgetImg);
        dest.writeString(mIconImg);
        dest.writeString(mVersionNum);
        dest.writeString(mDesigner);
        dest.writeString(mPrice);
        dest.writeString(mSize);
        dest.writeString(mDownloadUrl);
        dest.writeString(mUpdateTime);
    }

}
