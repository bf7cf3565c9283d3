/*
 * The activity only hosts the confirm dialog and finishes after either answer, so it never stays
 * on screen empty.
 */
package com.elrilia.magicwidget.weather.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.dialog.ConfirmDialog;

/**
 * Rate-the-app prompt: asks the user to rate the app and opens its market page on OK.
 */
public class MarkAppActivity extends Activity implements ConfirmDialog.OnConfirmListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfirmDialog dialog = new ConfirmDialog(this, 1);
		dialog.setTitleText(R.string.tips_title);
		dialog.setMessageText(R.string.mark_app_tip);
		dialog.setOnConfirmListener(this);
		dialog.showDialog();
	}

	@Override
	public void onConfirm(boolean isConfirm) {
		if (isConfirm) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			// Limited to the Play Store app. Without it, startActivity throws, and the catch shows
			// a toast instead.
			intent.setPackage("com.android.vending");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_google_market, Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}
}
