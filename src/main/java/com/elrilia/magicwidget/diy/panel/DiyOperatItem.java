/*
 * Holds one DIY editor toolbar button, inflated from diy_operation_item_view, whose icon is picked
 * from the operation type passed in. Clicks land on the root view and are forwarded as that type
 * to the OperatCommandListener, if one is set. setSelect and setDividingViewVisibility adjust the
 * look from outside.
 */
package com.elrilia.magicwidget.diy.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;

public class DiyOperatItem extends ViewHolder implements OnClickListener{
	
	private ImageButton mOperatView;
	private View mDividingView;
	private int mOperatType;
	private OperatCommandListener mOperatCommandListener;
	
	/**
	 * Operation type codes. A value outside 0x01 to 0x07 matches no case, so the constructor sets
	 * no icon.
	 */
	public static final int OPERAT_TYPE_BG = 0x01;
	public static final int OPERAT_TYPE_TEMP = 0x02;
	public static final int OPERAT_TYPE_WEATHER_ICON = 0x03;
	public static final int OPERAT_TYPE_TIME = 0x04;
	public static final int OPERAT_TYPE_REFRESH = 0x05;
	public static final int OPERAT_TYPE_TEXT = 0x06;
	public static final int OPERAT_TYPE_OTHER = 0x07;
	
	public DiyOperatItem(LayoutInflater inflater, int operatType) {
		super();
		mRootView = inflater.inflate(R.layout.diy_operation_item_view, null);
		mOperatView = (ImageButton) mRootView.findViewById(R.id.diy_operat);
		// Made non-clickable so taps reach the root view's listener, which forwards the type.
		mOperatView.setClickable(false);
		mDividingView = mRootView.findViewById(R.id.dividing_line);
		mOperatType = operatType;
		switch (mOperatType) {
			case OPERAT_TYPE_BG: {
				mOperatView.setImageResource(R.drawable.mgw_diy_operat_item_bg_selector);
				break;
			}
			case OPERAT_TYPE_OTHER: {
				mOperatView.setImageResource(R.drawable.mgw_diy_operat_item_other_selector);
				break;
			}
			case OPERAT_TYPE_REFRESH: {
				mOperatView.setImageResource(R.drawable.mgw_diy_operat_item_refresh_selector);
				break;
			}
			case OPERAT_TYPE_TEMP: {
				mOperatView.setImageResource(R.drawable.mgw_diy_operat_item_temp_selector);
				break;
			}
			case OPERAT_TYPE_TEXT: {
				mOperatView.setImageResource(R.drawable.mgw_diy_operat_item_text_selector);
				break;
			}
			case OPERAT_TYPE_TIME: {
				mOperatView.setImageResource(R.drawable.mgw_diy_operat_item_time_selector);
				break;
			}
			case OPERAT_TYPE_WEATHER_ICON: {
				mOperatView.setImageResource(R.drawable.mgw_diy_operat_item_weather_selector);
				break;
			}
		}
		mRootView.setOnClickListener(this);
	}

	public void setDividingViewVisibility(boolean isShow) {
		if (isShow) {
			mDividingView.setVisibility(View.VISIBLE);
		} else {
			// GONE frees the line's space, unlike INVISIBLE.
			mDividingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The selected state drives the button's selector drawable; resource 0 clears the highlight
	 * background.
	 */
	public void setSelect(boolean isSelect) {
		mOperatView.setSelected(isSelect);
		if (isSelect) {
			mRootView.setBackgroundResource(R.drawable.mgw_diy_operat_item_view_bg_select);
		} else {
			mRootView.setBackgroundResource(0);
		}
	}

	public int getOperatType() {
		return mOperatType;
	}

	public OperatCommandListener getOperatCommandListener() {
		return mOperatCommandListener;
	}

	public void setOperatCommandListener(
			OperatCommandListener operatCommandListener) {
		this.mOperatCommandListener = operatCommandListener;
	}
	
	@Override
	public void onClick(View v) {
		// A click with no listener set is ignored.
		if (mOperatCommandListener != null) {
			mOperatCommandListener.onOperatCommand(mOperatType);
		}
	}

	public interface OperatCommandListener {
		
		public void onOperatCommand(int operatType);
		
	}
	
}
