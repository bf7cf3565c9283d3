/*
 * Public-field holder for list-request parameters; the ints start at 0 and mMark at null.
 */
package com.elrilia.magicwidget.weather.http.model;

public class HttpRequestListBean {
    public int mItp;
    public int mPageid;
    public int mTypeid;
    public int mAccess;
    public int mMust;
    public String mMark;
}
