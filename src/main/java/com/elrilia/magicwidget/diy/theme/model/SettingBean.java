/*
 * Holds the time and date display settings: a 24-hour flag, a local-time flag and an integer
 * date-format code. All fields are primitives, so the field-by-field copy from Object.clone is a
 * full copy.
 */
package com.elrilia.magicwidget.diy.theme.model;

import com.evrotia.core.util.Loger;

/**
 * 设置描述原子
 * 
 *
 */
public class SettingBean implements Cloneable {
	protected boolean mIs24Hour; // 设置：24小时格式
	protected boolean mIsLocalTime; // 设置：当地时间
	protected int mDateFormat; // 设置：日期格式
	public boolean ismIs24Hour() {
		return mIs24Hour;
	}
	public void setmIs24Hour(boolean mIs24Hour) {
		this.mIs24Hour = mIs24Hour;
	}
	public boolean ismIsLocalTime() {
		return mIsLocalTime;
	}
	public void setmIsLocalTime(boolean mIsLocalTime) {
		this.mIsLocalTime = mIsLocalTime;
	}
	public int getmDateFormat() {
		return mDateFormat;
	}
	public void setmDateFormat(int mDateFormat) {
		this.mDateFormat = mDateFormat;
	}
	
	/**
	 * Because the class implements Cloneable, super.clone does not throw, so null is not returned.
	 */
	public Object clone() {
		Object object = null;
		try {
			object = super.clone();
		} catch (CloneNotSupportedException e) {
			if(Loger.isD()) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
