/*
 * Loads theme data for the store in two stages and serves as the data access layer for featured
 * theme tables. startQueryTheme scans local theme resources; onScanAllResDone converts the results
 * into StoreThemeInfoBean objects, keeps them in mStoreThemeInfoBeans and reports the raw beans to
 * the listener. When a refresh was requested, a background task then reads featured theme rows
 * from the content provider, splits them into a chosen tab and an all tab, and drops entries whose
 * resid matches a local theme before reporting. The listener must be set before the scan finishes,
 * because the scan callback calls it without a null check.
 */
package com.elrilia.magicwidget.store.theme;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.service.MagicServiceConstants;
import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;
import com.elrilia.magicwidget.store.theme.util.OnThemeDataListener;
import com.elrilia.magicwidget.store.theme.util.ThemeUtils;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeTab;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * theme data manager
 * 
 */
public class ThemeDataManager implements ThemeResScanner.OnScanningListener {
	/**
	 * Source of the ContentResolver for every table operation; the constructor guarantees it is
	 * non-null.
	 */
	private Context mContext;
	
	//本地theme扫描器
	private ThemeResScanner mThemeResScanner;
	/**
	 * Receives both the local and the featured results; onScanAllResDone dereferences it
	 * unchecked, while onPostExecute skips delivery when it is null.
	 */
	private OnThemeDataListener mOnThemeDataListener;
	/**
	 * Written by startQueryTheme and read only when the scan completes, deciding whether the
	 * featured query runs afterwards.
	 */
	private boolean mRefreshAll;

	/**
	 * Local themes from the most recent successful scan, used as the filter for featured results;
	 * null until the first non-null scan result arrives.
	 */
	private ArrayList<StoreThemeInfoBean> mStoreThemeInfoBeans = null;
	
	/**
	 * 构造方法
	 * @param context
	 */
	public ThemeDataManager(Context context) {
		// Rejecting null here lets every later method use mContext without checks.
		if (context == null) {
			throw new IllegalArgumentException("context can't be null");
		}
		this.mContext = context;
		// Registering this object as the scan listener routes scan completion back into
		// onScanAllResDone.
		mThemeResScanner = new ThemeResScanner(mContext);
		mThemeResScanner.setOnScanningListener(this);
	}

	public void setOnThemeDataListener(OnThemeDataListener onThemeDataListener) {
		this.mOnThemeDataListener = onThemeDataListener;
	}

	/**
	 * 扫描本地theme资源，isRefresh为true时扫描完成后再查询数据库中的FeaturedTheme数据
	 * 
	 * @param isRefresh
	 */
	public void startQueryTheme(boolean isRefresh) {
		// The flag is stored before the scan starts because the completion callback reads it and
		// may fire as a result of this call.
		mRefreshAll = isRefresh;
		mThemeResScanner.startScanningAllRes();
	}
	
	/**
	 * 删除表格中所有FeaturedThemeTab数据
	 * 
	 * @return
	 */
	public boolean deleteAllFeaturedThemeTabData() {
		// A null selection deletes every row; the result is true only if at least one row was
		// removed, so an already empty table yields false.
		int delRows = mContext.getContentResolver().delete(MagicContentProvider.TABLE_FEATURED_THEME_TAB_URI, null, null);
		return delRows > 0;
	}
	
	/**
	 * Deletes featured theme rows matching the given selection; true only when at least one row
	 * was deleted.
	 */
	public boolean deleteFeaturedThemeData(String where, String[] selectionArgs) {
		int deletedRows = mContext.getContentResolver().delete(MagicContentProvider.TABLE_FEATURED_THEME_URI, where, selectionArgs);
		return deletedRows > 0;
	}
	
