/*
 * Fetches the featured and all widget theme lists from a remote theme service and merges them into
 * the local theme database. A caller invokes startGetThemeData, which runs GetThemeAsyncTask. Its
 * background step builds a JSON post body from a device header and the cached tabs, posts it, and
 * parses the reply into tabs, sequence numbers and per-type theme lists. It then reconciles those
 * lists with the cached rows, replaces the stored rows and records which image previews still need
 * downloading. The main-thread steps queue those downloads and broadcast whether the sync failed,
 * found new themes or found nothing new.
 */
package com.elrilia.magicwidget.weather.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elrilia.magicwidget.statistics.StatisticsUtil;
import com.elrilia.magicwidget.store.theme.ThemeConstants;
import com.elrilia.magicwidget.store.theme.ThemeDataManager;
import com.elrilia.magicwidget.util.SharedPreferencesManager;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeTab;
import com.elrilia.magicwidget.weather.http.model.HttpRequestHeadBean;
import com.elrilia.magicwidget.weather.http.model.HttpRequestListBean;
import com.elrilia.magicwidget.weather.http.model.HttpResponseClassificationInfoBean;
import com.elrilia.magicwidget.weather.http.model.HttpResponseClassificationUnitBean;
import com.elrilia.magicwidget.weather.http.model.HttpResponseHeadBean;
import com.elrilia.magicwidget.weather.http.util.DownloadImageManager;
import com.elrilia.magicwidget.weather.http.util.HttpUtil;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	private Context mContext;
	private ThemeDataManager mThemeDataManager;

	/**
	 * Busy flag that keeps a second task from starting while one is running; onPostExecute and
	 * onDestroy clear it.
	 */
	private boolean mIsGettingThemeData = false;
	
	/**
	 * Set on the worker thread by checkHasNewTheme and read in onPostExecute on the main thread:
	 * true when the server sent a featured-type theme with no cached row of the same resId and
	 * typeId. mAll is the same for the all type.
	 */
	private boolean mChosen = false;
	private boolean mAll = false;
	
	
	public HttpManager(Context context) {
		mContext = context;
		mThemeDataManager = new ThemeDataManager(context);
	}
	
	/**
	 * Does nothing while a task is in flight. Both new-theme flags are reset before the task
	 * starts, so the broadcasts in onPostExecute reflect only this run.
	 */
	public void startGetThemeData() {
		if (!mIsGettingThemeData) {
			mIsGettingThemeData = true;
			mChosen = false;
			mAll = false;
			new GetThemeAsyncTask().execute();
		}
	}
	
	/**
	 * Deletes cached rows one featured type at a time, and only for types whose fresh list is
	 * non-empty. A type whose list came back empty keeps its old rows. Combined with the insert
	 * that follows, this replaces the stored rows type by type.
	 */
	private void deleteOldFeaturedThemeData(SparseArray<ArrayList<FeaturedThemeInfoBean>> appInfoJsonBeanMap) {
		final int len = appInfoJsonBeanMap.size();
		for (int i = 0; i < len; i++) {
			ArrayList<FeaturedThemeInfoBean> values = appInfoJsonBeanMap.valueAt(i);
			if (values.size() > 0) {
				String where = "featured_type=?";
				String[] selectionArgs = { String.valueOf(appInfoJsonBeanMap.keyAt(i)) };
				mThemeDataManager.deleteFeaturedThemeData(where, selectionArgs);
			}
		}
	}
	
	/**
	 * doInBackground does the network and database work on a worker thread. It hands freshly
	 * inserted rows to onProgressUpdate and its result to onPostExecute, both of which run on the
	 * main thread. A null result means failure, and a list, even an empty one, means a successful
	 * sync.
	 */
	private class GetThemeAsyncTask extends AsyncTask<Object, Object, ArrayList<FeaturedThemeInfoBean>> {

		@Override
		protected ArrayList<FeaturedThemeInfoBean> doInBackground(Object... params) {
			// The cached tabs decide the request shape: each cached tab's type_id and mark are
			// sent back, so the server can answer per tab.
			String[] projection = new String[] { "type_id", "mark" };
			ArrayList<FeaturedThemeTab> tabs = mThemeDataManager.queryFeaturedThemeTabData(projection, null, null);

			// 打包phead
			JSONObject pheadBean = packagepheadBean();
			JSONArray listRequestJsonArray = packageListRequestJsonArray(tabs);
			
			String postData = null;
			ArrayList<FeaturedThemeInfoBean> arrayList = null;
			// If either part could not be built, postData stays null and the task ends below by
			// returning the still-null list.
			if (pheadBean != null && listRequestJsonArray != null) {
				postData = packageTabUrlPostData(pheadBean, listRequestJsonArray);
			}

			if (TextUtils.isEmpty(postData)) {
				return arrayList;
			}
			
			// Internal users are sent to a separate host. The random serial number is appended as
			// a query parameter on either host.
			String url = null;
			if (StatisticsUtil.isInternalUser(mContext)) {
				url = "http://themecenter-test.example/recommendedapp/remdinfo.do?rd=" + StatisticsUtil.generateRandomSerialNumber();
			} else {
				url = "http://themecenter.example/recommendedapp/remdinfo.do?rd=" + StatisticsUtil.generateRandomSerialNumber();
			}
			
			// An empty reply skips all parsing and falls through to the final null return, which
			// onPostExecute reports as a failure.
			String jsonString = HttpUtil.postRequest(mContext, url, 1, postData);
			Loger.d("theme_http", "GetTheme jsonString - " + jsonString);
			if (!TextUtils.isEmpty(jsonString)) {
				HttpResponseHeadBean httpResponseHeadBean = new HttpResponseHeadBean();
				HttpResponseClassificationUnitBean rootClassificationUnitBean = new HttpResponseClassificationUnitBean();
				ArrayList<HttpResponseClassificationInfoBean> classificationInfoBeans = new ArrayList<HttpResponseClassificationInfoBean>();
				SparseArray<ArrayList<FeaturedThemeInfoBean>> appInfoJsonBeanMap = new SparseArray<ArrayList<FeaturedThemeInfoBean>>();
				ArrayList<FeaturedThemeTab> featuredThemeTabs = new ArrayList<FeaturedThemeTab>();

				// The parser fills the five empty containers declared above. They are only used
				// when it returns true, so anything half-filled by a failed parse is ignored.
				boolean isSuccess = parseTabUrlResponseJsonString(jsonString, httpResponseHeadBean,
						rootClassificationUnitBean, classificationInfoBeans, appInfoJsonBeanMap, featuredThemeTabs);
				// A successful status stores the sync time and the sequence numbers before any
				// database row changes. These values are saved even when the reply carries no
				// theme data.
				if (isSuccess) {
					// 完整的json数据，更新服务器获取的时间和精选类型的排序
					saveSynchroFeaturedThemeDataTime();
					saveFeaturedTypeSequence(classificationInfoBeans);

					// 查询本地已缓存的精选数据
					String[] featuredThemeProjection = new String[] { "type_id", "mapid",
							"widget_img", "download_count", "resid",
							"icon_img_path", "name", "icon_img",
							"version_num", "designer", "price", "size",
							"update_time", "download_url", "featured_type",
							"widget_img_path", "refresh_img",
							"refresh_img_path", "temp_num_img",
							"temp_num_img_path", "time_num_img",
							"time_num_img_path", "detail_img",
							"detail_img_path", "use_back", "score" };
					// The cache has to be read before any delete or insert, because both the
					// download-flag merge and the new-theme check compare against the old rows.
					ArrayList<FeaturedThemeInfoBean> queryFeaturedThemeData = mThemeDataManager
							.queryFeaturedThemeData(featuredThemeProjection, null, null);
					Loger.d("ThemeConstants", "queryFeaturedThemeData.size :" +queryFeaturedThemeData.size());
					if (queryFeaturedThemeData.size() > 0 || appInfoJsonBeanMap.size() > 0) {
						// 更新标签 (also on the first sync, when the answer carries the tabs)
						saveFeaturedThemeTab(featuredThemeTabs);
					}

					// The order here matters: the merge sets the download flags and carries over
					// cached image paths, and the new-theme check then compares the merged list
					// against the same cache snapshot.
					arrayList = combineFeaturedThemeData(appInfoJsonBeanMap, queryFeaturedThemeData);
					checkHasNewTheme(arrayList, queryFeaturedThemeData);
					// Example: the root type reports hasnew 0 and nothing is cached, so both lists
					// are empty and any stored tabs are removed.
					if (arrayList.size() == 0 && queryFeaturedThemeData.size() == 0) {
						// 如果服务器返回的数据和原来数据都没有数据，
						// 则要清空原来的精选类型标签
						mThemeDataManager.deleteAllFeaturedThemeTabData();
					}

					if (arrayList.size() > 0) {
						// 先删除数据库精选数据，再插入新数据
						deleteOldFeaturedThemeData(appInfoJsonBeanMap);

						// The Boolean from insertFeaturedThemes goes first and the list second;
						// onProgressUpdate relies on that order when it casts values[0] and
						// values[1].
						publishProgress(mThemeDataManager.insertFeaturedThemes(arrayList), arrayList);

						return arrayList;
					}
					return arrayList;
				}

			}

			// Reached when the reply is empty or the parser returns false.
			return null;
		}

	
		@Override
		protected void onProgressUpdate(Object... values) {
			// Downloads start only if the insert succeeded, so image paths are not written for
			// rows that were never stored.
			boolean isSuccess = (Boolean) values[0];
			if (!isSuccess) {
				return;
			}
			ArrayList<FeaturedThemeInfoBean> featuredThemeData = (ArrayList<FeaturedThemeInfoBean>) values[1];
			// Widget, detail and icon previews are queued in that order, one full pass over the
			// list for each kind. Only beans whose flag combineFeaturedThemeData left true are
			// queued.
			DownloadImageManager downloadImageManager = DownloadImageManager.getInstance(mContext);
			for (FeaturedThemeInfoBean featuredThemeInfoBean : featuredThemeData) {
				if (featuredThemeInfoBean.getmIsDownloadWidgetImg()) {
					downloadImageManager.startDownloadWidgetPreview(featuredThemeInfoBean);
				}
			}
			for (FeaturedThemeInfoBean featuredThemeInfoBean : featuredThemeData) {
				if (featuredThemeInfoBean.getmIsDownloadDetailImg()) {
					downloadImageManager.startDownloadDetailPreview(featuredThemeInfoBean);
				}
			}
			for (FeaturedThemeInfoBean featuredThemeInfoBean : featuredThemeData) {
				if (featuredThemeInfoBean.getmIsDownloadIconImg()) {
					downloadImageManager.startDownloadWeatherIconPreview(featuredThemeInfoBean);
				}
			}
		}

		@Override
		protected void onPostExecute(ArrayList<FeaturedThemeInfoBean> result) {
			super.onPostExecute(result);

			//发送广播
			if(result == null){
				Intent intent = new Intent("com.elrilia.magicwidget.ACTION_NEW_THEME_CHANGE_FAILURE");
				mContext.sendBroadcast(intent);
			}
			//发送更新小红点广播接收 如果有新主题 则更新桌面系统新主题小红点
			if(mChosen || mAll){
				Intent intent = new Intent("com.elrilia.magicwidget.ACTION_NEW_THEME_FLAG_CHANGE");
				mContext.sendBroadcast(intent);
			} else if (result != null) {
				// synced, nothing new: the store stops waiting
				mContext.sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_NOT_NEW_THEME"));
			}
			// Cleared last, so a startGetThemeData call from the main thread cannot overlap these
			// broadcasts.
			mIsGettingThemeData = false;
		
			
		}
	}

	/**
	 * 保存服务器数据更新时间
	 */
	private void saveSynchroFeaturedThemeDataTime() {
		// Stores the wall-clock time of the last successful sync, in milliseconds, in the global
		// preferences.
		SharedPreferences preferences = SharedPreferencesManager.getInstance(mContext).getGlobalSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("key_synchro_featured_theme_data_time", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * 保存精选和全部的排序
	 * @param classificationInfoBeans
	 */
	private void saveFeaturedTypeSequence(ArrayList<HttpResponseClassificationInfoBean> classificationInfoBeans) {
		// Only the entries named feature and all, in any letter case, are saved. Other
		// classification names are logged and ignored, and the single commit writes both keys at
		// once.
		SharedPreferences preferences = SharedPreferencesManager.getInstance(mContext).getGlobalSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		for (HttpResponseClassificationInfoBean classificationInfoBean : classificationInfoBeans) {
			String typeName = classificationInfoBean.mName;
			Loger.d("ThemeConstants", "classificationInfoBean.mName: " + classificationInfoBean.mName
					+ ", mSeq: " + classificationInfoBean.mSeq);
			if ("feature".equalsIgnoreCase(typeName)) {
				editor.putInt("key_featured_theme_tab_sequence_chosen", classificationInfoBean.mSeq);
			} else if ("all".equalsIgnoreCase(typeName)) {
				editor.putInt("key_featured_theme_tab_sequence_all", classificationInfoBean.mSeq);
			}
		}
		editor.commit();
	}


	/**
	 * Marks a server bean as new when no cached bean has the same resId and typeId. The type of
	 * the first such bean decides which flag is set. Example: cache {A/chosen}, server {A/chosen,
	 * B/all} gives mAll true and mChosen false. The loop stops as soon as both flags are true.
	 */
	private void checkHasNewTheme(ArrayList<FeaturedThemeInfoBean> arrayList, ArrayList<FeaturedThemeInfoBean> beans){
		mChosen = false;
		mAll = false;
		for (FeaturedThemeInfoBean arrayListBean : arrayList) {
			boolean isFind = false;
			for (FeaturedThemeInfoBean cachData : beans) {
				// Comparing the typeId too means the same resId listed under both types counts as
				// two separate entries.
				if (cachData.getmResId().equals(arrayListBean.getmResId()) && cachData.getmTypeId() == arrayListBean.getmTypeId()) {
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				switch (arrayListBean.getmFeaturedType()) {
				case ThemeConstants.FEATURED_THEME_TAB_TYPE_CHOSEN_WIDGET:
					mChosen = true;
					break;
				case ThemeConstants.FEATURED_THEME_TAB_TYPE_ALL_WIDGET:
					mAll = true;
					break;

				default:
					break;
				}
			}
			if (mChosen && mAll) {
				break;
			}
		}
	}
	
	/**
	 * 加载精选类型下面的widget预览
	 */
	private ArrayList<FeaturedThemeInfoBean> combineFeaturedThemeData(
			SparseArray<ArrayList<FeaturedThemeInfoBean>> appInfoJsonBeanMap,
			ArrayList<FeaturedThemeInfoBean> queryFeaturedThemeData) {
		// SparseArray iterates in ascending key order, so themes are grouped by featured type, and
		// within each type they keep the server's order.
		ArrayList<FeaturedThemeInfoBean> arrayList = new ArrayList<FeaturedThemeInfoBean>();

		final int len = appInfoJsonBeanMap.size();
		for (int i = 0; i < len; i++) {
			ArrayList<FeaturedThemeInfoBean> values = appInfoJsonBeanMap.valueAt(i);
			arrayList.addAll(values); // 合并两种类型数据为一个列表显示
		}

		// Each image starts marked for download. The flag is cleared only when a cached row with
		// the same resId and typeId has the identical URL and a non-empty local path. Example: the
		// widget URL is unchanged and cached, so it is skipped, while a changed detail URL is
		// still downloaded.
		for (FeaturedThemeInfoBean arrayListBean : arrayList) {
			arrayListBean.setmIsDownloadWidgetImg(true);
			arrayListBean.setmIsDownloadIconImg(true);
			arrayListBean.setmIsDownloadRefreshImg(true);
			arrayListBean.setmIsDownloadTempNumImg(true);
			arrayListBean.setmIsDownloadTimeNumImg(true);
			arrayListBean.setmIsDownloadDetailImg(true);
			for (FeaturedThemeInfoBean cachData : queryFeaturedThemeData) {
				if (cachData.getmResId().equals(arrayListBean.getmResId()) && cachData.getmTypeId() == arrayListBean.getmTypeId()) {
					// 相同的widget预览
					if (!TextUtils.isEmpty(arrayListBean.getmWidgetImg())) {
						if (arrayListBean.getmWidgetImg().equals(cachData.getmWidgetImg())) {
							if (!TextUtils.isEmpty(cachData.getmWidgetImgPath())) {
								// 在本地有widget预览图片，并且本地widget预览图片存在，则无需再下载
								arrayListBean.setmIsDownloadWidgetImg(false);
							}
						} 
					} 
					if (!TextUtils.isEmpty(arrayListBean.getmIconImg())) {
						if (arrayListBean.getmIconImg().equals(cachData.getmIconImg())) {
							if (!TextUtils.isEmpty(cachData.getmIconImgPath())) {
								// 在本地已有该图片，则无需再下载
								arrayListBean.setmIsDownloadIconImg(false);
							}
						} 
					}
					if (!TextUtils.isEmpty(arrayListBean.getmRefreshImg())) {
						if (arrayListBean.getmRefreshImg().equals(cachData.getmRefreshImg())) {
							if (!TextUtils.isEmpty(cachData.getmRefreshImgPath())) {
								// 在本地已有该图片，则无需再下载
								arrayListBean.setmIsDownloadRefreshImg(false);
							}
						} 
					}
					if (!TextUtils.isEmpty(arrayListBean.getmTempNumImg())) {
						if (arrayListBean.getmTempNumImg().equals(cachData.getmTempNumImg())) {
							if (!TextUtils.isEmpty(cachData.getmTempNumImgPath())) {
								// 在本地已有该图片，则无需再下载
								arrayListBean.setmIsDownloadTempNumImg(false);
							}
						} 
					}
					if (!TextUtils.isEmpty(arrayListBean.getmTimeNumImg())) {
						if (arrayListBean.getmTimeNumImg().equals(cachData.getmTimeNumImg())) {
							if (!TextUtils.isEmpty(cachData.getmTimeNumImgPath())) {
								// 在本地已有该图片，则无需再下载
								arrayListBean.setmIsDownloadTimeNumImg(false);
							}
						} 
					}
					if (!TextUtils.isEmpty(arrayListBean.getmDetailImg())) {
						if (arrayListBean.getmDetailImg().equals(cachData.getmDetailImg())) {
							if (!TextUtils.isEmpty(cachData.getmDetailImgPath())) {
								// 在本地已有该图片，则无需再下载
								arrayListBean.setmIsDownloadDetailImg(false);
							}
						} 
					}
					// Cached paths are copied even when a URL changed, so the stored row keeps the
					// old file path until the new download replaces it. The break stops at the
					// first matching cached row.
					arrayListBean.setmWidgetImgPath(cachData.getmWidgetImgPath());
					arrayListBean.setmIconImgPath(cachData.getmIconImgPath());
					arrayListBean.setmRefreshImgPath(cachData.getmRefreshImgPath());
					arrayListBean.setmTempNumImgPath(cachData.getmTempNumImgPath());
					arrayListBean.setmTimeNumImgPath(cachData.getmTimeNumImgPath());
					arrayListBean.setmDetailImgPath(cachData.getmDetailImgPath());
					break;
				} 
			} 
			// Runs whether or not a cached match was found: an image with an empty URL is never
			// downloaded, whatever the checks above decided.
			if (TextUtils.isEmpty(arrayListBean.getmWidgetImg())) {
				// widget预览图url为空，不需要下载
				arrayListBean.setmIsDownloadWidgetImg(false);
			} 
			if (TextUtils.isEmpty(arrayListBean.getmIconImg())) {
				// Icon图url为空，不需要下载
				arrayListBean.setmIsDownloadIconImg(false);
			} 
			if (TextUtils.isEmpty(arrayListBean.getmRefreshImg())) {
				// Refresh图url为空，不需要下载
				arrayListBean.setmIsDownloadRefreshImg(false);
			} 
			if (TextUtils.isEmpty(arrayListBean.getmTempNumImg())) {
				// TempNum图url为空，不需要下载
				arrayListBean.setmIsDownloadTempNumImg(false);
			} 
			if (TextUtils.isEmpty(arrayListBean.getmTimeNumImg())) {
				// TimeNum图url为空，不需要下载
				arrayListBean.setmIsDownloadTimeNumImg(false);
			} 
			if (TextUtils.isEmpty(arrayListBean.getmDetailImg())) {
				// detail图url为空，不需要下载
				arrayListBean.setmIsDownloadDetailImg(false);
			} 
		}

		return arrayList;
	}
	
	
	/**
	 * An empty tab list leaves the stored tabs untouched rather than wiping them. Otherwise all
	 * stored tabs are replaced in one delete-then-insert.
	 */
	private void saveFeaturedThemeTab(ArrayList<FeaturedThemeTab> featuredThemeTabs) {
		if (featuredThemeTabs.size() > 0) {
			mThemeDataManager.deleteAllFeaturedThemeTabData();
			mThemeDataManager.insertFeaturedThemeTabs(featuredThemeTabs);
		}
	}

	/**
	 * 解析全局类型返回的json数据
	 * 
	 * @param jsonString
	 * @return true:数据完整，可以保存服务器数据更新时间 false:数据异常，不能保存
	 */
	private boolean parseTabUrlResponseJsonString(String jsonString,
			HttpResponseHeadBean httpResponseHeadBean, HttpResponseClassificationUnitBean rootClassificationUnitBean,
			ArrayList<HttpResponseClassificationInfoBean> classificationInfoBeans,
			SparseArray<ArrayList<FeaturedThemeInfoBean>> appInfoJsonBeanMap, ArrayList<FeaturedThemeTab> featuredThemeTabs) {
		// Returns true only if status is 1 and no JSONException escapes. A required field missing
		// from the root type or from typedata aborts the whole parse and gives false.
		boolean isSuccess = false;
		try {
			final JSONObject root = new JSONObject(jsonString);
			final JSONObject result = root.getJSONObject("result");
			httpResponseHeadBean.mStatus = result.getInt("status");
			// Any status other than 1 records the error fields and leads to a false return.
			if (httpResponseHeadBean.mStatus == 1) {
				httpResponseHeadBean.mSevertime = result.optInt("severtime");
				httpResponseHeadBean.mKeepalive = result.optInt("keepalive");
				httpResponseHeadBean.mNetlog = result.optInt("netlog");
				httpResponseHeadBean.mShowSs = result.optInt("show_ss");
				// 说明具备数据
				final JSONObject types = root.getJSONObject("types");
				// 分析出来的类型树的根节点的类型实例是并不具备实际的数据
				final JSONObject typeRoot = types.getJSONObject("0");
				// When hasnew is 0, the reply still counts as a success but yields no tabs, no
				// sequences and no themes.
				rootClassificationUnitBean.mHasnew = typeRoot.getInt("hasnew");
				if (rootClassificationUnitBean.mHasnew == 1) {
					rootClassificationUnitBean.mTypeid = typeRoot.getInt("typeid");
					rootClassificationUnitBean.mMark = typeRoot.getString("mark");
					rootClassificationUnitBean.mDatatype = typeRoot.getInt("datatype");
					rootClassificationUnitBean.mTypename = typeRoot.getString("typename");
					// The root type is stored as a tab with type id 0. That is the id
					// packageListRequestJsonArray sends on a first sync with no cached tabs.
					FeaturedThemeTab featuredThemeTab = new FeaturedThemeTab();
					featuredThemeTab.setmTypeId(0);
					featuredThemeTab.setmTypeName(rootClassificationUnitBean.mTypename);
					featuredThemeTab.setmMark(rootClassificationUnitBean.mMark);
					featuredThemeTabs.add(featuredThemeTab);

					// Only datatype 1 means the root holds a list of child types. Each child's
					// typeid is then the key of its own object under types.
					if (rootClassificationUnitBean.mDatatype == 1) {
						final JSONArray classificationInfoJsonArray = typeRoot.getJSONArray("typedata");

						int len1 = classificationInfoJsonArray.length();
						for (int i = 0; i < len1; i++) {
							JSONObject classificationInfoJsonObject = classificationInfoJsonArray.getJSONObject(i);
							HttpResponseClassificationInfoBean classificationInfoBean = new HttpResponseClassificationInfoBean();
							classificationInfoBean.mTypeid = classificationInfoJsonObject.getInt("typeid");
							classificationInfoBean.mName = classificationInfoJsonObject.getString("name");
							classificationInfoBean.mSeq = classificationInfoJsonObject.getInt("seq");
							classificationInfoBeans.add(classificationInfoBean);
						}
						// Children are resolved in a second pass, after all classifications are
						// collected, so the sequence list is complete even if one child fails.
						int len2 = classificationInfoBeans.size();
						for (int i = 0; i < len2; i++) {
							HttpResponseClassificationInfoBean classificationInfoBean = classificationInfoBeans
									.get(i);
							// A child typeid missing from types throws here, outside the inner
							// try, and aborts the whole parse.
							JSONObject type = types.getJSONObject(String.valueOf(classificationInfoBean.mTypeid));
							String typeName = classificationInfoBean.mName;
							int featuredType = -1;
							// The names are matched case-sensitively here. Children with any other
							// name get no featured type and are skipped.
							if ("feature".equals(typeName)) {
								featuredType = ThemeConstants.FEATURED_THEME_TAB_TYPE_CHOSEN_WIDGET;
							} else if ("all".equals(typeName)) {
								featuredType = ThemeConstants.FEATURED_THEME_TAB_TYPE_ALL_WIDGET;
							}
							if (featuredType != -1) {
								try {
									ArrayList<FeaturedThemeInfoBean> appInfoJsonBeans = parseAppInfoJsonBeans(type,
											featuredType, classificationInfoBean.mTypeid, classificationInfoBean.mSeq, 
											featuredThemeTabs);
									// Each featured type gets one entry; an error in one type's
									// parsing is caught below, so the other type is still parsed.
									appInfoJsonBeanMap.append(featuredType, appInfoJsonBeans);
								} catch (JSONException e) {
									if (Loger.isD()) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			} else {
				httpResponseHeadBean.mMsg = result.optString("msg");
				httpResponseHeadBean.mSevertime = result.optInt("severtime");
				httpResponseHeadBean.mErrorcode = result.optInt("errorcode");
			}

			isSuccess = httpResponseHeadBean.mStatus == 1;
		} catch (JSONException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Builds the request header from device, locale, channel and network details. HttpUtil
	 * converts it to JSON, and a null return there makes doInBackground skip the request.
	 */
	private JSONObject packagepheadBean() {
		HttpRequestHeadBean pheadBean = new HttpRequestHeadBean();

		pheadBean.mLauncherid = StatisticsUtil.getVirtualIMEI(mContext);
		pheadBean.mLang = StatisticsUtil.getAppLanguage(mContext);
		pheadBean.mLocal = StatisticsUtil.getRegionCode(mContext);
		pheadBean.mChannel = StatisticsUtil.getUID(mContext);
		pheadBean.mImsi = StatisticsUtil.getImsi(mContext);
		pheadBean.mHasmarket = StatisticsUtil.isExistGoogleMarket(mContext) ? 1 : 0;
		pheadBean.mSys = Build.VERSION.SDK;
		pheadBean.mSdk = "" + Build.VERSION.SDK_INT;
		// Only the first underscore is replaced, so a resolution string such as 720_1280 becomes
		// 720*1280.
		pheadBean.mDpi = StatisticsUtil.getScreenResolution(mContext).replaceFirst("_", "*");
		pheadBean.mPversion = "4.2";
		int networkType = StatisticsUtil.getNetworkType(mContext);
		String net = "unknown";
		// Network codes 1 to 4 map to wifi, gprs, 3g and 4g; 0 and any other code are sent as
		// unknown.
		switch (networkType) {
		case 1:
			net = "wifi";
			break;
		case 2:
			net = "gprs";
			break;
		case 3:
			net = "3g";
			break;
		case 4:
			net = "4g";
			break;
		case 0:
		default:
			net = "unknown";
			break;
		}

		pheadBean.mNet = net;
		pheadBean.mAndroidid = StatisticsUtil.getAndroidId(mContext);
		pheadBean.mCversion = StatisticsUtil.getVersion(mContext);
		pheadBean.mClientid = "20";
		pheadBean.mCvnum = StatisticsUtil.getVersionCode(mContext);
		pheadBean.mSbuy = StatisticsUtil.isSupporteInnerBuy(mContext) ? 1 : 0;
		// Official builds send 1 and others send 2, not 0.
		pheadBean.mOfficial = StatisticsUtil.isOfficial(mContext) ? 1 : 2;
		pheadBean.mVip = 0;
		pheadBean.mMgtoken = "";
		pheadBean.mNetlog = 0;

		JSONObject phead = HttpUtil.packagePheadJson(pheadBean);

		return phead;
	}
	
	
	/**
	 * Never returns null. If every per-tab request fails to package, it returns an empty array.
	 */
	private JSONArray packageListRequestJsonArray(ArrayList<FeaturedThemeTab> tabs) {
		JSONArray listRequestJsonArray = new JSONArray();

		// With cached tabs, each is requested by its stored type id and mark with must set to 0.
		if (tabs.size() > 0) {
			// 数据库存在精选类型标签
			for (FeaturedThemeTab featuredThemeTab : tabs) {
				HttpRequestListBean httpRequestListBean = new HttpRequestListBean();
				httpRequestListBean.mTypeid = featuredThemeTab.getmTypeId();
				httpRequestListBean.mItp = 0;
				httpRequestListBean.mMust = 0;
				httpRequestListBean.mMark = featuredThemeTab.getmMark();
				httpRequestListBean.mPageid = 0;
				httpRequestListBean.mAccess = 1;
				JSONObject requestJson = HttpUtil.packageListRequestJson(httpRequestListBean);
				if (requestJson != null) {
					listRequestJsonArray.put(requestJson);
				}
			}
		} else {
			// 数据库不具备精选类型标签数据
			HttpRequestListBean httpRequestListBean = new HttpRequestListBean();
			// With no cached tabs, a single request for the root type 0 is sent with must set to 1
			// and an empty mark, which is the first-sync case.
			httpRequestListBean.mTypeid = 0;
			httpRequestListBean.mItp = 0;
			httpRequestListBean.mMust = 1;
			httpRequestListBean.mMark = "";
			httpRequestListBean.mPageid = 0;
			httpRequestListBean.mAccess = 1;
			JSONObject requestJson = HttpUtil.packageListRequestJson(httpRequestListBean);
			if (requestJson != null) {
				listRequestJsonArray.put(requestJson);
			}
		}

		return listRequestJsonArray;
	}
	
	/**
	 * Wraps the header and request array into one object with the keys phead and reqs. Returns
	 * null on a JSONException, which the caller treats as nothing to send.
	 */
	private String packageTabUrlPostData(JSONObject phead, JSONArray reqsArray) {
		String postData = null;
		JSONObject root = new JSONObject();
		try {
			root.put("phead", phead);
			root.put("reqs", reqsArray);
			postData = root.toString();
		} catch (JSONException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}

		return postData;
	}
	
	/**
	 * 解析精选类型或者全部类型返回的json数据
	 * 
	 * @param jsonObject
	 * @param featuredType
	 * @param typeId
	 * @return ArrayList<FeaturedThemeInfoBean>
	 * @throws JSONException
	 */
	private ArrayList<FeaturedThemeInfoBean> parseAppInfoJsonBeans(JSONObject jsonObject, int featuredType, int typeId, int seq, 
			ArrayList<FeaturedThemeTab> featuredThemeTabs) throws JSONException {
		// Adds a tab for this type before checking hasnew, so the tab list is refreshed even for
		// types that carry no new data.
		ArrayList<FeaturedThemeInfoBean> appInfoJsonBeans = new ArrayList<FeaturedThemeInfoBean>();
		HttpResponseClassificationUnitBean classificationUnitBean = new HttpResponseClassificationUnitBean();
		// A missing hasnew, typename or mark throws out to the caller, which drops this type's
		// list entirely.
		classificationUnitBean.mHasnew = jsonObject.getInt("hasnew");
		FeaturedThemeTab featuredThemeTab = new FeaturedThemeTab();
		featuredThemeTab.setmTypeId(typeId);
		featuredThemeTab.setmSequenceNum(seq);
		featuredThemeTab.setmTypeName(jsonObject.getString("typename"));
		featuredThemeTab.setmMark(jsonObject.getString("mark"));
		featuredThemeTabs.add(featuredThemeTab);
		if (classificationUnitBean.mHasnew == 1) {
			classificationUnitBean.mDatatype = jsonObject.getInt("datatype");
			// Only datatype 2 carries an appdata array; any other value returns an empty list.
			if (classificationUnitBean.mDatatype == 2) {
				final JSONArray jsonArray = jsonObject.getJSONArray("appdata");
				JSONObject appData = null;
				int len = jsonArray.length();
				// Each entry is parsed in its own try, so one malformed entry is skipped while the
				// rest of the array is still read.
				for (int j = 0; j < len; j++) {

					try {
						appData = jsonArray.getJSONObject(j);
						HttpRequestListBean requestListBean = new HttpRequestListBean();
						requestListBean.mTypeid = appData.getInt("type");

						// Only entries whose type field is 5 carry a magicwidget object and become
						// theme beans. Other types are ignored.
						if (requestListBean.mTypeid == 5) {
							FeaturedThemeInfoBean appInfoJsonBean = new FeaturedThemeInfoBean();
							appInfoJsonBean.setmFeaturedType(featuredType);
							appInfoJsonBean.setmTypeId(typeId);

							JSONObject widgetJson = appData.getJSONObject("magicwidget");
							// These eight fields are required, and any one missing skips the
							// entry. The fields read with optInt or optString below fall back to
							// defaults instead.
							appInfoJsonBean.setmResId(widgetJson.getString("resid"));
							appInfoJsonBean.setmMapId(widgetJson.getInt("mapid"));
							appInfoJsonBean.setmName(widgetJson.getString("name"));
							appInfoJsonBean.setmWidgetImg(widgetJson.getString("widgetimg"));
							appInfoJsonBean.setmDetailImg(widgetJson.getString("detailimg"));
							appInfoJsonBean.setmVersionNum(widgetJson.getString("versionnum"));
							appInfoJsonBean.setmDesigner(widgetJson.getString("designer"));
							appInfoJsonBean.setmDownloadUrl(widgetJson.getString("downloadurl"));
							appInfoJsonBean.setmDownloadCount(widgetJson.optInt("downloadcount", 0));
							appInfoJsonBean.setmUpdateTime(widgetJson.optString("updatetime", ""));
							appInfoJsonBean.setmPrice(widgetJson.optString("price", ""));
							appInfoJsonBean.setmSize(widgetJson.optString("size", ""));
							// A missing score defaults to 8, and a missing usebackimg defaults to
							// -1.
							appInfoJsonBean.setmScore(widgetJson.optInt("score", 8));
							
							// A missing image URL becomes an empty string, which
							// combineFeaturedThemeData treats as nothing to download.
							appInfoJsonBean.setmIconImg(widgetJson.optString("iconimg", ""));
							appInfoJsonBean.setmRefreshImg(widgetJson.optString("refreshimg", ""));
							appInfoJsonBean.setmTempNumImg(widgetJson.optString("numimg", ""));
							appInfoJsonBean.setmTimeNumImg(widgetJson.optString("timeimg", ""));
							appInfoJsonBean.setmUseBack(widgetJson.optInt("usebackimg", -1));

							Loger.d("ThemeConstants", appInfoJsonBean.toString());
							appInfoJsonBeans.add(appInfoJsonBean);
						}
					} catch (JSONException e) {
						if (Loger.isD()) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return appInfoJsonBeans;
	}
	
	/**
	 * Only clears the busy flag so that a later startGetThemeData call may start a new task. A
	 * task already running is left as it is.
	 */
	public void onDestroy() {
		mIsGettingThemeData = false;
	}

}
