package com.elrilia.magicwidget.service;

/**
 * 此类定义Service中使用的常量
 *
 */
public class MagicServiceConstants {
	
	/**
	 * 从Intent传递请求类型的key--常量类型
	 */
	public static final String MAGIC_SERVICE_REQUEST_KEY_CODE = "magic_service_request_key_code";
	
	/**
	 * 从Intent传递请求类型的key--对象类型
	 */
	public static final String EXTRA_INTENT_REQ_ARG = "req_arg";
	
	/**
	 * 从天气请求刷新时候传递的参数key
	 */
	public static final String EXTRA_INTENT_UPDATE_WAY = "updateWay";
	
	/**
	 * 服务请求类型常量--统计信息发送
	 */
	public static final int MAGIC_SERVICE_REQUEST_CODE_STATISTICS_POST = 1;
	
	/**
	 * 服务请求类型常量---单城市刷新请求
	 */
	public static final int MAGIC_SERVICE_REQUEST_CODE_WEATHER_UPDATE_SINGLE = 2;
	
	/**
	 * 服务请求类型常量---全部城市刷新请求
	 */
	public static final int MAGIC_SERVICE_REQUEST_CODE_WEATHER_UPDATE_ALL = 3;
	
	/**
	 * 服务请求类型常量---主题同步请求
	 */
	public static final int MAGIC_SERVICE_REQUEST_CODE_SYNCHRO_FEATURED_THEME_DATA = 4;
	
	/**
	 * 服务请求类型常量---主题自动同步
	 */
	public static final int MAGIC_SERVICE_REQUEST_CODE_SYNCHRO_FEATURED_AUTO = 5;
	
	/**
	 * 服务请求类型常量---通知栏改变请求
	 */
	public static final int MAGIC_SERVICE_REQUEST_CODE_NOTIFICATION_CHANGE = 6;
	
	/**
	 * 服务请求类型常量---删除Widget
	 */
	public static final int MAGIC_SERVICE_REQUEST_CODE_DELETE_WIDGET = 7;
	
	/**
	 * 服务请求类型常量---绑定城市到Widget
	 */
	public static final int MAGIC_SERVICE_REQUEST_CODE_BIND_WIDGET_CITY = 8;
	
	
	/**
	 * Intent中拖带的Widget唯一ID
	 */
	public static final String EXTRA_APPWIDGET_ID = "appWidgetId";
	
	/**
	 * Intent中拖带的WidgetInfoBean
	 */
	public static final String EXTRA_APPWIDGET_INFO = "widgetInfoBean";
	
	/**
	 * Intent中拖带的Notification请求
	 */
	public static final String EXTRA_NOTIFICATION_CHANGE = "notification_change";
	
}
