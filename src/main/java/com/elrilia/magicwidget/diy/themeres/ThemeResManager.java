/*
 * Keeps every loaded theme pack in a map keyed by res id, along with one merged WidgetResViewBean
 * that combines the resource lists of all packs through
 * ThemeResUtil.fillThemeResBeanToWidgetResViewBean. loadData scans assets and SD packs in an
 * AsyncTask and builds a fresh merged bean off the main thread. Its onPostExecute then stores both
 * and calls notifyDataReady. startLoadThemeRes loads a single SD pack by id, merges it into the
 * map and into the existing merged bean, and reports the result (or null) to the registered
 * ILoadThemeresObservers. removeThemeRes and sortThemeResBeansByType change that same merged bean,
 * so they only have an effect once loadData's task has delivered.
 */
package com.elrilia.magicwidget.diy.themeres;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elrilia.magicwidget.core.DataManager;
import com.elrilia.magicwidget.diy.themeres.model.ImageRes;
import com.elrilia.magicwidget.diy.themeres.model.ImagesRes;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.TypefaceRes;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.themeres.parser.ThemeXmlPullParser;
import com.evrotia.core.util.Loger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 	管理主题包（主题皮肤）数据
 *
 */
public class ThemeResManager extends DataManager {
	
	private Context mContext;
    private ThemeResScanner mThemeResScanner;
    /**
     * Ids with an SD load in flight; key and value are both the id, so the map works as a set that
     * stops startLoadThemeRes from starting a second task for the same id until onPostExecute
     * removes it.
     */
    private HashMap<String, String> mProgressingLoadTask;
    /**
     * Keyed by getmResId() of each bean; a later bean with the same id replaces the earlier one in
     * the map.
     */
    private HashMap<String, ThemeResBean> mThemeResBeans;
    /**
     * Null until LoadDataTask finishes; replaced by a new instance on removal, but extended in
     * place when a single pack is loaded.
     */
    private WidgetResViewBean mWidgetResViewBean;
    private ArrayList<ILoadThemeresObserver> mILoadThemeresObservers;
    /**
     * Null until setThemeresSortRule is called, and sortThemeResBeansByType does nothing while it
     * is null.
     */
    private int[] mThemeresSortRule;
    
	public ThemeResManager(Context context){
		super(-1);
		mILoadThemeresObservers = new ArrayList<ILoadThemeresObserver>();
		mProgressingLoadTask = new HashMap<String, String>();
		mContext = context;
		mThemeResScanner = new ThemeResScanner(mContext);
		mThemeResBeans = new HashMap<String, ThemeResBean>();
	}
	
	@Override
	public void loadData() {
		// There is no guard here: each call starts its own scan, and each finishing task adds its
		// beans to the map and replaces the merged bean.
		new LoadDataTask().execute();
	}
	
	/**
	 * 根据主题包id获取该主题包的所有数据
	 * @param themeResId
	 * @return
	 */
    public ThemeResBean getThemeResBean(String themeResId) {
        // Returns null for an unknown id, and for every id until loadData's task has filled the
        // map.
        return mThemeResBeans.get(themeResId);
    }
	
    public WidgetResViewBean getWidgetResViewBean() {
        return mWidgetResViewBean;
    }

    /**
     * @param rule res types in the order sortThemeResBeansByType puts them, e.g. {2, 1}: bundled
     *            (assets) resources before SD ones
     */
    public void setThemeresSortRule(int[] rule) {
        mThemeresSortRule = rule;
    }

