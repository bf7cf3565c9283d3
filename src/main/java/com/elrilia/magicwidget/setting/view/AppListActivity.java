/*
 * Lets the user pick another app's launcher activity to bind to the widget's clock or calendar
 * tap. LoadInstalledApps gathers the installed launcher activities off the main thread, and
 * AppAdapter lists them with a check mark on the current pick. A tap returns "package#activity" as
 * the activity result. When nothing called the activity for a result, the pick is also written
 * through SettingManager, which must already be initialised then.
 */
package com.elrilia.magicwidget.setting.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends MagicActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private View mBack;
	private TextView mAppTitle;
    private View mLoadStatus;
    private ListView mAppList;
    private AppAdapter mAppAdapter;
    private List<ResolveInfo> mResolveInfos;  
    private int mType;
    private String mSelectPackage = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list_activity);
        
        // Set as the default result, so leaving without a pick reports RESULT_CANCELED carrying
        // the launching intent.
        setResult(RESULT_CANCELED, getIntent());
        
        mAppTitle = (TextView) findViewById(R.id.app_title);
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        
        mType = getIntent().getIntExtra(SettingConstants.BINDING_APP_TYPE, SettingConstants.INVALID_BINDING_APP_TYPE);
        if(mType == SettingConstants.INVALID_BINDING_APP_TYPE){
        	// finish() only schedules closing, so the setup below still runs for an invalid type.
        	finish();
        } else
        if(mType == SettingConstants.CALENDAR_BINDING_APP){
        	mAppTitle.setText(getString(R.string.setting_app_calendar));
        }else if(mType == SettingConstants.CLOCK_BINDING_APP){
        	mAppTitle.setText(getString(R.string.setting_app_clock));
        }
        
        // The current pick in "package#activity" form, which getView uses to mark the matching
        // row; null becomes "" so that no row is marked.
        mSelectPackage = getIntent().getStringExtra("binding_app_value");
        if(mSelectPackage == null) mSelectPackage = "";
        
        mLoadStatus = findViewById(R.id.load_status);
        // The progress view stays shown until onPostExecute hides it.
        mLoadStatus.setVisibility(View.VISIBLE);
        
        mAppList = (ListView) findViewById(R.id.app_list);
        mAppList.setCacheColorHint(0);
        mAppList.setOnItemClickListener(this);
       
        new LoadInstalledApps().execute();
    }
	
	/**
	 * Keeps only the exported activities of other packages; on any exception it returns the apps
	 * gathered so far, which may be none.
	 */
	private List<ResolveInfo> getInstalledApps(){
		List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
		try {
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final List<ResolveInfo> list = getPackageManager().queryIntentActivities(mainIntent, 32);
			for (ResolveInfo info : list) {
				if (!getPackageName().equals(info.activityInfo.packageName)) {
					if(info.activityInfo.exported){
						apps.add(info);
					}
				}
			}
		} catch (Exception e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Clicks can arrive only after onPostExecute sets the adapter, which wraps this same list,
		// so position indexes it directly.
		ResolveInfo resolveInfo = mResolveInfos.get(position);
		saveApp(resolveInfo);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter shares this list, so clearing it empties the adapter's data as well.
		if (mResolveInfos != null && !mResolveInfos.isEmpty()) {
			mResolveInfos.clear();
			mResolveInfos = null;
		}
	}
	
	private class LoadInstalledApps extends AsyncTask<String, Integer, List<ResolveInfo>> { 
		/**
		 * Runs on a background thread, keeping the package queries off the main thread.
		 */
		protected List<ResolveInfo> doInBackground(String... params) {
			return getInstalledApps();
		}
		
		/**
		 * Runs on the main thread, so the views can be touched here.
		 */
		protected void onPostExecute(List<ResolveInfo> apps) {
			mResolveInfos = apps;
			mAppAdapter = new AppAdapter(mResolveInfos);
            mLoadStatus.setVisibility(View.GONE);
            mAppList.setAdapter(mAppAdapter);
		}
	}
	
	private void saveApp(ResolveInfo resolveInfo){
		// Uses the same form that getView compares against, e.g. "pkg#pkg.Main".
		mSelectPackage = resolveInfo.activityInfo.packageName + "#" + resolveInfo.activityInfo.name;
		
		Intent result = new Intent(AppListActivity.this, SettingActivity.class);
		result.putExtra("binding_app_type", mType);
		result.putExtra("binding_app_value", mSelectPackage);
		result.putExtra("binding_app_name",	resolveInfo.activityInfo.loadLabel(getPackageManager()).toString());
		setResult(RESULT_OK, result);
		// Started by AppWidgetService (not for a result): nobody reads the result, so the pick is
		// stored and broadcast here as SettingActivity would.
		if (getCallingActivity() == null) {
			// Any type other than calendar is stored under CLICK_CLOCK. The broadcast action
			// appends the key, giving "com.elrilia.magicwidget.ACTION_SETTING_CLICK_CALENDAR" or
			// "com.elrilia.magicwidget.ACTION_SETTING_CLICK_CLOCK".
			String key = mType == SettingConstants.CALENDAR_BINDING_APP ? "CLICK_CALENDAR" : "CLICK_CLOCK";
			SettingManager.getSingleton().updateTableValues(key, mSelectPackage);
			if (mType == SettingConstants.CALENDAR_BINDING_APP) {
				// updateTableValues only writes the table, so the cached bean is set here too.
				SettingManager.getSingleton().getSettingBean().mClickCalendar = mSelectPackage;
			} else {
				SettingManager.getSingleton().getSettingBean().mClickClock = mSelectPackage;
			}
			sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_SETTING_" + key).putExtra("extra_setting_value", mSelectPackage));
		}
		// The result set above is what reaches a caller once the activity finishes.
		finish();
	}

	public void onClick(View v) {
		if(v.equals(mBack)){
			finish();
		}
	}

	private static class ViewHolder{
		ImageView mAppIcon;
        TextView mAppName;
        ImageView mAppSelect;
	}
	
	private class AppAdapter extends BaseAdapter{
		
		private List<ResolveInfo> mAppBaseInfo;
		private LayoutInflater mInflater;
		
		public AppAdapter(List<ResolveInfo> resolveInfo){
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mAppBaseInfo = resolveInfo;
		}

		public int getCount() {
			return mAppBaseInfo == null? 0:mAppBaseInfo.size();
		}

		public Object getItem(int position) {
			return mAppBaseInfo == null? null: mAppBaseInfo.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder tag, so every view is rewritten on each call to
		 * clear values left from a previous row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.app_list_item, null);
                holder = new ViewHolder();
                holder.mAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.mAppName = (TextView) convertView.findViewById(R.id.app_name);
                holder.mAppSelect = (ImageView) convertView.findViewById(R.id.app_select);
                convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Drawable appIcon = mAppBaseInfo.get(position).activityInfo.loadIcon(getPackageManager()).mutate();
			if(appIcon != null){
				holder.mAppIcon.setImageDrawable(appIcon);
			}
			
			String appName = mAppBaseInfo.get(position).activityInfo.loadLabel(getPackageManager()).toString();
			if(!appName.equals("")){
				holder.mAppName.setText(appName);
			}else{
				holder.mAppName.setText("");
			}
			// The check mark shows only when this row's "package#activity" equals the current
			// pick.
			if(mSelectPackage != null && mSelectPackage.equals(mAppBaseInfo.get(position).activityInfo.packageName + "#" + mAppBaseInfo.get(position).activityInfo.name)){
				holder.mAppSelect.setImageResource(R.drawable.mgw_radio_check);
			}else{
				holder.mAppSelect.setImageResource(R.drawable.mgw_radio_uncheck);
			}
			return convertView;
		}
		
	}

}
