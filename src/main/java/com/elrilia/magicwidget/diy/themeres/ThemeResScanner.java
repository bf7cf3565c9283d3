/*
 * Finds theme packs in two places: folders under "themeres" in the assets, and folders under
 * Constants.THEME_RES_ROOT_DIR on external storage. Each pack's MagicManifest.xml is parsed by
 * ThemeXmlPullParser together with the pack folder path and a res type (assets or path), and the
 * folder path is then stored on the returned bean. scanAllRes does both scans synchronously,
 * assets first. startScanningAllRes runs it in an AsyncTask and hands the list to the
 * OnScanningListener. The static scanSDRes(String) reads one SD pack by id. Read errors never
 * propagate: they are printed only when debug logging is on, and leave the result shorter, or
 * null.
 */
package com.elrilia.magicwidget.diy.themeres;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.parser.ThemeXmlPullParser;
import com.elrilia.magicwidget.util.CommonUtil;
import com.elrilia.magicwidget.util.Constants;
import com.evrotia.core.util.Loger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 	主题包资源扫描器,提供异步扫描
 *
 */
public class ThemeResScanner {
	
	private Context mContext;
    private OnScanningListener mOnScanningListener;
    /**
     * Stops startScanningAllRes from starting a second task while one runs; it is cleared in
     * onPostExecute.
     */
    private boolean mIsScanning = false;
    
    public ThemeResScanner(Context context) {
        mContext = context;
    }
    
	/**
	 * 扫描所有主题包资源(assets内置主题包和sd主题包)
	 */
	public void startScanningAllRes() {
		if (!mIsScanning) {
			mIsScanning = true;
			new ScanningTask().execute();
		}
	}
	
	/**
	 * 设置扫描进度监听器
	 * @param onScanningListener
	 */
	public void setOnScanningListener(OnScanningListener onScanningListener) {
		mOnScanningListener = onScanningListener;
	}
    
	/**
	 * 扫描所有主题包资源
	 * @return
	 */
    public ArrayList<ThemeResBean> scanAllRes() {
        ArrayList<ThemeResBean> themeResBeans = new ArrayList<ThemeResBean>();
        // Assets packs always come before SD packs in the result, and LoadDataTask merges them in
        // that order.
        themeResBeans.addAll(scanAssetsRes());
        themeResBeans.addAll(scanSDRes());
        
        return themeResBeans;
    }

    /**
     * 读取assets中的内置主题包信息
     * @return
     */
    public ArrayList<ThemeResBean> scanAssetsRes() {
        final ArrayList<ThemeResBean> themeResBeans = new ArrayList<ThemeResBean>();
        AssetManager am = mContext.getAssets();
        String assetPath = "themeres";
        try {
            // Some asset managers (Robolectric's) list nested files as "<pack>/<file>" too, so each
            // pack folder is taken once from the first path segment.
            LinkedHashSet<String> folders = new LinkedHashSet<String>();
            for (String path : am.list(assetPath)) {
                // For example, "magic-theme-res-style1/MagicManifest.xml" yields
                // "magic-theme-res-style1". LinkedHashSet drops the repeat while keeping the
                // first-seen order of the folders.
                folders.add(path.split("/")[0]);
            }
            String[] paths = folders.toArray(new String[0]);
            int size = paths.length;
            ThemeXmlPullParser parser = new ThemeXmlPullParser();
            for (int i = 0; i < size; i++) {
                String resFolderPath = assetPath + File.separator + paths[i];
                String cfgPath = resFolderPath + File.separator
                        + ThemeResConfiguration.MAGIC_WIDGET_CONFIGURATION_FILE;
                // The try wraps the whole loop, so an IOException on one pack, such as a folder
                // without a manifest, stops the scan. Packs parsed before it are still returned,
                // and later ones are skipped.
                InputStream inStream = am.open(cfgPath);
                ThemeResBean themeResBean = parser.parse(inStream, resFolderPath,
                        ThemeResConfiguration.RES_TYPE_ASSETS);
                if (themeResBean != null) {
                    // Stored as the assets-relative path, for example
                    // "themeres/magic-theme-res-style1", not as a file-system path.
                    themeResBean.setmResFolderPath(resFolderPath);
                    themeResBeans.add(themeResBean);
                }
                inStream.close();
            }
        } catch (IOException e) {
            if (Loger.isD()) {
                e.printStackTrace();
            }
        }
        return themeResBeans;
    }
    
