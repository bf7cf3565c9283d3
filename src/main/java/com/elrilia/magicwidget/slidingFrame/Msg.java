/*
 * Message a frame posts to its IMsgPoster: mWhat picks an MSG_ constant, mExtra carries an
 * argument such as a frame id or touch mode, and sendMsg fills mSender.
 */
package com.elrilia.magicwidget.slidingFrame;

/**
* <br> 功能简述: 消息封装类
* <br> 功能详细描述:
* <br> 注意:
*/
public class Msg {
	public static final int MSG_SHOW_NAV_MENU = 1;
	public static final int MSG_SHOW_MENU = 2;
	public static final int MSG_FRAME_BACK = 3;
	public static final int MSG_SHOW_FRAME = 4;
	public static final int MSG_SET_SLIDING_CONTENT_TOUCH_MODE = 5;
	public static final int MSG_FRAME_TO_FRAME = 6;
	public static final int MSG_SLIDING_TOGGLE = 7;
	
	public SlidingFrame mSender;
	public int mWhat;
	public Object mExtra;
}
