/*
 * Holds only constants and one static check; the class is abstract, so it is never instantiated.
 * The strings name the manifest file each theme pack carries, the XML tags and attributes read
 * from it, and the image file names a pack supplies; the four String arrays group those file names
 * per widget part. RES_TYPE_ASSETS and RES_TYPE_PATH are passed to ThemeXmlPullParser by
 * ThemeResScanner and ThemeResManager to mark whether a pack lives in the assets or on external
 * storage. The layout and style codes reuse the same small numbers across groups
 * (APP_WIDGET_CURRENT_41_STYLE and APP_WIDGET_CURRENT_41_LAYOUT_TWO are both 2), so a code only
 * has meaning together with its group. The DEFAULT_THEME_RES_*_ID strings are pack folder names,
 * and ThemeResManager opens "themeres/" plus DEFAULT_THEME_RES_ONE_ID from the assets.
 */
package com.elrilia.magicwidget.diy.themeres;

/**
 * 	存放关于主题包使用的一些全局配置相关
 *
 */
public abstract class ThemeResConfiguration {
	
    /**
     * 主题包配置文件名
     */
    public static final String MAGIC_WIDGET_CONFIGURATION_FILE = "MagicManifest.xml";
    /**
     * xml里面title的关键字
     */
    public static final String XML_ATTR_TITLE = "title";
    /**
     * xml里面src的关键字
     */
    public static final String XML_ATTR_SRC = "src";
    /**
     * xml里面shadow_enable的关键字
     */
    public static final String XML_ATTR_SHADOW_ENABLE = "shadow_enable";
    /**
     * xml里面color的关键字
     */
    public static final String XML_ATTR_COLOR = "color";
    /**
     * xml里面alpha的关键字
     */
    public static final String XML_ATTR_ALPHA = "alpha";
    /**
     * xml里面type的关键字
     */
    public static final String XML_ATTR_TYPE = "type";
    /**
     * 类型： 图片类型
     */
    public static final int TYPE_IMAGE = 0;
    /**
     * 类型： 系统类型
     */
    public static final int TYPE_TYPEFACE_SYSTEM = 1;

    
    
