/*
 * About screen whose rows all report to one onClick, which starts an update check, opens the store
 * rating page, a share chooser or a web page, or finishes the activity. The update check runs
 * CheckUpdateTask off the UI thread. The task requests version data with
 * VersionUpgradeHttpRequest, parses it with UpdateProtocol, and then shows a toast or a
 * ConfirmDialog. Confirming opens a store page or starts a DownloadEntry download, depending on
 * the channel resource and the form of the update URL. The mIsDestroy flag set in onDestroy keeps
 * the task's callbacks from touching the UI after the activity is gone.
 */
package com.elrilia.magicwidget.about;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.core.view.MagicTextView;
import com.elrilia.magicwidget.dialog.ConfirmDialog;
import com.elrilia.magicwidget.download.DownloadEntry;
import com.elrilia.magicwidget.statistics.StatisticsUtil;
import com.elrilia.magicwidget.util.Machine;
import com.elrilia.magicwidget.version.upgrade.UpdateProtocol;
import com.elrilia.magicwidget.version.upgrade.VersionUpgradeHttpRequest;

public class MagicWidgetAboutActivity extends MagicActivity implements View.OnClickListener {
	private View mVersionLayout;
	private View mShareSoftLayout;
	private View mGradeSoftLayout;
	private View mCopyRightLayout;
	
	private ImageView mBack;
	
	/**
	 * Set when a check starts; onPostExecute reacts to the result only while this is true.
	 */
	private boolean mIsOnChecking = false;
	
