package com.elrilia.magicwidget.slidingFrame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
* <br> 功能简述:侧滑frame.
* <br> 功能详细描述:将activity改造成一系列侧滑frame的集合，原MagicWigetActivity的内容将作为其中的一个frame展现，而左侧菜单视图也为一个frame
* <br> 注意:
*/
public abstract class SlidingFrame {
	/**
	 * Subclass constructors must set mRootView and mTitleView, because the manager reads them
	 * right after construction.
	 */
	protected int mFrameId;
	protected Activity mAttachActivity;
	protected View mRootView;
	protected View mTitleView;
	/**
	 * These flags start false and change only through the manager callbacks below.
	 */
	private boolean mIsOpen;
	private boolean mIsShow;
	private boolean mIsAttach;
	private boolean mIsDestroy;
	private boolean mIsSliding;
	private IMsgPoster mIMsgPoster;
	
	public SlidingFrame(int frameId, Activity attachActivity, IMsgPoster msgPoster) {
		mIsOpen = false;
		mIsShow = false;
		mIsAttach = false;
		mIsDestroy = false;
		mIsSliding = false;
		mFrameId = frameId;
		mAttachActivity = attachActivity;
		mIMsgPoster = msgPoster;
	}
	
	public int getFrameId() {
		return mFrameId;
	}
	
	public Activity getAttachActivity() {
		return mAttachActivity;
	}
	
	/**
	 * <br>功能简述:获取框架根视图
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return
	 */
	public View getRootView() {
		return mRootView;
	}
	
	/**
	 * <br>功能简述:获取标题视图
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return
	 */
	public View getTitleView() {
		return mTitleView;
	}
	
	/**
	 * <br>功能简述: MagicWigetActivity.onNewIntent(Intent intent)的相应回调
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param intent
	 */
	protected void onNewIntent(Intent intent) {
		
	}
	
	/**
	 * True from onStartSliding until the next onSlidingFinish.
	 */
	public boolean isSliding() {
		return mIsSliding;
	}
	
	public boolean isOpen() {
		return mIsOpen;
	}
	
	public boolean isShow() {
		return mIsShow;
	}
	
	public boolean isAttach() {
		return mIsAttach;
	}
	
	public boolean isDestroy() {
		return mIsDestroy;
	}
	
	/**
	 * <br>功能简述: 侧滑开始回调。此方法为管理类回调，子frame不要调用
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	protected void onStartSliding() {
		mIsSliding = true;
	}
	
	/**
	 * <br>功能简述: 侧滑结束回调。此方法为管理类回调，子frame不要调用
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param isOpen 侧滑结束时，frame是否为打开状态
	 */
	protected void onSlidingFinish(boolean isOpen) {
		// The manager passes true when the content is fully shown and false when the menu has
		// opened over it.
		mIsOpen = isOpen;
		mIsSliding = false;
	}
	
	/**
	 * <br>功能简述: 框架显示回调。此方法为管理类回调，子frame不要调用
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	protected void onShow() {
		mIsShow = true;
	}
	
	/**
	 * <br>功能简述: 框架隐藏回调。此方法为管理类回调，子frame不要调用
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	protected void onHide() {
		mIsShow = false;
	}
	
	/**
	 * <br>功能简述: 框架添加回调。此方法为管理类回调，子frame不要调用
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	protected void onAttach() {
		mIsAttach = true;
	}
	
	protected void onRemove() {
		mIsAttach = false;
	}
	
	protected void onDestroy() {
		mIsDestroy = true;
	}
	
	/**
	 * <br>功能简述: 向IMsgPoster对象传送消息，IMsgPoster对象是SlidingFrame的管理类。
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param msg
	 */
	protected void sendMsg(Msg msg) {
		// A null poster or a null msg is dropped silently; mSender is overwritten with this frame.
		if (mIMsgPoster != null && msg != null) {
			msg.mSender = this;
			mIMsgPoster.onReceiveMsg(msg);
		}
	}
	
	protected void showNavMenu() {
		Msg msg = new Msg();
		msg.mWhat = Msg.MSG_SHOW_NAV_MENU;
		sendMsg(msg);
	}
	
	protected void showMenu() {
		Msg msg = new Msg();
		msg.mWhat = Msg.MSG_SHOW_MENU;
		sendMsg(msg);
	}
	
	protected void toggleSliding() {
		Msg msg = new Msg();
		msg.mWhat = Msg.MSG_SLIDING_TOGGLE;
		sendMsg(msg);
	}
	
	/**
	 * <br>功能简述: 侧滑frame回退
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	protected void back() {
		Msg msg = new Msg();
		msg.mWhat = Msg.MSG_FRAME_BACK;
		sendMsg(msg);
	}
	
	/**
	 * <br>功能简述: setSlidingMode
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param mode
	 */
	protected void setSlidingMode(int mode) {
		Msg msg = new Msg();
		msg.mWhat = Msg.MSG_SET_SLIDING_CONTENT_TOUCH_MODE;
		// The int mode is autoboxed to an Integer in mExtra.
		msg.mExtra = mode;
		sendMsg(msg);
	}
	
	/**
	 * <br>功能简述: 开始一个新的侧滑frame
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param frameId
	 */
	protected void startSlidingFrame(int frameId) {
		// Starting the frame that is already showing is rejected by throwing instead of sending a
		// message.
		if (frameId == mFrameId) {
			throw new IllegalArgumentException("are you kidding me? you are here already, you want to start yourself? frameId: "+ frameId);
		}
		
		Msg msg = new Msg();
		msg.mWhat = Msg.MSG_FRAME_TO_FRAME;
		msg.mExtra = frameId;
		sendMsg(msg);
	}
	
	/**
	 * <br>功能简述:返回字符串资源
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param resId
	 * @return
	 */
	protected String getString(int resId) {
		return mAttachActivity.getString(resId);
	}
	
	/**
	 * <br>功能简述:返回字符串资源
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param resId
	 * @param formatArgs
	 * @return
	 */
	protected String getString(int resId, Object... formatArgs) {
		return mAttachActivity.getString(resId, formatArgs);
	}
	
	protected void startActivity(Intent intent) {
		mAttachActivity.startActivity(intent);
	}
	
	protected void sendBroadcast(Intent intent) {
		mAttachActivity.sendBroadcast(intent);
	}
	
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return mAttachActivity.registerReceiver(receiver, filter);
	}
	
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		mAttachActivity.unregisterReceiver(receiver);
	}
	
	protected ComponentName startService(Intent intent) {
		return mAttachActivity.startService(intent);
	}
	
	protected Context getApplicationContext() {
		return mAttachActivity.getApplicationContext();
	}
	
	/**
	 * <br>功能简述: Activity.onTouchEvent(MotionEvent event)回调，用来分发事件
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the manager and activity handle the event.
		return false;
	}
	
	/**
	 * <br>功能简述: Activity.onKeyDown()
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The manager runs its own key handling only when the frame returns false here.
		return false;
	}
	
	/**
	 * <br>功能简述: Activity.onKeyUp
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