    /**
     * 天气—晴—白天
     */
    public static final String WEATHER_SUNNY_DAY = "weather_clear_day.png";
    /**
     * 天气—晴—晚上
     */
    public static final String WEATHER_SUNNY_NIGHT = "weather_clear_night.png";
    /**
     * 天气—多云—白天
     */
    public static final String WEATHER_CLOUDY_DAY = "weather_cloudy_day.png";
    /**
     * 天气—多云—晚上
     */
    public static final String WEATHER_CLOUDY_NIGHT = "weather_cloudy_night.png";
    /**
     * 天气—雾
     */
    public static final String WEATHER_FOGGY = "weather_fog.png";
    /**
     * 天气—阴
     */
    public static final String WEATHER_OVERCAST = "weather_overcast.png";
    /**
     * 天气—雨
     */
    public static final String WEATHER_RAINY = "weather_rain.png";
    /**
     * 天气—雪
     */
    public static final String WEATHER_SNOWY = "weather_snow.png";
    /**
     * 天气—雷雨
     */
    public static final String WEATHER_THUNDERSTORM = "weather_thunderstorm.png";
    /**
     * 天气—未知
     */
    public static final String WEATHER_UNKONW = "weather_unknown.png";
    /**
     * 天气预览图片
     */
    public static final String PREVIEW = "preview.png";
    /**
     * 天气icon
     * 
     */
    public static final String XML_TAB_MAGIC_WIDGET_WEATHER_ICON = "weather_icon";
    /**
     * 时间字体
     */
    public static final String XML_TAB_MAGIC_WIDGET_TIME_FONT = "time_font";
    /**
     * 温度字体
     */
    public static final String XML_TAB_MAGIC_WIDGET_TEMPERATURE_FONT = "temperature_font";
    /**
     * 其他文本字体
     */
    public static final String XML_TAB_MAGIC_WIDGET_OTHER_TEXT_FONT = "other_text_font";
    /**
     * 背景图片
     */
    public static final String XML_TAB_MAGIC_WIDGET_BACKGROUND_IMAGE = "background_image";
    /**
     * 预览图片
     */
    public static final String XML_TAB_MAGIC_WIDGET_PREVIEW = "preview";
    /**
     * 大预览图片
     */
    public static final String XML_TAB_MAGIC_WIDGET_BIG_PREVIEW = "big_preview";
    /**
     * 刷新icon
     */
    public static final String XML_TAB_MAGIC_WIDGET_REFRESH_ICON = "refresh_icon";
    /**
     * magicwidget节点
     */
    public static final String XML_TAB_MAGIC_WIDGET_MAGICWIDGET = "magicwidget";
    /**
     * 0-9数字的图片命名
     */
    public static final String NUMBER_0 = "number_0.png";
    /**
     * The ten digit files sit at indices 0 to 9 of both TEMP_IMAGES and TIME_IMAGES, so index d
     * holds the image for digit d in either array; for example, TEMP_IMAGES[7] and TIME_IMAGES[7]
     * are both number_7.png. After the digits the arrays differ: TEMP_IMAGES continues with minus
     * at 10, Fahrenheit at 11 and Celsius at 12, while TIME_IMAGES has am at 10, pm at 11 and
     * divider at 12. Both end with PREVIEW at index 13.
     */
    public static final String NUMBER_1 = "number_1.png";
    public static final String NUMBER_2 = "number_2.png";
    public static final String NUMBER_3 = "number_3.png";
    public static final String NUMBER_4 = "number_4.png";
    public static final String NUMBER_5 = "number_5.png";
    public static final String NUMBER_6 = "number_6.png";
    public static final String NUMBER_7 = "number_7.png";
    public static final String NUMBER_8 = "number_8.png";
    public static final String NUMBER_9 = "number_9.png";
    /**
     * 摄氏度图片
     */
    public static final String TEMP_C = "temp_c.png";
    /**
     * 华氏度图片
     */
    public static final String TEMP_F = "temp_f.png";
    /**
     * 负号图片
     */
    public static final String TEMP_MINUS = "temp_minus.png";
    /**
     * With REFRESH_PRESS and PREVIEW this forms REFRESH_IMAGES, in that order. Every group array
     * (weather, refresh, temperature, time) ends with PREVIEW, so each part's file list also names
     * the pack's preview.png.
     */
    public static final String REFRESH_NORMAL = "refresh_normal.png";
    /**
     * 刷新icon按钮图片
     */
    public static final String REFRESH_PRESS = "refresh_press.png";
    /**
     * 未设置天气主题包
     */
    public static final String NONE_NULL = "@null";

    /**
     * 时间am图片
     */
    public static final String TIME_AM = "time_am.png";
    /**
     * 时间pm图片
     */
    public static final String TIME_PM = "time_pm.png";
    /**
     * 分割符图片
     */
    public static final String TIME_DIVIDER = "time_divider.png";

    
    /**
     * 天气图片组
     */
    public static final String[] WEATHER_IMAGES = { WEATHER_UNKONW,
            WEATHER_CLOUDY_DAY, WEATHER_CLOUDY_NIGHT, WEATHER_FOGGY,
            WEATHER_OVERCAST, WEATHER_RAINY, WEATHER_SNOWY, WEATHER_SUNNY_DAY,WEATHER_SUNNY_NIGHT,
            WEATHER_THUNDERSTORM, PREVIEW };
    /**
     * 刷新按钮图片
     */
    public static final String[] REFRESH_IMAGES = { REFRESH_NORMAL,
            REFRESH_PRESS, PREVIEW };
    /**
     * 温度图片组
     */
    public static final String[] TEMP_IMAGES = { NUMBER_0, NUMBER_1, NUMBER_2,
            NUMBER_3, NUMBER_4, NUMBER_5, NUMBER_6, NUMBER_7, NUMBER_8,
            NUMBER_9, TEMP_MINUS, TEMP_F, TEMP_C, PREVIEW };
    /**
     * 时间图片组
     */
    public static final String[] TIME_IMAGES = { NUMBER_0, NUMBER_1, NUMBER_2,
            NUMBER_3, NUMBER_4, NUMBER_5, NUMBER_6, NUMBER_7, NUMBER_8,
            NUMBER_9, TIME_AM, TIME_PM, TIME_DIVIDER, PREVIEW };

