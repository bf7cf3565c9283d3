/*
 * Plain holder of request-header values as public fields, set directly by callers with no getters,
 * defaults or checks; ints start at 0 and strings at null.
 */
package com.elrilia.magicwidget.weather.http.model;

public class HttpRequestHeadBean {
    public int mVip;
    public int mNetlog;
    public String mLocal;
    public String mPversion;
    public String mImsi;
    public String mCversion; //服务器所需的版本名
    public String mAndroidid;
    public String mMgtoken;
    public String mLauncherid;
    public int mOfficial;
    public int mSbuy;
    public String mLang;
    public String mSdk;
    public String mDpi;
    public String mClientid;
    public int mHasmarket;
    public String mSys;
    public String mNet;
    public int mCvnum;
    public String mChannel;
}
