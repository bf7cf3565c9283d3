package com.elrilia.magicwidget.store.download;

import com.elrilia.magicwidget.download.ThemeHttp;

/**
 * The store's name for ThemeHttp.
 */
public class StoreThemeHttp extends ThemeHttp {
}
