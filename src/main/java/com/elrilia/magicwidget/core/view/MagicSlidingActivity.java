/*
 * A SlidingActivity subclass whose only member is a constructor calling super.
 */
package com.elrilia.magicwidget.core.view;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

public class MagicSlidingActivity extends SlidingActivity {

	public MagicSlidingActivity() {
		super();
		
	}
	
}
