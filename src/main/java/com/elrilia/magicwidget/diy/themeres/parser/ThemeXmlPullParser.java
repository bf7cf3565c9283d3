/*
 * Reads a theme package's XML descriptor with an Android XmlPullParser and builds a ThemeResBean
 * from it. The bean holds package metadata plus lists of background, weather icon, refresh icon,
 * temperature, time and other text resources. parse walks the events once: it creates the bean at
 * START_DOCUMENT and fills it from each recognized start tag. A resource whose attributes are out
 * of range is dropped on its own, while an XML, I/O or number error discards the whole bean.
 * parseThemeResId reads only as far as the magicwidget tag to get its uuid. Both methods reset and
 * reuse the single parser in mXmlPullParser, so calls on one instance must not overlap.
 */
package com.elrilia.magicwidget.diy.themeres.parser;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Xml;

import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.model.ImageRes;
import com.elrilia.magicwidget.diy.themeres.model.ImagesRes;
import com.elrilia.magicwidget.diy.themeres.model.TextRes;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.TypefaceRes;
import com.evrotia.core.util.Loger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 使用xmlPull语法的皮肤包资源信息解析类
 */
public class ThemeXmlPullParser extends ThemeResParser {

	/**
	 * Created once in the constructor and pointed at a new stream by setInput at the start of each
	 * parse or parseThemeResId call.
	 */
	private XmlPullParser mXmlPullParser;

	public ThemeXmlPullParser() {
		mXmlPullParser = Xml.newPullParser();
	}