    /**
     * Reorders the background, refresh, weather icon, time and temperature lists by res type as
     * the sort rule says; a type not in the rule goes last, and the order within a type is kept.
     */
    public void sortThemeResBeansByType() {
        // This returns before the data has loaded, since there is no merged bean to sort yet.
        if (mThemeresSortRule == null || mWidgetResViewBean == null) {
            return;
        }
        // Ranks are indexes no larger than the rule's length, so the subtraction cannot overflow.
        // With rule {2, 1}, an assets item ranks 0, an SD item ranks 1, and any other type ranks
        // 2.
        Comparator<Object> byType = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return rankOf(lhs) - rankOf(rhs);
            }
        };
        // Collections.sort is stable, so packs of the same type keep their merge order. The lists
        // are sorted in place, so anyone holding the bean from getWidgetResViewBean sees the new
        // order.
        Collections.sort(mWidgetResViewBean.mBackgrounds, byType);
        Collections.sort(mWidgetResViewBean.mRefreshes, byType);
        Collections.sort(mWidgetResViewBean.mWeatherIcons, byType);
        Collections.sort(mWidgetResViewBean.mTimes, byType);
        Collections.sort(mWidgetResViewBean.mTemps, byType);
    }

    private int rankOf(Object res) {
        // Elements must be ImageRes, ImagesRes or TypefaceRes. A TypefaceRes is ranked by the type
        // of its image set, and any other object, including null, fails with a cast or
        // null-pointer exception.
        int resType = res instanceof ImageRes ? ((ImageRes) res).getmResType()
                : res instanceof ImagesRes ? ((ImagesRes) res).getmResType()
                : ((TypefaceRes) res).getmImagesRes().getmResType();
        int rank = 0;
        // Linear search: the rank is the index of the first rule entry equal to resType, or
        // rule.length when none matches.
        while (rank < mThemeresSortRule.length && mThemeresSortRule[rank] != resType) {
            rank++;
        }
        return rank;
    }

    /**
     * Parses the bundled default pack straight from the assets, for when the scan did not yield
     * it. Null if it cannot be read.
     */
    public static ThemeResBean makeDefaultThemeResBeanRes1(Context context) {
        // This is an assets-relative path, here "themeres/magic-theme-res-style1". It is passed to
        // the parser as the pack base with RES_TYPE_ASSETS, the same form
        // ThemeResScanner.scanAssetsRes builds. Unlike the scanner, no setmResFolderPath call is
        // made here.
        String folder = "themeres/" + ThemeResConfiguration.DEFAULT_THEME_RES_ONE_ID;
        ThemeResBean themeResBean = null;
        try {
            InputStream inStream = context.getAssets().open(
                    folder + "/" + ThemeResConfiguration.MAGIC_WIDGET_CONFIGURATION_FILE);
            themeResBean = new ThemeXmlPullParser().parse(inStream, folder,
                    ThemeResConfiguration.RES_TYPE_ASSETS);
            inStream.close();
        } catch (IOException e) {
            if (Loger.isD()) {
                e.printStackTrace();
            }
        }
        return themeResBean;
    }
	
	public boolean removeThemeRes(String themeResId) {
		boolean isRemoveSuccess = false;
		// An empty id, or a call made before notifyDataReady, returns false and changes nothing.
		if (!TextUtils.isEmpty(themeResId) && isDataReady()) {
			ThemeResBean removedBean = mThemeResBeans.remove(themeResId);
			if (removedBean != null) {
				isRemoveSuccess = true;
			}
			
			if (isRemoveSuccess) {
				// The merged bean is rebuilt from the remaining packs as a new instance. Earlier
				// references from getWidgetResViewBean keep the old lists, HashMap order decides
				// the new merge order, and a previous sortThemeResBeansByType ordering is not
				// reapplied.
				mWidgetResViewBean = new WidgetResViewBean();
				Set<Map.Entry<String, ThemeResBean>> entrys = mThemeResBeans.entrySet();
				for (Map.Entry<String, ThemeResBean> entry : entrys) {
					ThemeResUtil.fillThemeResBeanToWidgetResViewBean(entry.getValue(), mWidgetResViewBean);
				}
			}
		}
		
		return isRemoveSuccess;
	}
	
	/**
	 * 扫描sd卡中主题包资源，异步模式
	 * @param resId
	 */
	public void startLoadThemeRes(String resId) {
		// A repeat call for an id whose load is still running is ignored, so it produces no second
		// observer notification.
		if (!TextUtils.isEmpty(resId) && mProgressingLoadTask.get(resId) == null) {
			mProgressingLoadTask.put(resId, resId);
			new LoadNewDataTask().execute(resId);
		}
	}
	
	/**
	 * 注册主题包改变监听器
	 * @param iLoadThemeresObserver
	 */
    public synchronized void addILoadThemeresObserver(
    		ILoadThemeresObserver iLoadThemeresObserver) {
        if (iLoadThemeresObserver != null) {
            // A null observer is silently ignored, while registering the same observer twice
            // throws IllegalStateException.
            if (mILoadThemeresObservers.contains(iLoadThemeresObserver)) {
                throw new IllegalStateException(
                        "this observer had be add before, did you forget to call removeIDownloadManageObserver？");
            } else {
            	mILoadThemeresObservers.add(iLoadThemeresObserver);
            }

        }
    }
	
    /**
     * 解注册主题包改变监听器
     * @param iLoadThemeresObserver
     */
    public synchronized void removeILoadThemeresObserver(
    		ILoadThemeresObserver iLoadThemeresObserver) {
    	mILoadThemeresObservers.remove(iLoadThemeresObserver);
    }
	
    private void notifyObservers(ThemeResBean themeResBean) {
        ArrayList<ILoadThemeresObserver> observers;
        // Observers are called on a snapshot copy, so an observer can register or unregister
        // during its callback without changing the list being iterated.
        synchronized (mILoadThemeresObservers) {
            observers = new ArrayList<ILoadThemeresObserver>(
            		mILoadThemeresObservers);
        }

        for (ILoadThemeresObserver observer : observers) {
            // themeResBean is null when the SD pack could not be read or parsed.
            observer.onNewThemeresLoadone(themeResBean);
        }
    }
    
    private class LoadDataTask extends
            AsyncTask<Void, Void, DataBag> {
        @Override
        protected DataBag doInBackground(Void... params) {
            DataBag dataBag = new DataBag();
            // Scanning and merging run on the worker thread into a new bean. The shared fields are
            // only touched in onPostExecute, which AsyncTask runs on the main thread.
            dataBag.mThemeResBeans = mThemeResScanner.scanAllRes();
            dataBag.mWidgetResViewBean = new WidgetResViewBean();
            for (ThemeResBean themeResBean : dataBag.mThemeResBeans) {
                ThemeResUtil.fillThemeResBeanToWidgetResViewBean(themeResBean,
                        dataBag.mWidgetResViewBean);
            }
            
            return dataBag;
        }
        
        @Override
        protected void onPostExecute(DataBag result) {
            // Entries already in the map are not cleared, so packs from an earlier load stay and
            // same-id packs are replaced.
            for (ThemeResBean themeResBean : result.mThemeResBeans) {
                mThemeResBeans.put(themeResBean.getmResId(), themeResBean);
            }
            mWidgetResViewBean = result.mWidgetResViewBean;
            notifyDataReady();
        }
    }
    
    private class LoadNewDataTask extends
            AsyncTask<String, Void, DataBag2> {
        
        @Override
        protected DataBag2 doInBackground(String... params) {
            String themeResId = params[0];
            DataBag2 dataBag2 = new DataBag2();
            dataBag2.mResId = themeResId;
            // Uses the static single-pack scanSDRes(String); it reads only from external storage,
            // never from the assets.
            dataBag2.mThemeResBean = ThemeResScanner.scanSDRes(themeResId);
            
            return dataBag2;
        }
        
        @Override
        protected void onPostExecute(DataBag2 result) {
        	ThemeResBean themeResBean = null; 
            // On failure the map and merged bean stay unchanged, but observers are still notified,
            // with null.
            if (result.mThemeResBean != null) {
                themeResBean = result.mThemeResBean;
                mThemeResBeans.put(themeResBean.getmResId(), themeResBean);
                ThemeResUtil.fillThemeResBeanToWidgetResViewBean(themeResBean,
                        mWidgetResViewBean);
            }
            // The in-flight mark is cleared whether or not the load succeeded, so the same id can
            // be requested again.
            mProgressingLoadTask.remove(result.mResId);
            notifyObservers(themeResBean);
        }
    }
    
    /**
     * Carries the scan results from doInBackground to onPostExecute, so the shared fields are only
     * assigned on the main thread.
     */
    private class DataBag {
        ArrayList<ThemeResBean> mThemeResBeans;
        WidgetResViewBean mWidgetResViewBean;
    }
    
    private class DataBag2 {
        String mResId;
        ThemeResBean mThemeResBean;
    }
    
    /**
     * Called once for each completed startLoadThemeRes task, with the loaded bean or null.
     */
    public interface ILoadThemeresObserver {
        void onNewThemeresLoadone(ThemeResBean themeresBean);
    }
}
