package com.elrilia.magicwidget.slidingFrame;

/**
* <br> 功能简述: 消息传送接口
* <br> 功能详细描述:
* <br> 注意:
*/
public interface IMsgPoster {
	/**
	 * Called for every Msg a frame sends, with msg.mSender already set to that frame.
	 */
	public void onReceiveMsg(Msg msg); 
}
