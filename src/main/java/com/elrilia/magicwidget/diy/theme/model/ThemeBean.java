/*
 * Carries the fields every theme bean shares: widget type and style codes, a hanging flag, a
 * version code, a theme id and a resource folder path. Subclasses fix the widget type and style in
 * their constructors (Current42ThemeBean 1, Current41ThemeBean 2, Days41ThemeBean 3) and add their
 * own parts. Their clone methods build on the copy made here.
 */
package com.elrilia.magicwidget.diy.theme.model;

/**
 * 主题描述
 *
 */
public class ThemeBean implements Cloneable {
    /**
     * Defaults to 1, the same type that Current42ThemeBean sets.
     */
    private int mWidgetType = 1;

    private int mStyle = 1;
    private boolean mIsHanging;
    private int mMgwVersionCode;
    private String mThemeId;
    // 资源文件夹路径
    private String mResFolderPath;

    public int getmWidgetType() {
        return mWidgetType;
    }

    public int getmStyle() {
        return mStyle;
    }

    public void setmWidgetType(int mWidgetType) {
        this.mWidgetType = mWidgetType;
    }

    public void setmStyle(int mStyle) {
        this.mStyle = mStyle;
    }

    public boolean ismIsHanging() {
        return mIsHanging;
    }

    public void setmIsHanging(boolean mIsHanging) {
        this.mIsHanging = mIsHanging;
    }

    public int getmMgwVersionCode() {
        return mMgwVersionCode;
    }

    public void setmMgwVersionCode(int mMgwVersionCode) {
        this.mMgwVersionCode = mMgwVersionCode;
    }

    public String getmThemeId() {
        return mThemeId;
    }

    public void setmThemeId(String mThemeId) {
        this.mThemeId = mThemeId;
    }

    public String getmResFolder() {
        return mResFolderPath;
    }

    public void setmResFolder(String mResFolderPath) {
        this.mResFolderPath = mResFolderPath;
    }

    /**
     * Takes over the parts of newTheme. The base bean has no parts; subclasses copy theirs.
     */
    public void updateTheme(ThemeBean newTheme) {
    }

    /**
     * True when every part the theme needs is set. The base bean has no parts.
     */
    public boolean isIntegral() {
        return true;
    }

    /**
     * Object.clone already copies every field, the folder path among them, so the copy shares this
     * bean's strings. The catch would leave the result null, but implementing Cloneable rules that
     * out.
     */
    @Override
    public Object clone() {
        ThemeBean bean = null;
        try {
            bean = (ThemeBean) super.clone();
            bean.mResFolderPath = mResFolderPath;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
