/*
 * Takes a one-time snapshot of device and app facts in the constructor by asking BaseInfoCollector
 * for each value, and getLog joins them into one "||"-separated record. The log id and product id
 * start at fixed values that only their setters change. The log time and mGoId are not filled by
 * the constructor and stay null until their setters are called. Every field has a setter, so a
 * caller can overwrite any value after construction. getLog reads the fields through the getters,
 * so the record always shows the latest values.
 */
package com.elrilia.magicwidget.statistics.model;

import android.content.Context;

import com.elrilia.magicwidget.statistics.BaseInfoCollector;

/**
 * 基本信息对象
 */
public class BaseInfoBean {
	/**
	 * Fixed starting values that getLog writes first unless setmLogId or setmProductId replace
	 * them.
	 */
	private int mLogId = 19;// 本次上传log编号
	private int mProductId = 27;// 产品编号
	private String mAndroidId;// 手机AndriodId
	/**
	 * The constructor does not set this, so it stays null unless setmLogTime runs before getLog,
	 * and the record then holds the text "null" in this slot.
	 */
	private String mLogTime;// 上传时间戳
	private String mOs;// 安卓版本号
	private String mRom;// 手机rom版本
	private String mPhoneModel;// 手机型号
	private String mCountryCode;// 国家码
	private String mChannel;// 渠道号
	private int mVersionCode;// 当前软件的versionCode
	private String mVersionName;// 当前软件的versionName
	private int mDeviceType;// 设备类型
	private String mPhoneNumber;// 手机号码
	private String mNetworkOperatorName;// 网络运营商名称
	private int mIsPay;// 当前版本是否是收费版本;1：true;0:false
	private int mIsGoLauncherUser;// 是不是go launcher用户；1:true;0:false
	/**
	 * Like mLogTime, this is not filled at construction and prints as "null" until setmGoId is
	 * called.
	 */
	private String mGoId;
	/**
	 * Holds whatever int getRootState returns, with no 1/0 mapping such as mIsPay and
	 * mIsGoLauncherUser get.
	 */
	private int mIsRoot; // 是否root

	/**
	 * Each value is fetched here once, so later device changes are not seen unless a setter
	 * overwrites the field. The context is only handed to the collector calls and is not stored.
	 */
	public BaseInfoBean(Context context) {
		mAndroidId = BaseInfoCollector.getAndroidId(context);
		mOs = BaseInfoCollector.getOSVersionName();
		mRom = BaseInfoCollector.getROMInfo();
		mPhoneModel = BaseInfoCollector.getPhoneModel();
		mCountryCode = BaseInfoCollector.getCountryCode(context);
		mChannel = BaseInfoCollector.getChannel(context);
		mVersionCode = BaseInfoCollector.getVersionCode(context);
		mVersionName = BaseInfoCollector.getVersionName(context);
		mDeviceType = BaseInfoCollector.getDeviceType(context);
		mPhoneNumber = BaseInfoCollector.getPhoneNumber(context);
		mNetworkOperatorName = BaseInfoCollector.getNetworkOperatorName(context);
		// The boolean answers are turned into 1 or 0 so that they print as single digits in
		// getLog.
		mIsPay = BaseInfoCollector.isPay() ? 1 : 0;
		mIsGoLauncherUser = BaseInfoCollector.isGOLauncherUser(context) ? 1 : 0;
		mIsRoot = BaseInfoCollector.getRootState();
	}

	public int getmLogId() {
		return mLogId;
	}

	public void setmLogId(int mLogId) {
		this.mLogId = mLogId;
	}

	public int getmProductId() {
		return mProductId;
	}

	public void setmProductId(int mProductId) {
		this.mProductId = mProductId;
	}

	public String getmAndroidId() {
		return mAndroidId;
	}

	public void setmAndroidId(String mAndroidId) {
		this.mAndroidId = mAndroidId;
	}

	public String getmLogTime() {
		return mLogTime;
	}

	public void setmLogTime(String mLogTime) {
		this.mLogTime = mLogTime;
	}

	public String getmOs() {
		return mOs;
	}

	public void setmOs(String mOs) {
		this.mOs = mOs;
	}

	public String getmRom() {
		return mRom;
	}

	public void setmRom(String mRom) {
		this.mRom = mRom;
	}

	public String getmPhoneModel() {
		return mPhoneModel;
	}

	public void setmPhoneModel(String mPhoneModel) {
		this.mPhoneModel = mPhoneModel;
	}

	public String getmCountryCode() {
		return mCountryCode;
	}

	public void setmCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}

	public String getmChannel() {
		return mChannel;
	}

	public void setmChannel(String mChannel) {
		this.mChannel = mChannel;
	}

	public int getmVersionCode() {
		return mVersionCode;
	}

	public void setmVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	public String getmVersionName() {
		return mVersionName;
	}

	public void setmVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}

	public int getmDeviceType() {
		return mDeviceType;
	}

	public void setmDeviceType(int mDeviceType) {
		this.mDeviceType = mDeviceType;
	}

	public String getmPhoneNumber() {
		return mPhoneNumber;
	}

	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public String getmNetworkOperatorName() {
		return mNetworkOperatorName;
	}

	public void setmNetworkOperatorName(String mNetworkOperatorName) {
		this.mNetworkOperatorName = mNetworkOperatorName;
	}

	public int getmIsPay() {
		return mIsPay;
	}

	public void setmIsPay(int mIsPay) {
		this.mIsPay = mIsPay;
	}

	public int getmIsGoLauncherUser() {
		return mIsGoLauncherUser;
	}

	public void setmIsGoLauncherUser(int mIsGoLauncherUser) {
		this.mIsGoLauncherUser = mIsGoLauncherUser;
	}

	public String getmGoId() {
		return mGoId;
	}

	public void setmGoId(String mGoId) {
		this.mGoId = mGoId;
	}

	public int getmIsRoot() {
		return mIsRoot;
	}

	public void setmIsRoot(int mIsRoot) {
		this.mIsRoot = mIsRoot;
	}

	/**
	 * Writes 18 values in a fixed order, with "||" between them and none after the last. With only
	 * the defaults set, the record starts "19||27||null||null||...". A null String becomes the
	 * text "null" through StringBuffer.append. Anything that splits on "||" depends on this order,
	 * so inserting or moving a field shifts every later column.
	 */
	public String getLog() {
		StringBuffer log = new StringBuffer();
		log.append(getmLogId()).append("||");
		log.append(getmProductId()).append("||");
		log.append(getmAndroidId()).append("||");
		log.append(getmLogTime()).append("||");
		log.append(getmOs()).append("||");
		log.append(getmRom()).append("||");
		log.append(getmPhoneModel()).append("||");
		log.append(getmCountryCode()).append("||");
		log.append(getmChannel()).append("||");
		log.append(getmVersionCode()).append("||");
		log.append(getmVersionName()).append("||");
		log.append(getmDeviceType()).append("||");
		log.append(getmPhoneNumber()).append("||");
		log.append(getmNetworkOperatorName()).append("||");
		log.append(getmIsPay()).append("||");
		log.append(getmIsGoLauncherUser()).append("||");
		log.append(getmGoId()).append("||");
		log.append(getmIsRoot());
		return log.toString();
	}
}