	/**
	 * Returns the filled bean, or null after an XML, I/O or number error. A document with no
	 * magicwidget tag still yields a bean, with its id, name and designer left unset.
	 * resFolderPath is stored on the bean, and both it and resType are stored on each accepted
	 * image-based resource.
	 */
	@Override
	public ThemeResBean parse(InputStream inStream, String resFolderPath, int resType) {
		// These hold the resource being built for the current tag; each recognized tag replaces
		// them with a fresh object, so nothing carries over between tags.
		ThemeResBean themeResBean = null;
		ImageRes imageRes = null;
		ImagesRes imagesRes = null;
		TextRes textRes = null; // 单个文字属性
		TypefaceRes typefaceRes = null; // 一组文字属性
		boolean isNormalEnd = true; // 是否正常结束解析，false时，返回的themeBean为null
		try {
			// A null encoding lets the parser work out the encoding from the stream itself.
			mXmlPullParser.setInput(inStream, null);
			int type = mXmlPullParser.getEventType();

			// next() at the bottom of the loop advances the events, so a branch that breaks out of
			// the switch early still moves on to the following event.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
					// This is the first event after setInput, and the bean must exist here because
					// every START_TAG branch writes to it.
					case XmlPullParser.START_DOCUMENT :
						themeResBean = new ThemeResBean();
						themeResBean.setmResFolderPath(resFolderPath);
						break;
					case XmlPullParser.START_TAG :
						// Tags are matched by exact name; unknown tags fall through every branch
						// and are ignored.
						String tabString = mXmlPullParser.getName();
						// 皮肤包id
						if ("magicwidget".equals(tabString)) {
							// Attributes are read without a namespace, and a missing attribute is
							// stored as null.
							themeResBean.setmResId(mXmlPullParser.getAttributeValue(null,
									"uuid"));
							themeResBean.setmResName(mXmlPullParser.getAttributeValue(null,
									"title"));
							themeResBean.setmDesigner(mXmlPullParser.getAttributeValue(null,
									"designer"));
							// A missing or non-numeric version becomes 1: "3" gives 3, "v3" gives
							// 1.
							themeResBean.setmVersionCode(ThemeResParserUtil.parseIntString(
									mXmlPullParser.getAttributeValue(null,
											"version"), 1));

						} else if ("preview".equals(tabString)) {
							// preview and big_preview store their src as given, with no check that
							// it is present.
							themeResBean.setmPreview(mXmlPullParser.getAttributeValue(null,
									"src"));

						} else if ("big_preview"
								.equals(tabString)) {
							themeResBean.setmBigPreview(mXmlPullParser.getAttributeValue(null,
									"src"));

						} else if ("background_image".equals(tabString)) {
							// A style or layout that is present but not an integer becomes -1,
							// which the check below rejects; an absent or empty attribute leaves
							// the model's own value.
							imageRes = new ImageRes();
							String string;

							string = mXmlPullParser.getAttributeValue(null,
									"style");
							if (!TextUtils.isEmpty(string)) {
								imageRes.setmStyleId(ThemeResParserUtil.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"layout");
							if (!TextUtils.isEmpty(string)) {
								imageRes.setmLayoutId(ThemeResParserUtil
										.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"src");
							imageRes.setmSrc(string);

							string = mXmlPullParser.getAttributeValue(null,
									"alpha");
							if (!TextUtils.isEmpty(string)) {
								// An unparsable alpha falls back to 1, but a parsed value outside
								// [0, 1], such as 1.5, is kept here and rejected below.
								imageRes.setmAlpha(ThemeResParserUtil.parseFloatString(string, 1));
							}

							// 以下几种情况为非法的资源信息，该组资源不被添加到皮肤包信息中包括：
							// 1,style 或 layout 为负数（不可读或者不为数字类型）
							// 2,(图片)uri 为空
							// 3,alpha 不在[0, 1]范围内
							if (imageRes.getmStyleId() == 0) {
								imageRes.setmLayoutId(0);
							}
							// This break leaves the switch, not the loop, so the invalid resource
							// is never added and parsing goes on with the next event.
							if (imageRes.getmStyleId() < 0 || imageRes.getmLayoutId() < 0
									|| imageRes.getmAlpha() < 0 || imageRes.getmAlpha() > 1
									|| TextUtils.isEmpty(imageRes.getmSrc())) {
								break;
							}
							imageRes.setmResType(resType);
							imageRes.setmResFolderPath(resFolderPath);
							themeResBean.addBg(imageRes);

						} else if ("weather_icon".equals(tabString)) {
							// Reads and checks the same way as background_image, except that src
							// names an image folder passed to setmSrcFolder with WEATHER_IMAGES.
							// The emptiness test uses getmSrcFolder, the value as the model stores
							// it.
							imagesRes = new ImagesRes();
							String string;

							string = mXmlPullParser.getAttributeValue(null,
									"style");
							if (!TextUtils.isEmpty(string)) {
								imagesRes
										.setmStyleId(ThemeResParserUtil.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"layout");
							if (!TextUtils.isEmpty(string)) {
								imagesRes.setmLayoutId(ThemeResParserUtil.parseIntString(string,
										-1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"src");
							imagesRes.setmSrcFolder(string,
									ThemeResConfiguration.WEATHER_IMAGES);

							string = mXmlPullParser.getAttributeValue(null,
									"alpha");
							if (!TextUtils.isEmpty(string)) {
								imagesRes.setmAlpha(ThemeResParserUtil.parseFloatString(string, 1));
							}

							if (imagesRes.getmStyleId() == 0) {
								imagesRes.setmLayoutId(0);
							}
							if (imagesRes.getmStyleId() < 0 || imagesRes.getmLayoutId() < 0
									|| imagesRes.getmAlpha() < 0 || imagesRes.getmAlpha() > 1
									|| TextUtils.isEmpty(imagesRes.getmSrcFolder())) {
								break;
							}
							imagesRes.setmResType(resType);
							imagesRes.setmResFolderPath(resFolderPath);
							themeResBean.addWeatherIcons(imagesRes);

						} else if ("refresh_icon".equals(tabString)) {
							// Same as weather_icon apart from REFRESH_IMAGES and the list it is
							// added to.
							imagesRes = new ImagesRes();
							String string;

							string = mXmlPullParser.getAttributeValue(null,
									"style");
							if (!TextUtils.isEmpty(string)) {
								imagesRes
										.setmStyleId(ThemeResParserUtil.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"layout");
							if (!TextUtils.isEmpty(string)) {
								imagesRes.setmLayoutId(ThemeResParserUtil.parseIntString(string,
										-1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"src");
							imagesRes.setmSrcFolder(string,
									ThemeResConfiguration.REFRESH_IMAGES);

							string = mXmlPullParser.getAttributeValue(null,
									"alpha");
							if (!TextUtils.isEmpty(string)) {
								imagesRes.setmAlpha(ThemeResParserUtil.parseFloatString(string, 1));
							}

							if (imagesRes.getmStyleId() == 0) {
								imagesRes.setmLayoutId(0);
							}
							if (imagesRes.getmStyleId() < 0 || imagesRes.getmLayoutId() < 0
									|| imagesRes.getmAlpha() < 0 || imagesRes.getmAlpha() > 1
									|| TextUtils.isEmpty(imagesRes.getmSrcFolder())) {
								break;
							}

							imagesRes.setmResType(resType);
							imagesRes.setmResFolderPath(resFolderPath);
							themeResBean.addRefreshIcons(imagesRes);

						} else if ("temperature_font".equals(tabString)) {
							// An unparsable type becomes -1 and is rejected below; unlike the
							// image tags, src is not required at this stage.
							typefaceRes = new TypefaceRes();
							String string;

							string = mXmlPullParser.getAttributeValue(null,
									"style");
							if (!TextUtils.isEmpty(string)) {
								typefaceRes.setmStyleId(ThemeResParserUtil.parseIntString(string,
										-1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"layout");
							if (!TextUtils.isEmpty(string)) {
								typefaceRes.setmLayoutId(ThemeResParserUtil
										.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"type");
							if (!TextUtils.isEmpty(string)) {
								typefaceRes
										.setmType(ThemeResParserUtil.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"alpha");
							if (!TextUtils.isEmpty(string)) {
								typefaceRes.setmAlpha(ThemeResParserUtil
										.parseFloatString(string, 1));
							}

							if (typefaceRes.getmStyleId() == 0) {
								typefaceRes.setmLayoutId(0);
							}
							if (typefaceRes.getmStyleId() < 0 || typefaceRes.getmLayoutId() < 0
									|| typefaceRes.getmAlpha() < 0 || typefaceRes.getmType() < 0
									|| typefaceRes.getmAlpha() > 1) {
								break;
							}

							// Any non-negative type other than TYPE_IMAGE takes the text path,
							// writing color and shadow into the TextRes held by the TypefaceRes.
							if (typefaceRes.getmType() != ThemeResConfiguration.TYPE_IMAGE) {
								// 使用文字样式
								string = mXmlPullParser.getAttributeValue(null,
										"color");
								// A color Color.parseColor cannot read, such as "#12345", becomes
								// Color.BLACK.
								if (!TextUtils.isEmpty(string)) {
									typefaceRes.getmTextRes().setmColor(
											ThemeResParserUtil.parseColor(string, Color.BLACK));
								}

								string = mXmlPullParser
										.getAttributeValue(
												null,
												"shadow_enable");
								// Boolean.valueOf gives true only for "true" in any letter case;
								// "1" or "yes" turn the shadow off.
								if (!TextUtils.isEmpty(string)) {
									typefaceRes.getmTextRes().setmShadowEnable(
											Boolean.valueOf(string));
								}

								themeResBean.addTemp(typefaceRes);
							} else {
								// 使用自定义图片
								string = mXmlPullParser.getAttributeValue(null,
										"src");
								// The image path needs a src folder; without one, this break drops
								// the whole TypefaceRes even though it passed the checks above.
								if (TextUtils.isEmpty(string)) {
									break;
								}
								typefaceRes
										.getmImagesRes()
										.setmSrcFolder(string, ThemeResConfiguration.TEMP_IMAGES);
								// Only the inner ImagesRes gets resType and the folder path; the
								// TypefaceRes itself is added as it is.
								typefaceRes.getmImagesRes().setmResType(resType);
								typefaceRes.getmImagesRes().setmResFolderPath(resFolderPath);
								themeResBean.addTemp(typefaceRes);
							}

						} else if ("time_font".equals(tabString)) {
							// Same steps as temperature_font, with TIME_IMAGES for the image
							// folder and addTime as the target list.
							typefaceRes = new TypefaceRes();
							String string;

							string = mXmlPullParser.getAttributeValue(null,
									"style");
							if (!TextUtils.isEmpty(string)) {
								typefaceRes.setmStyleId(ThemeResParserUtil.parseIntString(string,
										-1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"layout");
							if (!TextUtils.isEmpty(string)) {
								typefaceRes.setmLayoutId(ThemeResParserUtil
										.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"type");
							if (!TextUtils.isEmpty(string)) {
								typefaceRes
										.setmType(ThemeResParserUtil.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"alpha");
							if (!TextUtils.isEmpty(string)) {
								typefaceRes.setmAlpha(ThemeResParserUtil
										.parseFloatString(string, 1));
							}

							if (typefaceRes.getmStyleId() == 0) {
								typefaceRes.setmLayoutId(0);
							}
							if (typefaceRes.getmStyleId() < 0 || typefaceRes.getmLayoutId() < 0
									|| typefaceRes.getmAlpha() < 0 || typefaceRes.getmType() < 0
									|| typefaceRes.getmAlpha() > 1) {
								break;
							}
							if (typefaceRes.getmType() != ThemeResConfiguration.TYPE_IMAGE) {
								// 使用文字样式
								string = mXmlPullParser.getAttributeValue(null,
										"color");
								if (!TextUtils.isEmpty(string)) {
									typefaceRes.getmTextRes().setmColor(
											ThemeResParserUtil.parseColor(string, Color.BLACK));
								}

								string = mXmlPullParser
										.getAttributeValue(
												null,
												"shadow_enable");
								if (!TextUtils.isEmpty(string)) {
									typefaceRes.getmTextRes().setmShadowEnable(
											Boolean.valueOf(string));
								}

								themeResBean.addTime(typefaceRes);
							} else {
								// 使用自定义图片
								string = mXmlPullParser.getAttributeValue(null,
										"src");
								if (TextUtils.isEmpty(string)) {
									break;
								}
								typefaceRes
										.getmImagesRes()
										.setmSrcFolder(string, ThemeResConfiguration.TIME_IMAGES);
								typefaceRes.getmImagesRes().setmResType(resType);
								typefaceRes.getmImagesRes().setmResFolderPath(resFolderPath);
								themeResBean.addTime(typefaceRes);
							}

						} else if ("other_text_font".equals(tabString)) {
							// A single text style with no image option. Unlike the font tags, it
							// requires a type of at least 1, so a type of 0 or an unparsable one
							// (-1) drops it.
							textRes = new TextRes();
							String string;

							string = mXmlPullParser.getAttributeValue(null,
									"style");
							if (!TextUtils.isEmpty(string)) {
								textRes.setmStyleId(ThemeResParserUtil.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"layout");
							if (!TextUtils.isEmpty(string)) {
								textRes.setmLayoutId(ThemeResParserUtil
										.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"type");
							if (!TextUtils.isEmpty(string)) {
								textRes.setmType(ThemeResParserUtil.parseIntString(string, -1));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"alpha");
							if (!TextUtils.isEmpty(string)) {
								textRes.setmAlpha(ThemeResParserUtil.parseFloatString(string, 1));
							}

							if (textRes.getmStyleId() == 0) {
								textRes.setmLayoutId(0);
							}
							if (textRes.getmStyleId() < 0 || textRes.getmLayoutId() < 0
									|| textRes.getmAlpha() < 0
									|| textRes.getmType() < 1
									|| textRes.getmAlpha() > 1) {
								break;
							}

							string = mXmlPullParser.getAttributeValue(null,
									"color");
							if (!TextUtils.isEmpty(string)) {
								textRes.setmColor(ThemeResParserUtil.parseColor(string, Color.BLACK));
							}

							string = mXmlPullParser.getAttributeValue(null,
									"shadow_enable");
							if (!TextUtils.isEmpty(string)) {
								textRes.setmShadowEnable(Boolean.valueOf(string));
							}

							themeResBean.addOtherRes(textRes);
						}
						break;
					// End tags need no action because each resource is complete at its start tag;
					// nested content is never read.
					case XmlPullParser.END_TAG :
						break;
					default :
						break;
				}
				type = mXmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			// Any of these errors marks the parse as abnormal, whatever was already collected.
			isNormalEnd = false;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			isNormalEnd = false;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} catch (NumberFormatException e) {
			isNormalEnd = false;
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		// A failed parse returns null rather than a half-filled bean, so callers need only a null
		// check.
		if (!isNormalEnd) {
			themeResBean = null;
		}
		return themeResBean;
	}

	/**
	 * Scans to the first magicwidget start tag and returns its uuid without reading further.
	 * Returns null if there is no such tag, if the tag has no uuid, or if the XML or stream fails.
	 */
	@Override
	public String parseThemeResId(InputStream inStream) {
		String themeResId = null;
		try {
			mXmlPullParser.setInput(inStream, null);
			int type = mXmlPullParser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
					case XmlPullParser.START_TAG :
						String tabString = mXmlPullParser.getName();
						// 皮肤包id
						if ("magicwidget".equals(tabString)) {
							themeResId = mXmlPullParser.getAttributeValue(null,
									"uuid");
							// Returning here ends the scan at the first match, so later
							// magicwidget tags are never seen.
							return themeResId;
						}
						break;
					default :
						break;
				}
				type = mXmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}

		// Reached only when no magicwidget tag was found or an exception ended the scan; in both
		// cases the value is still null.
		return themeResId;
	}

}