    /**
     * 作者
     */
    public static final String XML_ATTR_DESIGNER = "designer";
    /**
     * UUID
     */
    public static final String XML_ATTR_UUID = "uuid";
    /**
     * 版本
     */
    public static final String XML_ATTR_VERSION = "version";
    /**
     * 镶边
     */
    public static final String XML_ATTR_STYLE = "style";
    /**
     * 布局
     */
    public static final String XML_ATTR_LAYOUT = "layout";

    
    /**
     * 指向assets里面图片
     */
    public static final int RES_TYPE_ASSETS = 2;
    /**
     * 指向sdcard里面图片
     */
    public static final int RES_TYPE_PATH = 1;

    /**
     * 41格式的样式一镶边
     */
    public static final int APP_WIDGET_CURRENT_41_STYLE = 2;
    /**
     * 41格式的样式一
     */
    public static final int APP_WIDGET_CURRENT_41_LAYOUT_ONE = 1;
    /**
     * 41格式的样式二
     */
    public static final int APP_WIDGET_CURRENT_41_LAYOUT_TWO = 2;

    /**
     * 42格式镶边
     */
    public static final int APP_WIDGET_CURRENT_42_STYLE = 1;
    /**
     * 42格式样式一
     */
    public static final int APP_WIDGET_CURRENT_42_LAYOUT_ONE = 1;
    /**
     * 42格式样式二
     */
    public static final int APP_WIDGET_CURRENT_42_LAYOUT_TWO = 2;

    /**
     * 默认的风格
     */
    public static final int APP_WIDGET_DEFAULT_STYLE = 0;

    /**
     * 打包DEFAULT_THEME_RES_ONE_ID到assets下，决定主题包文件夹名字
     */
    public static final String DEFAULT_THEME_RES_ONE_ID = "magic-theme-res-style1";
    /**
     * 打包DEFAULT_THEME_RES_TWO_ID到assets下，决定主题包文件夹名字
     */
    public static final String DEFAULT_THEME_RES_TWO_ID = "magic-theme-res-style2";

    /**
     * 打包DEFAULT_THEME_RES_THREE_ID到assets下，决定主题包文件夹名字
     */
    public static final String DEFAULT_THEME_RES_THREE_ID = "magic-theme-res-style3";

    /**
     * 打包DEFAULT_THEME_RES_FOUR_ID到assets下，决定主题包文件夹名字
     */
    public static final String DEFAULT_THEME_RES_FOUR_ID = "magic-theme-res-style4";

    /**
     * 41格式样式一
     */
    public static final int APP_WIDGET_DAYS_41_LAYOUT_ONE = 1;
    /**
     * 41格式样式二
     */
    public static final int APP_WIDGET_DAYS_41_LAYOUT_TWO = 2;
    /**
     * 41格式镶边
     */
    public static final int APP_WIDGET_DAYS_41_STYLE = 3;

    /**
     * 判断是否为默认的主题包
     * @param resId	主题包id
     * @return
     */
	public static final boolean isDefaultTheme(String resId) {
        // This is an exact, case-sensitive equals against the four bundled folder names.
        // "magic-theme-res-style3" gives true, while "Magic-Theme-Res-Style3" or a name with a
        // trailing slash gives false. Because equals is called on resId itself, a null id throws
        // NullPointerException instead of returning false.
        return resId.equals(DEFAULT_THEME_RES_ONE_ID)
                || resId.equals(DEFAULT_THEME_RES_TWO_ID) || resId.equals(DEFAULT_THEME_RES_THREE_ID)
                || resId.equals(DEFAULT_THEME_RES_FOUR_ID);
    }
}
