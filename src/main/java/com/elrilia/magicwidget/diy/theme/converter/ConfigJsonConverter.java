/*
 * Serialises four widget theme models to one JSON object and parses them back, implementing the
 * stream-based methods of ConfigConverter. Each writer puts the top-level identity fields, hands
 * every section bean to a fill…Json helper, and writes the UTF-8 bytes of the finished object only
 * after all puts have succeeded. Each reader turns the stream into a string, parses it, and
 * rebuilds each section with the matching get… helper. A writer and its reader must therefore
 * agree on the KEY_ constants and on the image file names used as map keys. The Days41 pair
 * carries no setting section.
 */
package com.elrilia.magicwidget.diy.theme.converter;

import android.graphics.Color;
import android.text.TextUtils;

import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.util.CommonUtil;
import com.evrotia.core.util.Loger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the Current42, Current41, Days41 and clock theme beans to and from a single UTF-8 JSON
 * object.
 * Writers report failure as false and readers as null; neither lets a JSON or IO exception escape.
 */
public class ConfigJsonConverter extends ConfigConverter {

	/**
	 * Field names of the stored JSON, shared by every writer and reader below. Renaming a value
	 * makes existing streams fail where the reader fetches that field with getJSONObject or
	 * getInt, and quietly fall back to a default where it uses an opt method.
	 */
	private final String KEY_UUID = "uuid";
	private final String KEY_WIDGET_TYPE = "widget_type";
	private final String KEY_STYLE = "style";
	private final String KEY_MGW_VC = "mgw_vc";
	private final String KEY_BG = "bg";
	private final String KEY_WEATHER_ICONS = "weather_icons";
	private final String KEY_REFRESH = "refresh";
	private final String KEY_TEMP = "temp";
	private final String KEY_TIME = "time";
	private final String KEY_OTHER_TEXT = "other_text";
	private final String KEY_SETTING = "setting";
	private final String KEY_SRC = "src";
	private final String KEY_RES_TYPE = "res_type";
	private final String KEY_RES_PATH = "res_path";
	private final String KEY_ALPHA = "alpha";

	/**
	 * Keys inside the weather_icons object. Each one maps to one image file name in the ImagesAtom
	 * map: sunny_day holds weather_clear_day.png and unknow holds weather_unknown.png. The reader
	 * depends on these exact spellings.
	 */
	private final String KEY_UNKNOW = "unknow";
	private final String KEY_SUNNY_DAY = "sunny_day";
	private final String KEY_SUNNY_NIGHT = "sunny_night";
	private final String KEY_CLOUDY_DAY = "cloudy_day";
	private final String KEY_CLOUDY_NIGHT = "cloudy_night";
	private final String KEY_OVERCAST = "overcast";
	private final String KEY_SNOWY = "snowy";
	private final String KEY_FOGGY = "foggy";
	private final String KEY_RAINY = "rainy";
	private final String KEY_THUNDERSTORM = "thunderstorm";

	/**
	 * Keys inside the refresh object, one for refresh_normal.png and one for refresh_press.png.
	 */
	private final String KEY_REFRESH_NORMAL = "refresh_normal";
	private final String KEY_REFRESH_PRESS = "refresh_press";

	/**
	 * Keys inside the temp and time objects. num0 to num9 map to number_0.png to number_9.png in
	 * both sections, while minus, temp_c and temp_f belong only to temp, and divider, am and pm
	 * only to time.
	 */
	private final String KEY_TYPE = "type";
	private final String KEY_NUM0 = "num0";
	private final String KEY_NUM1 = "num1";
	private final String KEY_NUM2 = "num2";
	private final String KEY_NUM3 = "num3";
	private final String KEY_NUM4 = "num4";
	private final String KEY_NUM5 = "num5";
	private final String KEY_NUM6 = "num6";
	private final String KEY_NUM7 = "num7";
	private final String KEY_NUM8 = "num8";
	private final String KEY_NUM9 = "num9";
	private final String KEY_MINUS = "minus";
	private final String KEY_TEMP_C = "temp_c";
	private final String KEY_TEMP_F = "temp_f";
	private final String KEY_DIVIDER = "divider";
	private final String KEY_AM = "am";
	private final String KEY_PM = "pm";

	/**
	 * Keys of the other_text and setting objects; color holds the integer colour as stored in
	 * TextAtom.
	 */
	private final String KEY_COLOR = "color";
	private final String KEY_ENABLE_SHADOW = "enable_shadow";
	private final String KEY_IS_HOUR_24 = "is_hour_24";
	private final String KEY_IS_LOCAL_TIME = "is_local_time";
	private final String KEY_DATE_FORMAT = "date_format";

