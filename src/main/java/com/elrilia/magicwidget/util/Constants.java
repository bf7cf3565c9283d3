package com.elrilia.magicwidget.util;

/**
 * Folders under external storage; each starts with "/" because callers append it to the storage
 * path.
 */
public class Constants {
	public static final String MAGIC_WIDGET_DIR = "/MagicWidget";
	public static final String THEME_RES_ROOT_DIR = MAGIC_WIDGET_DIR + "/themeres";
	// Under the root, so an unzip renames within one folder; the scanner skips it by name.
	public static final String THEME_RES_TEMPORARY_DIR = THEME_RES_ROOT_DIR + "/.temp";
}
