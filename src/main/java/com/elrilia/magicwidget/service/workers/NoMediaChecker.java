/*
 * Makes sure the app's folder on external storage exists and contains an empty .nomedia file. The
 * file work runs on an AsyncTask, and completion is reported from onPostExecute. When CommonUtil
 * reports no SD card, nothing is created, but completion is still reported.
 */
package com.elrilia.magicwidget.service.workers;

import android.os.AsyncTask;
import android.os.Environment;

import com.elrilia.magicwidget.util.CommonUtil;
import com.elrilia.magicwidget.util.Constants;
import com.evrotia.core.util.Loger;

import java.io.File;
import java.io.IOException;

public class NoMediaChecker extends Worker{
	
	public NoMediaChecker() {
		
	}
	
	private void checkNoMedia() {
		if (CommonUtil.isExistSdCard()) {
			File magicWidgetDir = new File(Environment.getExternalStorageDirectory(),
					Constants.MAGIC_WIDGET_DIR);
			if (!magicWidgetDir.exists()) {
				magicWidgetDir.mkdirs();
			}
			File nomedia = new File(magicWidgetDir, ".nomedia");
			if (!nomedia.exists()) {
				try {
					// If this fails, the exception is printed only when Loger.isD() is true, and
					// the worker still reports done.
					nomedia.createNewFile();
				} catch (IOException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void startWork(Object... params) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... paramArrayOfParams) {
				checkNoMedia();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				notifyWorkDone();
			};
			
		}.execute();

	}

	@Override
	public void release() {

	}

}