	/**
	 * 插入fetauredTheme-tab类的数据
	 * 
	 * @param featuredThemeTabs
	 * @return
	 */
	public boolean insertFeaturedThemeTabs(ArrayList<FeaturedThemeTab> featuredThemeTabs) {
		// A null list is reported as failure without touching the provider.
		if (featuredThemeTabs == null) {
			return false;
		}
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation cpoTmp = null;
		ContentValues cv = null;
		FeaturedThemeTab featuredThemeTab = null;
		// Size is captured so that an empty list skips applyBatch and returns false.
		int size = featuredThemeTabs.size();
		for (Iterator<FeaturedThemeTab> iterator = featuredThemeTabs.iterator(); iterator.hasNext();) {
			featuredThemeTab = iterator.next();
			cv = new ContentValues();
			cv.put("type_name", featuredThemeTab.getmTypeName());
			cv.put("type_id", featuredThemeTab.getmTypeId());
			cv.put("sequence", featuredThemeTab.getmSequenceNum());
			cv.put("mark", featuredThemeTab.getmMark());
			// Each tab becomes one insert operation, and all inserts are applied together in a
			// single batch.
			cpoTmp = ContentProviderOperation.newInsert(MagicContentProvider.TABLE_FEATURED_THEME_TAB_URI).withValues(cv).build();
			cpo.add(cpoTmp);
		}
		
		if (size > 0) {
			try {
				// On either RemoteException or OperationApplicationException the exception is only
				// printed when debug logging is on, and execution falls through to return false.
				mContext.getContentResolver().applyBatch("com.elrilia.magicwidget.provider.MagicContentProvider", cpo);
				return true;
			} catch (RemoteException e) {
				if (Loger.isD()) {
					e.printStackTrace();
				}
			} catch (OperationApplicationException e) {
				if (Loger.isD()) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	/**
	 * 插入fetauredTheme类的数据
	 * 
	 * @param appInfoJsonBeans
	 * @return
	 */
	public boolean insertFeaturedThemes(ArrayList<FeaturedThemeInfoBean> appInfoJsonBeans) {
		// isSuccess stays false for a null or empty list and for a failed batch; only a completed
		// applyBatch sets it.
		ArrayList<ContentProviderOperation> cpo = null;
		ContentProviderOperation cpoTmp = null;
		ContentValues cv = null;
		boolean isSuccess = false;
		if (appInfoJsonBeans != null) {
			cpo = new ArrayList<ContentProviderOperation>();
			FeaturedThemeInfoBean bean = null;
			int size = appInfoJsonBeans.size();
			for (Iterator<FeaturedThemeInfoBean> iterator = appInfoJsonBeans.iterator(); iterator.hasNext();) {
				bean = iterator.next();
				cv = new ContentValues();
				cv.put("type_id", bean.getmTypeId());
				cv.put("mapid", bean.getmMapId());
				cv.put("resid", bean.getmResId());
				cv.put("featured_type", bean.getmFeaturedType());
				cv.put("name", bean.getmName());
				//preview url
				cv.put("widget_img", bean.getmWidgetImg());
				//icon url
				cv.put("icon_img", bean.getmIconImg());
				cv.put("version_num", bean.getmVersionNum());
				cv.put("designer", bean.getmDesigner());
				cv.put("price", bean.getmPrice());
				cv.put("size", bean.getmSize());
				cv.put("download_url", bean.getmDownloadUrl());
				cv.put("download_count", bean.getmDownloadCount());
				cv.put("update_time", bean.getmUpdateTime());
				//icon refresh img url
				cv.put("refresh_img", bean.getmRefreshImg());
				//temperature png number link url
				cv.put("temp_num_img", bean.getmTempNumImg());
				//hour&minute png number link url
				cv.put("time_num_img", bean.getmTimeNumImg());
				//theme detail png link url
				cv.put("detail_img", bean.getmDetailImg());
				cv.put("use_back", bean.getmUseBack());
				//theme score
				cv.put("score", bean.getmScore());
				// One insert operation per bean; only the URL columns are written here, while the
				// matching *_path columns are not set by this method.
				cpoTmp = ContentProviderOperation.newInsert(MagicContentProvider.TABLE_FEATURED_THEME_URI).withValues(cv).build();
				cpo.add(cpoTmp);
			}
			if (size > 0) {
				try {
					// Both exceptions below are swallowed, leaving isSuccess false; the outcome is
					// always logged afterwards.
					mContext.getContentResolver().applyBatch("com.elrilia.magicwidget.provider.MagicContentProvider", cpo);
					isSuccess = true;
				} catch (RemoteException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				} catch (OperationApplicationException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}
		Loger.d(ThemeConstants.LOG_TAG, "ThemeDataManager.insertFeaturedThemes()-->isSuccess:" + isSuccess);
		return isSuccess;
	}
	
	/**
	 * 查询数据库中FeaturedThemeTabinfo
	 * 
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public ArrayList<FeaturedThemeTab> queryFeaturedThemeTabData(String[] projection, String selection, String[] selectionArgs) {
		// Returns a list that is never null: a null cursor or zero rows gives an empty list, and
		// rows come back ordered by _id.
		ArrayList<FeaturedThemeTab> featuredThemeTabs = new ArrayList<FeaturedThemeTab>();
		Cursor cr = mContext.getContentResolver().query(MagicContentProvider.TABLE_FEATURED_THEME_TAB_URI, projection, selection, selectionArgs, "_id");
		if (cr != null) {
			if (cr.moveToFirst()) {
				int count = cr.getColumnCount();
				do {
					FeaturedThemeTab featuredThemeTab = new FeaturedThemeTab();
					// Columns are matched by name rather than position, so any projection subset
					// works and fields for absent columns keep their defaults.
					for (int i = 0; i < count; i++) {
						String columnName = cr.getColumnName(i);
						if ("type_id".equals(columnName)) {
							featuredThemeTab.setmTypeId(cr.getInt(i));
						} else if ("type_name".equals(columnName)) {
							featuredThemeTab.setmTypeName(cr.getString(i));
						} else if ("_id".equals(columnName)) {
							featuredThemeTab.setmDbId(cr.getInt(i));
						} else if ("sequence".equals(columnName)) {
							featuredThemeTab.setmSequenceNum(cr.getInt(i));
						} else if ("mark".equals(columnName)) {
							featuredThemeTab.setmMark(cr.getString(i));
						}
					}
					featuredThemeTabs.add(featuredThemeTab);
				} while (cr.moveToNext());
			}
			// The cursor is closed only when it is non-null; the caller receives detached bean
			// objects.
			cr.close();
		}
		return featuredThemeTabs;
	}
	
	/**
	 * 查询数据库中FeaturedThemeinfo
	 * 
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public ArrayList<FeaturedThemeInfoBean> queryFeaturedThemeData(String[] projection, String selection, String[] selectionArgs) {
		// Same mapping approach as the tab query: never returns null, rows ordered by _id, and
		// unknown column names are ignored.
		ArrayList<FeaturedThemeInfoBean> featuredThemeInfoBeans = new ArrayList<FeaturedThemeInfoBean>();
		Cursor cr = mContext.getContentResolver().query(MagicContentProvider.TABLE_FEATURED_THEME_URI, projection, selection, selectionArgs, "_id");
		if (cr != null) {
			if (cr.moveToFirst()) {
				int count = cr.getColumnCount();
				do {
					FeaturedThemeInfoBean featuredThemeInfoBean = new FeaturedThemeInfoBean();
					for (int i = 0; i < count; i++) {
						String columnName = cr.getColumnName(i);
						if ("type_id".equals(columnName)) {
							featuredThemeInfoBean.setmTypeId(cr.getInt(i));
						} else if ("mapid".equals(columnName)) {
							featuredThemeInfoBean.setmMapId(cr.getInt(i));
						} else if ("resid".equals(columnName)) {
							featuredThemeInfoBean.setmResId(cr.getString(i));
						} else if ("name".equals(columnName)) {
							featuredThemeInfoBean.setmName(cr.getString(i));
						} else if ("use_back".equals(columnName)) {
							featuredThemeInfoBean.setmUseBack(cr.getInt(i));
						} else if ("score".equals(columnName)) {
							featuredThemeInfoBean.setmScore(cr.getInt(i));
						} else if ("version_num".equals(columnName)) {
							featuredThemeInfoBean.setmVersionNum(cr.getString(i));
						} else if ("designer".equals(columnName)) {
							featuredThemeInfoBean.setmDesigner(cr.getString(i));
						} else if ("price".equals(columnName)) {
							featuredThemeInfoBean.setmPrice(cr.getString(i));
						} else if ("size".equals(columnName)) {
							featuredThemeInfoBean.setmSize(cr.getString(i));
						} else if ("download_url".equals(columnName)) {
							featuredThemeInfoBean.setmDownloadUrl(cr.getString(i));
						} else if ("download_count".equals(columnName)) {
							featuredThemeInfoBean.setmDownloadCount(cr.getInt(i));
						} else if ("update_time".equals(columnName)) {
							featuredThemeInfoBean.setmUpdateTime(cr.getString(i));
						} else if ("featured_type".equals(columnName)) {
							featuredThemeInfoBean.setmFeaturedType(cr.getInt(i));
						} else if ("widget_img".equals(columnName)) {
							featuredThemeInfoBean.setmWidgetImg(cr.getString(i));
						} else if ("widget_img_path".equals(columnName)) {
							featuredThemeInfoBean.setmWidgetImgPath(cr.getString(i));
						} else if ("icon_img".equals(columnName)) {
							featuredThemeInfoBean.setmIconImg(cr.getString(i));
						} else if ("icon_img_path".equals(columnName)) {
							featuredThemeInfoBean.setmIconImgPath(cr.getString(i));
						} else if ("refresh_img".equals(columnName)) {
							featuredThemeInfoBean.setmRefreshImg(cr.getString(i));
						} else if ("refresh_img_path".equals(columnName)) {
							featuredThemeInfoBean.setmRefreshImgPath(cr.getString(i));
						} else if ("temp_num_img".equals(columnName)) {
							featuredThemeInfoBean.setmTempNumImg(cr.getString(i));
						} else if ("temp_num_img_path".equals(columnName)) {
							featuredThemeInfoBean.setmTempNumImgPath(cr.getString(i));
						} else if ("time_num_img".equals(columnName)) {
							featuredThemeInfoBean.setmTimeNumImg(cr.getString(i));
						} else if ("time_num_img_path".equals(columnName)) {
							featuredThemeInfoBean.setmTimeNumImgPath(cr.getString(i));
						} else if ("detail_img".equals(columnName)) {
							featuredThemeInfoBean.setmDetailImg(cr.getString(i));
						} else if ("detail_img_path".equals(columnName)) {
							featuredThemeInfoBean.setmDetailImgPath(cr.getString(i));
						}
					}
					featuredThemeInfoBeans.add(featuredThemeInfoBean);
				} while (cr.moveToNext());
			}
			cr.close();
		}
		return featuredThemeInfoBeans;
	}
	
	/**
	 * Updates featured theme rows matching the selection; true when at least one row changed.
	 */
	public boolean updateFeaturedThemeData(ContentValues values, String where, String[] selectionArgs) {
		boolean isSuccess = false;
		int updatedRows = mContext.getContentResolver().update(MagicContentProvider.TABLE_FEATURED_THEME_URI, values, where, selectionArgs);
		isSuccess = updatedRows > 0;
		
		return isSuccess;
	}
	
	/**
	 * Asks MagicService to synchronise featured theme data by passing the request code under
	 * magic_service_request_key_code; it uses the application context of the argument rather than
	 * mContext.
	 */
	public void checkThemeByInternet(Context context) {
		Intent server = new Intent(context, MagicService.class);
		Bundle load = new Bundle();
		load.putInt("magic_service_request_key_code", MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_SYNCHRO_FEATURED_THEME_DATA);
		server.putExtras(load);
		context.getApplicationContext().startService(server);
	}
	
	/**
	 * Empties the list without nulling it, so a later onPostExecute sees size 0 and skips
	 * filtering.
	 */
	public void onDestroy() {
		if (null != mStoreThemeInfoBeans) {
			mStoreThemeInfoBeans.clear();
		}
	}
	
	/**
	 * Runs the featured query off the main thread and delivers tabs on the main thread; the result
	 * list always holds the chosen tab at index 0 and the all tab at index 1.
	 */
	private class QueryFeaturedThemeAsyncTask extends AsyncTask<Void, ArrayList<StoreThemeInfoBean>, ArrayList<FeaturedThemeTab>> {

		@Override
		protected ArrayList<FeaturedThemeTab> doInBackground(Void... params) {
			
			// Projection covers both the remote URLs and the local *_path columns so the converted
			// beans carry both.
			String[] projection = {"type_id", "mapid", "widget_img", "download_count", "resid", "icon_img_path", "name", "icon_img", "version_num", "designer", "price",
					"size", "update_time", "download_url", "featured_type", "widget_img_path", "refresh_img", "refresh_img_path",
					"temp_num_img", "temp_num_img_path", "time_num_img", "time_num_img_path",
					"detail_img", "detail_img_path", "use_back", "score"};
			
			ArrayList<FeaturedThemeInfoBean> featuredThemeInfoBeans = queryFeaturedThemeData(projection, null, null);
			FeaturedThemeTab chosenThemes = new FeaturedThemeTab();
			FeaturedThemeTab allThemes = new FeaturedThemeTab();
			// Only featured_type 1 goes to chosen and only 2 goes to all; rows with any other type
			// are dropped. For example, types 1, 2 and 3 give one chosen entry and one all entry.
			for (FeaturedThemeInfoBean featuredThemeInfoBean : featuredThemeInfoBeans) {
				if (featuredThemeInfoBean.getmFeaturedType() == ThemeConstants.FEATURED_THEME_TAB_TYPE_CHOSEN_WIDGET) {
					chosenThemes.addStoreThemeInfoBean(ThemeUtils.featuredToStoreThemeInfoBean(featuredThemeInfoBean));
				} else if (featuredThemeInfoBean.getmFeaturedType() == ThemeConstants.FEATURED_THEME_TAB_TYPE_ALL_WIDGET) {
					allThemes.addStoreThemeInfoBean(ThemeUtils.featuredToStoreThemeInfoBean(featuredThemeInfoBean));
				}
			}
			// Order matters: onPostExecute reads index 0 as chosen and index 1 as all.
			ArrayList<FeaturedThemeTab> featuredThemeTabs = new ArrayList<FeaturedThemeTab>();
			featuredThemeTabs.add(chosenThemes);
			featuredThemeTabs.add(allThemes);
			return featuredThemeTabs;
		}

		@Override
		protected void onPostExecute(ArrayList<FeaturedThemeTab> result) {
			// Without a listener or a result there is nobody to notify, so nothing is delivered.
			if (mOnThemeDataListener == null || null == result) {
				return;
			}
			// Filtering happens only when the last scan found local themes; otherwise the
			// unfiltered tabs are passed on at the else branch.
			if (mStoreThemeInfoBeans != null && mStoreThemeInfoBeans.size() > 0) {
				ArrayList<StoreThemeInfoBean> chosenList = result.get(0).getmStoreThemeInfoBean();
				ArrayList<StoreThemeInfoBean> allList = result.get(1).getmStoreThemeInfoBean();
				
				// featured themes that are already installed locally get filtered out
				ArrayList<StoreThemeInfoBean> mDeleteChosenBeans = new ArrayList<StoreThemeInfoBean>();
				ArrayList<StoreThemeInfoBean> mDeleteAllBeans = new ArrayList<StoreThemeInfoBean>();
				
				// For each local theme, the first entry in each list whose resid equals the local
				// resid is marked, and the break stops at that first match. For example, with
				// local resids A and B and a chosen list of A and C, only A is marked, so chosen
				// ends with C.
				for (int i = 0; i < mStoreThemeInfoBeans.size(); i ++) {
					for (int z = 0; z < chosenList.size(); z++) {
						if (chosenList.get(z).getmResId().equals(mStoreThemeInfoBeans.get(i).getmResId())) {
							mDeleteChosenBeans.add(chosenList.get(z));
							break;
						}
					}
					for (int j = 0; j < allList.size(); j++) {
						if (allList.get(j).getmResId().equals(mStoreThemeInfoBeans.get(i).getmResId())) {
							mDeleteAllBeans.add(allList.get(j));
							break;
						}
					}
				}
				
				// Removal is deferred until the index loops finish so that the lists are not
				// shrunk while they are being indexed.
				for (StoreThemeInfoBean storeThemeInfoBean : mDeleteChosenBeans) {
					chosenList.remove(storeThemeInfoBean);
				}
				for (StoreThemeInfoBean storeThemeInfoBean : mDeleteAllBeans) {
					allList.remove(storeThemeInfoBean);
				}
				
				// Fresh tab objects wrap the filtered lists, keeping the same chosen-then-all
				// order that the listener expects.
				ArrayList<FeaturedThemeTab> filteredTabs = new ArrayList<FeaturedThemeTab>();
				FeaturedThemeTab chosenThemes = new FeaturedThemeTab();
				chosenThemes.setmStoreThemeInfoBean(chosenList);
				FeaturedThemeTab allThemes = new FeaturedThemeTab();
				allThemes.setmStoreThemeInfoBean(allList);
				
				filteredTabs.add(chosenThemes);
				filteredTabs.add(allThemes);
				
				//FeaturedTheme Data Query Complete All
				mOnThemeDataListener.onThemeDataQueryCompleteAll(filteredTabs);
			} else {
				// With no local themes to exclude, the query result is delivered unchanged.
				mOnThemeDataListener.onThemeDataQueryCompleteAll(result);
			}
		}
		
	}

	/**
	 * Completion of the local scan: converts each scanned bean, publishes the local list and
	 * optionally starts the featured query.
	 */
	@Override
	public void onScanAllResDone(ArrayList<ThemeResBean> themeResBeans) {
		// A null scan result leaves mStoreThemeInfoBeans from any earlier scan untouched, so the
		// featured filter then uses the previous local list.
		if (themeResBeans != null) {
			ArrayList<StoreThemeInfoBean> storeThemeInfoBeans = new ArrayList<StoreThemeInfoBean>();
			for (int i = 0; i < themeResBeans.size(); i ++) {
				StoreThemeInfoBean storeThemeInfoBean = ThemeUtils.themeResBeanToStoreThemeInfoBean(themeResBeans.get(i));
				storeThemeInfoBeans.add(storeThemeInfoBean);
			}
			// Replaced as a whole rather than appended, so duplicates from repeated scans do not
			// build up.
			mStoreThemeInfoBeans = storeThemeInfoBeans;
			//FeaturedTheme local theme complete
			mOnThemeDataListener.onThemeDataQueryCompleteLocal(themeResBeans);
		} else {
			//FeaturedTheme local theme complete
			mOnThemeDataListener.onThemeDataQueryCompleteLocal(null);
		}
		
		// The featured task is started only after mStoreThemeInfoBeans has been updated, so its
		// filtering sees the themes just scanned.
		if (mRefreshAll) {
			new QueryFeaturedThemeAsyncTask().execute();
		}
	}
}
