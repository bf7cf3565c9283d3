package com.elrilia.magicwidget.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elrilia.magicwidget.product.ProductManager;
import com.elrilia.magicwidget.service.MagicService;

/**
 * Sets up the data managers for every entry point (the launcher, widget and notification intents
 * that open HomeActivity directly, and the services) and holds the one ProductManager.
 */
public class MagicApplication extends Application {

	private static ProductManager sProductManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// On the main thread: the managers create AsyncQueryHandlers, which need its Looper.
		ManagerScheduler.initSingleton(this);
		// MagicService schedules the background workers in its onCreate. A start without extras
		// does nothing else.
		startService(new Intent(this, MagicService.class));
	}

	public static synchronized ProductManager getProductManager(Context context) {
		if (sProductManager == null) {
			sProductManager = new ProductManager(context.getApplicationContext());
		}
		return sProductManager;
	}
}