	private ProgressDialog mDialog;
	/**
	 * Read by CheckUpdateTask so that a result arriving after onDestroy shows no dialog or toast.
	 */
	private boolean mIsDestroy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_setting);
		
		this.mBack = (ImageView) findViewById(R.id.back);
		this.mBack.setOnClickListener(this);
		
		this.mVersionLayout = findViewById(R.id.version_update_layout);
		this.mVersionLayout.setOnClickListener(this);
		
		MagicTextView versionText = (MagicTextView) findViewById(R.id.version_update_summary);
		CharSequence str = getText(R.string.version_update_summary);
		StringBuilder sb = new StringBuilder();;
		// The summary reads as the installed version name, a space, then the summary string
		// resource.
		String version = StatisticsUtil.getVersion(getApplicationContext());
		sb.append(version).append(" ").append(str);  
		versionText.setText(sb.toString());
		
		this.mShareSoftLayout = findViewById(R.id.share_app_layout);
		this.mShareSoftLayout.setOnClickListener(this);
		
		this.mGradeSoftLayout = findViewById(R.id.rate_app_layout);
		this.mGradeSoftLayout.setOnClickListener(this);
		
		this.mCopyRightLayout = findViewById(R.id.copyright_layout);
		this.mCopyRightLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// View.equals is identity, so only the five stored views trigger an action.
		if (v.equals(this.mVersionLayout)) {
			startCheckUpdate();
			
		} else if (v.equals(this.mGradeSoftLayout)) {
			String marketUri = "market://details?id=com.elrilia.magicwidget";
			gotoMarketDetail(marketUri);
			
		} else if (v.equals(this.mShareSoftLayout)) {
			startShareIntent();
			
		} else if (v.equals(this.mCopyRightLayout)) {
			startCopyrightIntent();
			
		} else if (v.equals(this.mBack)) {
			finish();
		}
	}

	private void startCheckUpdate()
	{
		// Without a network connection no task starts; a short toast is shown instead.
		if (Machine.isNetworkOK(this)) {
			CheckUpdateTask task = new CheckUpdateTask();
			task.execute();
		} else {
			Toast.makeText(getApplicationContext(),	R.string.networkunavailible, Toast.LENGTH_SHORT).show();
		}
	}
	
	private class CheckUpdateTask extends AsyncTask<String,Integer,String>{
		String mVersion = "";
		int mVersionCode = 1;
		String mUpdateUrl;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mIsOnChecking = true;
			if (!mIsDestroy && mDialog != null) {
				mDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			mVersion = StatisticsUtil.getVersion(getApplicationContext());
			mVersionCode = StatisticsUtil.getVersionCode(getApplicationContext());
			// Runs on a worker thread; the installed version name and code go to the request with
			// the fixed arguments 1 and 2, and a null result is treated as a failed check in
			// onPostExecute.
			return VersionUpgradeHttpRequest.getString(1, mVersion, mVersionCode, 2, MagicWidgetAboutActivity.this);
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if (!mIsDestroy && mDialog != null) {
				mDialog.dismiss();
			}
			if (mIsOnChecking && !mIsDestroy) {
				if (result != null) {
					UpdateProtocol updateProtocol = new UpdateProtocol();
					updateProtocol.parseResult(result);
					// Example: action 3 with mNewVerNum 5 opens the update dialog when the
					// installed code is 4, but shows the newest-version toast when it is 5; action
					// 2 always opens the dialog, and -1 or a null result means a failed check.
					if (updateProtocol.mUpdateAction == -1) {
						Toast.makeText(MagicWidgetAboutActivity.this, R.string.check_fail, Toast.LENGTH_SHORT).show();
						
					} else if (updateProtocol.mUpdateAction == 2 || (updateProtocol.mUpdateAction == 3 && updateProtocol.mNewVerNum > 0 
							&& updateProtocol.mNewVerNum != StatisticsUtil.getVersionCode(MagicWidgetAboutActivity.this))) {
						mUpdateUrl = updateProtocol.mUpdateUrl;
						showUpdateDialog(updateProtocol.mUpdateTip, mUpdateUrl);
						
					} else {
						Toast.makeText(MagicWidgetAboutActivity.this, R.string.is_newest_version, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MagicWidgetAboutActivity.this, R.string.check_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void gotoMarketDetail(String marketUri){
		Uri uri = Uri.parse(marketUri);
		Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// Restricting the intent to one store package stops other handlers from taking it, so
			// a device without that app gets the toast from the catch.
			localIntent.setPackage("com.android.vending");
			startActivity(localIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), R.string.no_google_market, Toast.LENGTH_SHORT).show();
		}
	}

	private void startShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String shareSubject = getString(R.string.share_title);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		String shareText = getString(R.string.share_content);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		try {
			// Wrapping the intent in a chooser lets the user pick the sharing app each time; the
			// catch covers the case where nothing can handle it.
			startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_share_way)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), R.string.no_share_app, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startCopyrightIntent() {
		Uri uri = Uri.parse("http://company.example");
		Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(localIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), R.string.no_browser, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsDestroy = true;
	}

	private void gotoFTP(String path) {
		String title;
		// The title is the text after the last slash, so "a/b/app.apk" gives "app.apk"; a path
		// with no slash stays whole, because lastIndexOf returns -1 and substring(0) is used.
		if (path.length() > 2) {
			title = path.substring(path.lastIndexOf("/") + 1);
		} else {
			title = path;
		}
		DownloadEntry.downloadFileDirectly(MagicWidgetAboutActivity.this, title, path, 1L, getPackageName());
	}
	
	private void showUpdateDialog(String updateTip, final String updateUrl){
		ConfirmDialog dialog = new ConfirmDialog(this, 1);
		dialog.setTitleText(R.string.check_update);
		dialog.setMessageText(updateTip);
		dialog.setOkText(R.string.update_now);
		dialog.setCancelText(R.string.cancel);
		
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener(){
			@Override
			public void onConfirm(boolean isConfirm) {
				if (isConfirm) {
					String value = getString(R.string.channel);
					// For this channel the update URL must hold two parts joined by "||": a store
					// URI first and a direct download path second.
					if (value.equals("200")) {
						String[] splitValue = null;
						try {
							splitValue = updateUrl.split("\\|\\|");
						}catch (Exception e) {
							e.printStackTrace();
						}
						// Any other number of parts makes confirming do nothing.
						if (splitValue != null && splitValue.length == 2) {
							// The store page is preferred; the direct download is used only when
							// the store app check fails.
							if (StatisticsUtil.isExistGoogleMarket(MagicWidgetAboutActivity.this)) {
								gotoMarketDetail(splitValue[0]);
							} else {
								gotoFTP(splitValue[1]);
								Toast.makeText(MagicWidgetAboutActivity.this, R.string.start_download, Toast.LENGTH_SHORT).show();
							}
						}
						
					} else {
						// For other channels the whole update URL is treated as the download path.
						gotoFTP(updateUrl);
						Toast.makeText(MagicWidgetAboutActivity.this, R.string.start_download, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		dialog.showDialog();
	}
}