    /**
     * 读取SD中的主题包信息
     * @return
     */
    public ArrayList<ThemeResBean> scanSDRes() {
        final ArrayList<ThemeResBean> themeResBeans = new ArrayList<ThemeResBean>();
        
        if (CommonUtil.isExistSdCard()) {
            File root = new File(Environment.getExternalStorageDirectory(),
                    Constants.THEME_RES_ROOT_DIR);
            if (root.exists()) {
                BufferedInputStream inStream = null;
                // Plain files in the root are tried as well; their manifest path does not exist,
                // so FileNotFoundException skips them.
                File[] resFolders = root.listFiles();
                int size = resFolders.length;
                ThemeXmlPullParser parser = new ThemeXmlPullParser();
                for (int i = 0; i < size; i++) {
                	// This is a substring test on the whole absolute path, so any entry whose path
                	// contains the temporary directory name is skipped.
                	if (resFolders[i].getAbsolutePath().contains(Constants.THEME_RES_TEMPORARY_DIR)) {
                		continue;
                	}
                    File cfgFile = new File(resFolders[i].getAbsolutePath(),
                    		ThemeResConfiguration.MAGIC_WIDGET_CONFIGURATION_FILE);
                    // Unlike the assets scan, the try is per pack here, so one unreadable or
                    // missing manifest only drops that pack.
                    try {
                        inStream = new BufferedInputStream(new FileInputStream(
                                cfgFile));
                        ThemeResBean themeResBean = parser.parse(inStream,
                                resFolders[i].getAbsolutePath(),
                                ThemeResConfiguration.RES_TYPE_PATH);
                        if (themeResBean != null) {
                            themeResBean.setmResFolderPath(resFolders[i]
                                    .getAbsolutePath());
                            themeResBeans.add(themeResBean);
                        }
                        inStream.close();
                    } catch (FileNotFoundException e) {
                        if (Loger.isD()) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        if (Loger.isD()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return themeResBeans;
    }
	
    /**
     * 读取SD中指定id的主题包信息
     * @param themeResId
     * @return
     */
    public static ThemeResBean scanSDRes(String themeResId) {
    	// Returns null when there is no SD card, the id is empty, the folder is missing, the
    	// manifest cannot be read, or the parser returns null.
    	ThemeResBean themeResBean = null;
        if (CommonUtil.isExistSdCard() && !TextUtils.isEmpty(themeResId)) {
            File root = new File(Environment.getExternalStorageDirectory(),
                    Constants.THEME_RES_ROOT_DIR);
            // The id is used directly as the folder name under the theme root; for an id "x", the
            // manifest read is <root>/x/MagicManifest.xml.
            File resFolder = new File(root.getAbsolutePath(), themeResId);
            if (resFolder.exists()) {
                BufferedInputStream inStream = null;
                File cfgFile = new File(resFolder.getAbsolutePath(),
                		ThemeResConfiguration.MAGIC_WIDGET_CONFIGURATION_FILE);
                ThemeXmlPullParser parser = new ThemeXmlPullParser();
                try {
                    inStream = new BufferedInputStream(new FileInputStream(
                            cfgFile));
                    themeResBean = parser.parse(inStream,
                            resFolder.getAbsolutePath(),
                            ThemeResConfiguration.RES_TYPE_PATH);
                    if (themeResBean != null) {
                    	themeResBean.setmResFolderPath(resFolder.getAbsolutePath());
                    }
                    inStream.close();
                } catch (FileNotFoundException e) {
                    if (Loger.isD()) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    if (Loger.isD()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return themeResBean;
    }
    
    private void notifyScanAllResDone(ArrayList<ThemeResBean> themeResBeans) {
    	if (mOnScanningListener != null) {
    		mOnScanningListener.onScanAllResDone(themeResBeans);
    	}
    }
    
	/**
	 * 扫描主题包进度监听器
	 *
	 */
	public interface OnScanningListener {
		
		public void onScanAllResDone(ArrayList<ThemeResBean> themeResBeans);
	}
	
	private class ScanningTask extends  AsyncTask<Void, Void, ArrayList<ThemeResBean>> {
		@Override
		protected ArrayList<ThemeResBean> doInBackground(Void... params) {
			ArrayList<ThemeResBean> themeResBeans = scanAllRes();
			
			return themeResBeans;
		}
		
		@Override 
		protected void onPostExecute(ArrayList<ThemeResBean> result) {
			// The flag is reset before notifying, so the listener may start a new scan from inside
			// its callback.
			mIsScanning = false;
			notifyScanAllResDone(result);
		}
	}
}
