package com.elrilia.magicwidget.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * The app's AsyncQueryHandler: provider calls run on a worker thread, results come back on the
 * thread that created the handler.
 */
public class MagicAsyncQueryHandler extends AsyncQueryHandler {

	public MagicAsyncQueryHandler(ContentResolver cr) {
		super(cr);
	}
}
