/*
 * Groups store themes under one tab, along with the tab's type id, mark, name, display order, tab
 * type and new-theme flag. The theme list starts empty and grows through addStoreThemeInfoBean,
 * which skips nulls and entries already present. setmStoreThemeInfoBean installs a caller's list
 * as it is, and the getter returns the same list object, so changes a caller makes to it show up
 * in this tab.
 */
package com.elrilia.magicwidget.weather.http.model;

import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;

import java.util.ArrayList;

public class FeaturedThemeTab {

    /**
     * Starts at -1 and keeps that value until setmDbId runs.
     */
    private int mDbId = -1;
    /*
     * 主题类型ID 对于主题大类，通过统计字段得到
     */
    private int mTypeId;

    /*
     * 分类大类标识符 字符串类型 对于新旧客户端兼容的主题大类，服务器没有下发 本地采用是否精选主题区分主题大类
     */
    private String mMark;

    /*
     *  分类名称 字符串类型 对于主题大类，通过统计字段得到
     */
    private String mTypeName;

    /*
     * 展现优先级 整型 数字越小越靠前
     */
    private int mSequenceNum;

    /*
     *   主题区分类型
     */
    private int mTabType;

    /*
     * 是否有新主题
     */
    private boolean mHasNewTheme;

    /**
     * Created up front so the getter and addStoreThemeInfoBean start with an empty list; if
     * setmStoreThemeInfoBean is later given null, addStoreThemeInfoBean throws
     * NullPointerException at the contains call.
     */
    private ArrayList<StoreThemeInfoBean> mStoreThemeInfoBean = new ArrayList<StoreThemeInfoBean>();

    public FeaturedThemeTab() {
    }

    public int getmDbId() {
        return mDbId;
    }

    public void setmDbId(int mDbId) {
        this.mDbId = mDbId;
    }

    public int getmTypeId() {
        return mTypeId;
    }

    public void setmTypeId(int mTypeId) {
        this.mTypeId = mTypeId;
    }

    public String getmMark() {
        return mMark;
    }

    public void setmMark(String mMark) {
        this.mMark = mMark;
    }

    public String getmTypeName() {
        return mTypeName;
    }

    public void setmTypeName(String mTypeName) {
        this.mTypeName = mTypeName;
    }

    public int getmSequenceNum() {
        return mSequenceNum;
    }

    public void setmSequenceNum(int mSequenceNum) {
        this.mSequenceNum = mSequenceNum;
    }

    public int getmTabType() {
        return mTabType;
    }

    public void setmTabType(int mTabType) {
        this.mTabType = mTabType;
    }

    public boolean ismHasNewTheme() {
        return mHasNewTheme;
    }

    public void setmHasNewTheme(boolean mHasNewTheme) {
        this.mHasNewTheme = mHasNewTheme;
    }

    public ArrayList<StoreThemeInfoBean> getmStoreThemeInfoBean() {
        return mStoreThemeInfoBean;
    }

    public void setmStoreThemeInfoBean(ArrayList<StoreThemeInfoBean> mStoreThemeInfoBean) {
        this.mStoreThemeInfoBean = mStoreThemeInfoBean;
    }

    public void addStoreThemeInfoBean(StoreThemeInfoBean storeThemeInfoBean) {
        // Duplicates are found with a linear contains scan, so equality follows whatever equals
        // StoreThemeInfoBean defines; adding the same instance twice leaves a size of 1.
        if (storeThemeInfoBean == null || mStoreThemeInfoBean.contains(storeThemeInfoBean)) {
            return;
        }
        mStoreThemeInfoBean.add(storeThemeInfoBean);
    }

}
