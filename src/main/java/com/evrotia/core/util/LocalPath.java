/*
 * Holds fixed app identity strings and the log and runtime folder paths, each built from the
 * external storage root plus Constants.MAGIC_WIDGET_DIR when the class loads.
 */
package com.evrotia.core.util;

import android.os.Environment;

import com.elrilia.magicwidget.util.Constants;

public class LocalPath {
	public static final String APP_NAME = "Magic Widget";
	public static final String PACKAGE_NAME = "com.elrilia.magicwidget";
	public static final String ROOT_DIR = Constants.MAGIC_WIDGET_DIR;
	public static final String LOG_DIR = Environment.getExternalStorageDirectory() + ROOT_DIR + "/log/";
	public static final String RUNTIME_LOG_PATH = Environment.getExternalStorageDirectory()
			+ ROOT_DIR + "/runtime/";
}
