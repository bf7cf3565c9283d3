/*
 * Frame layout that, after the normal layout pass, sizes the date format setting panel to three
 * rows of the date format layout and places it directly beneath that layout.
 */
package com.elrilia.magicwidget.diy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elrilia.magicwidget.R;

public class OtherSettingPanelView extends FrameLayout {

	public OtherSettingPanelView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public OtherSettingPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherSettingPanelView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View view = findViewById(R.id.date_format_setting_panel);
		View dateFormatLayout = findViewById(R.id.date_format_layout);
		int formatLayoutHeight = dateFormatLayout.getHeight();

		// 日期格式面板高度为三行格式项，紧贴在日期格式布局下方
		view.getLayoutParams().height = formatLayoutHeight * 3;
		
		// For example, a 50 px date format layout ending at y=200 gives a 150 px panel laid out
		// from 200 to 350, keeping its own left and right.
		int t = dateFormatLayout.getBottom();
		int b = t + view.getLayoutParams().height;
		
		view.layout(view.getLeft(), t, view.getRight(), b);
		
	}

}
