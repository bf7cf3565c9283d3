package com.elrilia.magicwidget.core;

/**
 * 
 * <br>类描述:数据监听接口
 * <br>功能详细描述:
 * 
 */
public interface IProcessListener {
	/**
	 * 
	 *
	 * <br>类描述: 数据监听进程
	 * <br>功能详细描述:
	 *
	 * @param manager  数据管理者
	 * @param whichSection
	 */
	public void onProcessProgress(DataManager manager, int whichSection);
	
	/**
	 * 
	 *
	 * <br>类描述: 数据监听完毕
	 * <br>功能详细描述:
	 *
	 * @param manager
	 */
	public void onProcessFinish(DataManager manager);
}