	private final String LOG_TAG = "ConfigJsonConverter";

	/**
	 * Builds the whole JSON tree first and writes only afterwards, so a JSONException from any
	 * section leaves outStream untouched. The stream isn't closed here; the caller keeps ownership
	 * of it.
	 */
	@Override
	public boolean beanToStream(Current42ThemeBean bean, OutputStream outStream) {
		boolean isSuccess = true;
		JSONObject root = new JSONObject();
		try {
			root.put(KEY_UUID, bean.getmThemeId());
			root.put(KEY_WIDGET_TYPE, bean.getmWidgetType());
			root.put(KEY_STYLE, bean.getmStyle());
			root.put(KEY_MGW_VC, bean.getmMgwVersionCode());
			root.put(KEY_BG, fillBgJson(bean.getmBackground()));
			root.put(KEY_WEATHER_ICONS,
					fillWeatherIconsJson(bean.getmWeatherIcons()));
			root.put(KEY_TEMP, fillTempJson(bean.getmTemp()));
			root.put(KEY_TIME, fillTimeJson(bean.getmTime()));
			root.put(KEY_REFRESH, fillRefreshJson(bean.getmRefresh()));
			root.put(KEY_OTHER_TEXT, fillOtherTextJson(bean.getmOtherText()));
			root.put(KEY_SETTING, fillSettingJson(bean.getmSetting()));
		} catch (JSONException e) {
			// org.json put throws JSONException for a NaN or infinite double, so such an alpha
			// ends up here and nothing is written.
			isSuccess = false;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		if (isSuccess) {
			// Compact form with no indentation. Encoding it as UTF-8 matches the UTF-8 decoding
			// that every reader passes to CommonUtil.inputStreamToString.
			String jsonString = root.toString();
			isSuccess = !TextUtils.isEmpty(jsonString);
			if (isSuccess) {
				try {
					// UnsupportedEncodingException is a subclass of IOException, so its catch must
					// stay before the IOException one; both lead to the same false result.
					outStream.write(jsonString.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					isSuccess = false;
					if (Loger.isD()) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					isSuccess = false;
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Writes the background as a single image. Unlike fillImageAtomJson it also stores alpha,
	 * because getBg reads alpha back from this same object.
	 */
	private JSONObject fillBgJson(ImageAtom bg) throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_SRC, bg.getmSrcPath());
		root.put(KEY_ALPHA, bg.getmAlpha());
		root.put(KEY_RES_TYPE, bg.getmOriginalResType());
		root.put(KEY_RES_PATH, bg.getmOriginalPath());
		return root;
	}

	/**
	 * alpha and type are always written, and everything else only when type is 0. getTemp mirrors
	 * this by reading the images only for type 0.
	 */
	private JSONObject fillTempJson(TypefaceAtom temp) throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_ALPHA, temp.getmAlpha());
		int type = temp.getmType();
		root.put(KEY_TYPE, type);
		// For type 0 the TypefaceAtom must carry an ImagesAtom. Its res_type goes at this level,
		// and each image goes under its own key without alpha.
		if (type == 0) {
			root.put(KEY_RES_TYPE, temp.getmImagesAtom().getmOriginalResType());
			HashMap<String, ImageAtom> imgs = temp.getmImagesAtom()
					.getmImageAtoms();
			// Looks up each image by file name. The map must hold all thirteen names used here,
			// because fillImageAtomJson reads fields of whatever get returns.
			ImageAtom minusImg = imgs.get("temp_minus.png");
			JSONObject imgJson = fillImageAtomJson(minusImg);
			root.put(KEY_MINUS, imgJson);
			ImageAtom fImg = imgs.get("temp_f.png");
			imgJson = fillImageAtomJson(fImg);
			root.put(KEY_TEMP_F, imgJson);
			ImageAtom cImg = imgs.get("temp_c.png");
			imgJson = fillImageAtomJson(cImg);
			root.put(KEY_TEMP_C, imgJson);
			ImageAtom num0Img = imgs.get("number_0.png");
			imgJson = fillImageAtomJson(num0Img);
			root.put(KEY_NUM0, imgJson);
			ImageAtom num1Img = imgs.get("number_1.png");
			imgJson = fillImageAtomJson(num1Img);
			root.put(KEY_NUM1, imgJson);
			ImageAtom num2Img = imgs.get("number_2.png");
			imgJson = fillImageAtomJson(num2Img);
			root.put(KEY_NUM2, imgJson);
			ImageAtom num3Img = imgs.get("number_3.png");
			imgJson = fillImageAtomJson(num3Img);
			root.put(KEY_NUM3, imgJson);
			ImageAtom num4Img = imgs.get("number_4.png");
			imgJson = fillImageAtomJson(num4Img);
			root.put(KEY_NUM4, imgJson);
			ImageAtom num5Img = imgs.get("number_5.png");
			imgJson = fillImageAtomJson(num5Img);
			root.put(KEY_NUM5, imgJson);
			ImageAtom num6Img = imgs.get("number_6.png");
			imgJson = fillImageAtomJson(num6Img);
			root.put(KEY_NUM6, imgJson);
			ImageAtom num7Img = imgs.get("number_7.png");
			imgJson = fillImageAtomJson(num7Img);
			root.put(KEY_NUM7, imgJson);
			ImageAtom num8Img = imgs.get("number_8.png");
			imgJson = fillImageAtomJson(num8Img);
			root.put(KEY_NUM8, imgJson);
			ImageAtom num9Img = imgs.get("number_9.png");
			imgJson = fillImageAtomJson(num9Img);
			root.put(KEY_NUM9, imgJson);
		}
		return root;
	}

	/**
	 * Same scheme as fillTempJson, with divider, am and pm in place of the temperature symbols.
	 * For type 0 the map must hold all thirteen names used below.
	 */
	private JSONObject fillTimeJson(TypefaceAtom time) throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_ALPHA, time.getmAlpha());
		int type = time.getmType();
		root.put(KEY_TYPE, type);
		if (type == 0) {
			root.put(KEY_RES_TYPE, time.getmImagesAtom().getmOriginalResType());
			HashMap<String, ImageAtom> imgs = time.getmImagesAtom()
					.getmImageAtoms();
			ImageAtom dividerImg = imgs
					.get("time_divider.png");
			JSONObject imgJson = fillImageAtomJson(dividerImg);
			root.put(KEY_DIVIDER, imgJson);
			ImageAtom amImg = imgs.get("time_am.png");
			imgJson = fillImageAtomJson(amImg);
			root.put(KEY_AM, imgJson);
			ImageAtom pmImg = imgs.get("time_pm.png");
			imgJson = fillImageAtomJson(pmImg);
			root.put(KEY_PM, imgJson);
			ImageAtom num0Img = imgs.get("number_0.png");
			imgJson = fillImageAtomJson(num0Img);
			root.put(KEY_NUM0, imgJson);
			ImageAtom num1Img = imgs.get("number_1.png");
			imgJson = fillImageAtomJson(num1Img);
			root.put(KEY_NUM1, imgJson);
			ImageAtom num2Img = imgs.get("number_2.png");
			imgJson = fillImageAtomJson(num2Img);
			root.put(KEY_NUM2, imgJson);
			ImageAtom num3Img = imgs.get("number_3.png");
			imgJson = fillImageAtomJson(num3Img);
			root.put(KEY_NUM3, imgJson);
			ImageAtom num4Img = imgs.get("number_4.png");
			imgJson = fillImageAtomJson(num4Img);
			root.put(KEY_NUM4, imgJson);
			ImageAtom num5Img = imgs.get("number_5.png");
			imgJson = fillImageAtomJson(num5Img);
			root.put(KEY_NUM5, imgJson);
			ImageAtom num6Img = imgs.get("number_6.png");
			imgJson = fillImageAtomJson(num6Img);
			root.put(KEY_NUM6, imgJson);
			ImageAtom num7Img = imgs.get("number_7.png");
			imgJson = fillImageAtomJson(num7Img);
			root.put(KEY_NUM7, imgJson);
			ImageAtom num8Img = imgs.get("number_8.png");
			imgJson = fillImageAtomJson(num8Img);
			root.put(KEY_NUM8, imgJson);
			ImageAtom num9Img = imgs.get("number_9.png");
			imgJson = fillImageAtomJson(num9Img);
			root.put(KEY_NUM9, imgJson);
		}
		return root;
	}

	/**
	 * Writes all ten weather images plus the group's shared alpha and res_type. The map must
	 * contain every file name listed here, and getWeatherIcons later requires each key back with
	 * getJSONObject.
	 */
	private JSONObject fillWeatherIconsJson(ImagesAtom icons)
			throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_ALPHA, icons.getmAlpha());
		root.put(KEY_RES_TYPE, icons.getmOriginalResType());
		HashMap<String, ImageAtom> imgs = icons.getmImageAtoms();
		ImageAtom unknownImg = imgs.get("weather_unknown.png");
		JSONObject imgJson = fillImageAtomJson(unknownImg);
		root.put(KEY_UNKNOW, imgJson);
		ImageAtom clearDayImg = imgs.get("weather_clear_day.png");
		imgJson = fillImageAtomJson(clearDayImg);
		root.put(KEY_SUNNY_DAY, imgJson);
		ImageAtom clearNightImg = imgs.get("weather_clear_night.png");
		imgJson = fillImageAtomJson(clearNightImg);
		root.put(KEY_SUNNY_NIGHT, imgJson);
		ImageAtom cloudyDayImg = imgs.get("weather_cloudy_day.png");
		imgJson = fillImageAtomJson(cloudyDayImg);
		root.put(KEY_CLOUDY_DAY, imgJson);
		ImageAtom cloudyNightImg = imgs
				.get("weather_cloudy_night.png");
		imgJson = fillImageAtomJson(cloudyNightImg);
		root.put(KEY_CLOUDY_NIGHT, imgJson);
		ImageAtom overcastImg = imgs.get("weather_overcast.png");
		imgJson = fillImageAtomJson(overcastImg);
		root.put(KEY_OVERCAST, imgJson);
		ImageAtom snowImg = imgs.get("weather_snow.png");
		imgJson = fillImageAtomJson(snowImg);
		root.put(KEY_SNOWY, imgJson);
		ImageAtom rainImg = imgs.get("weather_rain.png");
		imgJson = fillImageAtomJson(rainImg);
		root.put(KEY_RAINY, imgJson);
		ImageAtom thunderImg = imgs.get("weather_thunderstorm.png");
		imgJson = fillImageAtomJson(thunderImg);
		root.put(KEY_THUNDERSTORM, imgJson);
		ImageAtom fogImg = imgs.get("weather_fog.png");
		imgJson = fillImageAtomJson(fogImg);
		root.put(KEY_FOGGY, imgJson);
		return root;
	}

	/**
	 * Two-image group for the refresh button states; both names must be present in the map.
	 */
	private JSONObject fillRefreshJson(ImagesAtom refresh) throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_ALPHA, refresh.getmAlpha());
		root.put(KEY_RES_TYPE, refresh.getmOriginalResType());
		HashMap<String, ImageAtom> imgs = refresh.getmImageAtoms();
		ImageAtom normalImg = imgs.get("refresh_normal.png");
		JSONObject imgJson = fillImageAtomJson(normalImg);
		root.put(KEY_REFRESH_NORMAL, imgJson);
		ImageAtom pressImg = imgs.get("refresh_press.png");
		imgJson = fillImageAtomJson(pressImg);
		root.put(KEY_REFRESH_PRESS, imgJson);
		return root;
	}

	/**
	 * Text styling has no images. getOtherText supplies a default for each of these four fields
	 * when it is missing.
	 */
	private JSONObject fillOtherTextJson(TextAtom text) throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_ALPHA, text.getmAlpha());
		root.put(KEY_COLOR, text.getmColor());
		root.put(KEY_ENABLE_SHADOW, text.ismIsShadow());
		root.put(KEY_TYPE, text.getmType());
		return root;
	}

	/**
	 * date_format is stored as getmDateFormat returns it, and the two flags are stored as JSON
	 * booleans. getSetting reads all three with opt defaults, with the format read as an int.
	 */
	private JSONObject fillSettingJson(SettingBean setting) throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_IS_HOUR_24, setting.ismIs24Hour());
		root.put(KEY_IS_LOCAL_TIME, setting.ismIsLocalTime());
		root.put(KEY_DATE_FORMAT, setting.getmDateFormat());
		return root;
	}

	/**
	 * Per-image entry inside a group: source path, original resource type and original path. Alpha
	 * isn't stored per image; each group keeps one alpha at its own level.
	 */
	private JSONObject fillImageAtomJson(ImageAtom bean) throws JSONException {
		JSONObject root = new JSONObject();
		root.put(KEY_SRC, bean.getmSrcPath());
		root.put(KEY_RES_TYPE, bean.getmOriginalResType());
		root.put(KEY_RES_PATH, bean.getmOriginalPath());
		return root;
	}

	/**
	 * Reads the whole stream into memory as UTF-8 text before parsing. Fields fetched with get
	 * methods are required, and a missing one ends in null. Fields fetched with opt methods fall
	 * back to the defaults shown in each helper.
	 */
	@Override
	public Current42ThemeBean streamToCurrent42ThemeBean(InputStream stream) {
		Current42ThemeBean bean = null;
		String jsonString;
		try {
			jsonString = CommonUtil.inputStreamToString(stream, "UTF-8");
			JSONObject root = new JSONObject(jsonString);
			// The bean is created before its sections are filled, which is why each catch resets
			// it to null. Without that reset, a failure halfway would return a partly built bean.
			bean = new Current42ThemeBean();
			bean.setmThemeId(root.optString(KEY_UUID));
			// A stream without style or mgw_vc reads as 1 for each; widget_type has no default and
			// must be present.
			bean.setmWidgetType(root.getInt(KEY_WIDGET_TYPE));
			bean.setmStyle(root.optInt(KEY_STYLE, 1));
			bean.setmMgwVersionCode(root.optInt(KEY_MGW_VC, 1));
			bean.setmBackground(getBg(root));
			bean.setmOtherText(getOtherText(root));
			bean.setmRefresh(getRefresh(root));
			bean.setmSetting(getSetting(root));
			bean.setmTemp(getTemp(root));
			bean.setmTime(getTime(root));
			bean.setmWeatherIcons(getWeatherIcons(root));
		} catch (IOException e) {
			bean = null;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			bean = null;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	/**
	 * Requires a bg object with an integer res_type. A missing src or res_path becomes an empty
	 * string, and a missing alpha becomes 1.0, cast down to float.
	 */
	private ImageAtom getBg(JSONObject json) throws JSONException {
		ImageAtom bg = new ImageAtom();
		JSONObject bgJson = json.getJSONObject(KEY_BG);
		bg.setmSrcPath(bgJson.optString(KEY_SRC));
		bg.setmAlpha((float) bgJson.optDouble(KEY_ALPHA, 1.0));
		bg.setmOriginalResType(bgJson.getInt(KEY_RES_TYPE));
		bg.setmOriginalPath(bgJson.optString(KEY_RES_PATH));
		return bg;
	}

	/**
	 * Counterpart of fillImageAtomJson. It never calls setmAlpha, because the group alpha is read
	 * by the calling helper.
	 */
	private ImageAtom jsonToImageAtom(JSONObject json) throws JSONException {
		ImageAtom img = new ImageAtom();
		img.setmSrcPath(json.optString(KEY_SRC));
		img.setmOriginalResType(json.getInt(KEY_RES_TYPE));
		img.setmOriginalPath(json.optString(KEY_RES_PATH));
		return img;
	}

	/**
	 * Rebuilds the ten-entry map keyed by file name. Every icon key must exist, so a stream
	 * lacking, for example, thunderstorm makes the public reader return null rather than a map
	 * with a gap.
	 */
	private ImagesAtom getWeatherIcons(JSONObject json) throws JSONException {
		ImagesAtom icons = new ImagesAtom();
		JSONObject iconsJson = json.getJSONObject(KEY_WEATHER_ICONS);
		HashMap<String, ImageAtom> imageAtoms = new HashMap<String, ImageAtom>();
		imageAtoms.put("weather_unknown.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_UNKNOW)));
		imageAtoms.put("weather_cloudy_day.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_CLOUDY_DAY)));
		imageAtoms.put("weather_cloudy_night.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_CLOUDY_NIGHT)));
		imageAtoms.put("weather_fog.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_FOGGY)));
		imageAtoms.put("weather_overcast.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_OVERCAST)));
		imageAtoms.put("weather_rain.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_RAINY)));
		imageAtoms.put("weather_snow.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_SNOWY)));
		imageAtoms.put("weather_clear_day.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_SUNNY_DAY)));
		imageAtoms.put("weather_clear_night.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_SUNNY_NIGHT)));
		imageAtoms.put("weather_thunderstorm.png",
				jsonToImageAtom(iconsJson.getJSONObject(KEY_THUNDERSTORM)));
		icons.setmImageAtoms(imageAtoms);
		// Group alpha defaults to 1.0, while res_type is required.
		icons.setmAlpha((float) iconsJson.optDouble(KEY_ALPHA, 1.0));
		icons.setmOriginalResType(iconsJson.getInt(KEY_RES_TYPE));
		return icons;
	}

	/**
	 * Same pattern for the two refresh images; both keys and res_type are required.
	 */
	private ImagesAtom getRefresh(JSONObject json) throws JSONException {
		ImagesAtom refr = new ImagesAtom();
		JSONObject refrJson = json.getJSONObject(KEY_REFRESH);
		HashMap<String, ImageAtom> imageAtoms = new HashMap<String, ImageAtom>();
		imageAtoms.put("refresh_normal.png",
				jsonToImageAtom(refrJson.getJSONObject(KEY_REFRESH_NORMAL)));
		imageAtoms.put("refresh_press.png",
				jsonToImageAtom(refrJson.getJSONObject(KEY_REFRESH_PRESS)));
		refr.setmImageAtoms(imageAtoms);
		refr.setmAlpha((float) refrJson.optDouble(KEY_ALPHA, 1.0));
		refr.setmOriginalResType(refrJson.getInt(KEY_RES_TYPE));
		return refr;
	}

	/**
	 * type is required. Only for type 0 are the thirteen image entries and res_type read, and all
	 * of them are required. For any other type setmImagesAtom isn't called, matching fillTempJson,
	 * which writes no images in that case.
	 */
	private TypefaceAtom getTemp(JSONObject json) throws JSONException {
		TypefaceAtom temp = new TypefaceAtom();
		JSONObject tempJson = json.getJSONObject(KEY_TEMP);
		int type = tempJson.getInt(KEY_TYPE);
		temp.setmType(type);
		if (type == 0) {
			ImagesAtom imagesAtom = new ImagesAtom();
			HashMap<String, ImageAtom> imageAtoms = new HashMap<String, ImageAtom>();
			imageAtoms.put("temp_minus.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_MINUS)));
			imageAtoms.put("temp_c.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_TEMP_C)));
			imageAtoms.put("temp_f.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_TEMP_F)));
			imageAtoms.put("number_0.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM0)));
			imageAtoms.put("number_1.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM1)));
			imageAtoms.put("number_2.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM2)));
			imageAtoms.put("number_3.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM3)));
			imageAtoms.put("number_4.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM4)));
			imageAtoms.put("number_5.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM5)));
			imageAtoms.put("number_6.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM6)));
			imageAtoms.put("number_7.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM7)));
			imageAtoms.put("number_8.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM8)));
			imageAtoms.put("number_9.png",
					jsonToImageAtom(tempJson.getJSONObject(KEY_NUM9)));
			imagesAtom.setmImageAtoms(imageAtoms);
			imagesAtom.setmOriginalResType(tempJson.getInt(KEY_RES_TYPE));
			temp.setmImagesAtom(imagesAtom);
		}
		// alpha is read for every type and defaults to 1.0.
		temp.setmAlpha((float) tempJson.optDouble(KEY_ALPHA, 1.0));
		return temp;
	}

	/**
	 * Mirrors getTemp for the time section, reading divider, am and pm in place of the temperature
	 * symbols.
	 */
	private TypefaceAtom getTime(JSONObject json) throws JSONException {
		TypefaceAtom time = new TypefaceAtom();
		JSONObject timeJson = json.getJSONObject(KEY_TIME);
		int type = timeJson.getInt(KEY_TYPE);
		time.setmType(type);
		if (type == 0) {
			ImagesAtom imagesAtom = new ImagesAtom();
			HashMap<String, ImageAtom> imageAtoms = new HashMap<String, ImageAtom>();
			imageAtoms.put("time_divider.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_DIVIDER)));
			imageAtoms.put("time_am.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_AM)));
			imageAtoms.put("time_pm.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_PM)));
			imageAtoms.put("number_0.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM0)));
			imageAtoms.put("number_1.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM1)));
			imageAtoms.put("number_2.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM2)));
			imageAtoms.put("number_3.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM3)));
			imageAtoms.put("number_4.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM4)));
			imageAtoms.put("number_5.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM5)));
			imageAtoms.put("number_6.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM6)));
			imageAtoms.put("number_7.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM7)));
			imageAtoms.put("number_8.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM8)));
			imageAtoms.put("number_9.png",
					jsonToImageAtom(timeJson.getJSONObject(KEY_NUM9)));
			imagesAtom.setmImageAtoms(imageAtoms);
			imagesAtom.setmOriginalResType(timeJson.getInt(KEY_RES_TYPE));
			time.setmImagesAtom(imagesAtom);
		}
		time.setmAlpha((float) timeJson.optDouble(KEY_ALPHA, 1.0));
		return time;
	}

	/**
	 * Every field is optional: a missing alpha gives 1.0, color gives Color.BLACK, shadow gives
	 * false and type gives 1. Only the other_text object itself must exist.
	 */
	private TextAtom getOtherText(JSONObject json) throws JSONException {
		TextAtom other = new TextAtom();
		JSONObject otherJson = json.getJSONObject(KEY_OTHER_TEXT);
		other.setmAlpha((float) otherJson.optDouble(KEY_ALPHA, 1.0));
		other.setmColor(otherJson.optInt(KEY_COLOR, Color.BLACK));
		other.setmIsShadow(otherJson.optBoolean(KEY_ENABLE_SHADOW, false));
		other.setmType(otherJson.optInt(KEY_TYPE, 1));
		return other;
	}

	/**
	 * Only the setting object is required. Missing fields give date format 1 and true for both the
	 * 24-hour and local-time flags.
	 */
	private SettingBean getSetting(JSONObject json) throws JSONException {
		SettingBean setting = new SettingBean();
		JSONObject setJson = json.getJSONObject(KEY_SETTING);
		setting.setmDateFormat(setJson.optInt(KEY_DATE_FORMAT, 1));
		setting.setmIs24Hour(setJson.optBoolean(KEY_IS_HOUR_24, true));
		setting.setmIsLocalTime(setJson.optBoolean(KEY_IS_LOCAL_TIME, true));
		return setting;
	}

	/**
	 * Writes the same set of keys as the Current42 writer. The different put order has no effect,
	 * because the readers look every field up by name.
	 */
	@Override
	public boolean beanToStream(Current41ThemeBean bean, OutputStream outStream) {
		boolean isSuccess = true;
		JSONObject root = new JSONObject();
		try {
			root.put(KEY_UUID, bean.getmThemeId());
			root.put(KEY_WIDGET_TYPE, bean.getmWidgetType());
			root.put(KEY_MGW_VC, bean.getmMgwVersionCode());
			root.put(KEY_STYLE, bean.getmStyle());
			root.put(KEY_BG, fillBgJson(bean.getmBackground()));
			root.put(KEY_WEATHER_ICONS,
					fillWeatherIconsJson(bean.getmWeatherIcons()));
			root.put(KEY_TEMP, fillTempJson(bean.getmTemp()));
			root.put(KEY_TIME, fillTimeJson(bean.getmTime()));
			root.put(KEY_REFRESH, fillRefreshJson(bean.getmRefresh()));
			root.put(KEY_OTHER_TEXT, fillOtherTextJson(bean.getmOtherText()));
			root.put(KEY_SETTING, fillSettingJson(bean.getmSetting()));
		} catch (JSONException e) {
			isSuccess = false;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		if (isSuccess) {
			String jsonString = root.toString();
			isSuccess = !TextUtils.isEmpty(jsonString);
			if (isSuccess) {
				try {
					outStream.write(jsonString.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					isSuccess = false;
					if (Loger.isD()) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					isSuccess = false;
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Reads the same keys as streamToCurrent42ThemeBean, including setting, into a
	 * Current41ThemeBean.
	 */
	@Override
	public Current41ThemeBean streamToCurrent41ThemeBean(InputStream stream) {
		Current41ThemeBean bean = null;
		String jsonString;
		try {
			jsonString = CommonUtil.inputStreamToString(stream, "UTF-8");
			JSONObject root = new JSONObject(jsonString);
			bean = new Current41ThemeBean();
			bean.setmThemeId(root.optString(KEY_UUID));
			bean.setmWidgetType(root.getInt(KEY_WIDGET_TYPE));
			bean.setmStyle(root.optInt(KEY_STYLE, 1));
			bean.setmMgwVersionCode(root.optInt(KEY_MGW_VC, 1));
			bean.setmBackground(getBg(root));
			bean.setmOtherText(getOtherText(root));
			bean.setmRefresh(getRefresh(root));
			bean.setmSetting(getSetting(root));
			bean.setmTemp(getTemp(root));
			bean.setmTime(getTime(root));
			bean.setmWeatherIcons(getWeatherIcons(root));
		} catch (IOException e) {
			bean = null;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			bean = null;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	/**
	 * Days41 has no setting section: nothing is put under setting here, and
	 * streamToDays41ThemeBean never asks for it. Adding it to this writer alone would be harmless.
	 * Adding a getSetting call to the reader alone would make every stream from this writer fail.
	 */
	@Override
	public boolean beanToStream(Days41ThemeBean bean, OutputStream outStream) {
		boolean isSuccess = true;
		JSONObject root = new JSONObject();
		try {
			root.put(KEY_UUID, bean.getmThemeId());
			root.put(KEY_WIDGET_TYPE, bean.getmWidgetType());
			root.put(KEY_STYLE, bean.getmStyle());
			root.put(KEY_MGW_VC, bean.getmMgwVersionCode());
			root.put(KEY_BG, fillBgJson(bean.getmBackground()));
			root.put(KEY_WEATHER_ICONS,
					fillWeatherIconsJson(bean.getmWeatherIcons()));
			root.put(KEY_TEMP, fillTempJson(bean.getmTemp()));
			root.put(KEY_TIME, fillTimeJson(bean.getmTime()));
			root.put(KEY_REFRESH, fillRefreshJson(bean.getmRefresh()));
			root.put(KEY_OTHER_TEXT, fillOtherTextJson(bean.getmOtherText()));
		} catch (JSONException e) {
			isSuccess = false;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		if (isSuccess) {
			String jsonString = root.toString();
			isSuccess = !TextUtils.isEmpty(jsonString);
			if (isSuccess) {
				try {
					outStream.write(jsonString.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					isSuccess = false;
					if (Loger.isD()) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					isSuccess = false;
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Requires and defaults the same fields as the Current readers, except that setting is not
	 * read.
	 */
	@Override
	public Days41ThemeBean streamToDays41ThemeBean(InputStream stream) {
		Days41ThemeBean bean = null;
		String jsonString;
		try {
			jsonString = CommonUtil.inputStreamToString(stream, "UTF-8");
			JSONObject root = new JSONObject(jsonString);
			bean = new Days41ThemeBean();
			bean.setmThemeId(root.optString(KEY_UUID));
			bean.setmWidgetType(root.getInt(KEY_WIDGET_TYPE));
			bean.setmStyle(root.optInt(KEY_STYLE, 1));
			bean.setmMgwVersionCode(root.optInt(KEY_MGW_VC, 1));
			bean.setmBackground(getBg(root));
			bean.setmOtherText(getOtherText(root));
			bean.setmRefresh(getRefresh(root));
			bean.setmTemp(getTemp(root));
			bean.setmTime(getTime(root));
			bean.setmWeatherIcons(getWeatherIcons(root));
		} catch (IOException e) {
			bean = null;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			bean = null;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	/**
	 * A clock theme has only the bg, time, other_text and setting sections.
	 */
	@Override
	public boolean beanToStream(ClockThemeBean bean, OutputStream outStream) {
		// Unlike the other writers, building and writing share one try block. The write still
		// comes after the last put, so a JSONException still leaves outStream untouched.
		boolean isSuccess = true;
		try {
			JSONObject root = new JSONObject();
			root.put(KEY_UUID, bean.getmThemeId());
			root.put(KEY_WIDGET_TYPE, bean.getmWidgetType());
			root.put(KEY_STYLE, bean.getmStyle());
			root.put(KEY_MGW_VC, bean.getmMgwVersionCode());
			root.put(KEY_BG, fillBgJson(bean.getmBackground()));
			root.put(KEY_TIME, fillTimeJson(bean.getmTime()));
			root.put(KEY_OTHER_TEXT, fillOtherTextJson(bean.getmOtherText()));
			root.put(KEY_SETTING, fillSettingJson(bean.getmSetting()));
			// The IOException catch below also covers the UnsupportedEncodingException that
			// getBytes can throw, since it is a subclass.
			outStream.write(root.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			isSuccess = false;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			isSuccess = false;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	@Override
	public ClockThemeBean streamToClockThemeBean(InputStream stream) {
		// Parses the decoded string directly and fills only the sections a clock theme has;
		// weather_icons, temp and refresh are never read. A failure after the bean is created
		// resets it to null, as in the other readers.
		ClockThemeBean bean = null;
		try {
			JSONObject root = new JSONObject(CommonUtil.inputStreamToString(stream, "UTF-8"));
			bean = new ClockThemeBean();
			bean.setmThemeId(root.optString(KEY_UUID));
			bean.setmWidgetType(root.getInt(KEY_WIDGET_TYPE));
			bean.setmStyle(root.optInt(KEY_STYLE, 1));
			bean.setmMgwVersionCode(root.optInt(KEY_MGW_VC, 1));
			bean.setmBackground(getBg(root));
			bean.setmOtherText(getOtherText(root));
			bean.setmSetting(getSetting(root));
			bean.setmTime(getTime(root));
		} catch (IOException e) {
			bean = null;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			bean = null;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return bean;
	}
}
