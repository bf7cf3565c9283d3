/*
 * Shows a centred dialog with a title, a list of choices and a cancel button, and reports which
 * row the user taps. Callers set the title and the choices, then call showDialog. A non-null
 * choice list switches the dialog height from 40% of the screen to wrap-content, and a list of
 * more than four rows is capped at four rows of height. Tapping a row passes its ChoiceItemInfo
 * and position to the registered listener and then dismisses the dialog, while the cancel button
 * only dismisses it.
 */
package com.elrilia.magicwidget.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选对话框
 * 
 */
public class SingleChoiceDialog extends CustomDialog implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	// 经验值，定高列表最多默认显示4个item。
	public static final int LIST_ROWS_DISPLAY = 4;
	/**
	 * Row height in dp. It is multiplied by the screen density and by LIST_ROWS_DISPLAY to fix the
	 * list height when there are more rows than that.
	 */
	public static final int LIST_ROW_HEIGHT = 50;

	public static final int STYLE_BLACK = 1;
	public static final int STYLE_WHITE = 2;

	private TextView mTitle;
	private ListView mChoiceItemList;
	private Button mCancel;

	// 默认屏幕宽高百分比
	private int mDialogWidth;
	/**
	 * Starts at 40% of the screen height. It becomes WRAP_CONTENT once a non-null choice list is
	 * given, and showDialog passes it on as it is.
	 */
	private int mDialogHeight;

	private OnChoiceItemSelectListener mOnChoiceItemSelectListener;

	/**
	 * 构建单选对话框
	 * 
	 * @param activity 上下文
	 * @param style 对话框风格，1为黑色风格(
	 *            {@link SingleChoiceDialog#STYLE_BLACK})，2为白色风格(
	 *            {@link SingleChoiceDialog#STYLE_WHITE})
	 *            
	 */
	public SingleChoiceDialog(Activity activity, int style) {
		super(activity);

		// 设置主布局
		if (style == STYLE_BLACK) {
			setContentView(R.layout.dialog_single_choice_black_layout);
		} else {
			setContentView(R.layout.dialog_single_choice_black_layout);
		}

		// 设置默认对话框尺寸
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// The default size is 80% of the screen width and 40% of its height. For example, a
		// 1080x1920 screen gives 864 by 768 pixels.
		mDialogWidth = (int) (dm.widthPixels * 0.8F);
		mDialogHeight = (int) (dm.heightPixels * 0.4F);

		mTitle = (TextView) findViewById(R.id.title_text);
		mChoiceItemList = (ListView) findViewById(R.id.choice_item_list);
		// The dialog itself handles both row taps (onItemClick) and cancel clicks (onClick).
		mChoiceItemList.setOnItemClickListener(this);
		mCancel = (Button) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		// 默认点击范围之外取消对话框
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param title
	 *            标题字符串
	 */
	public void setTitleText(String title) {
		mTitle.setText(title);
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param id
	 *            字符串资源ID
	 */
	public void setTitleText(int id) {
		mTitle.setText(getString(id));
	}

	/**
	 * 设置单选列表控件所显示的选项列表内容
	 * 
	 * @param choiceItemList
	 *            <strong>ChoiceItemInfo</strong>列表
	 * @param checkIndex
	 *            当前选中项
	 */
	public void setChoiceItemList(List<ChoiceItemInfo> choiceItemList, int checkIndex) {
		// A null list leaves the adapter and the 40% default height unchanged. Otherwise the list
		// gets a new adapter, scrolls to checkIndex, may get a capped height, and the dialog
		// height becomes WRAP_CONTENT so the dialog fits around the list.
		if (choiceItemList != null) {
			// 设置适配器
			mChoiceItemList.setAdapter(new ChoiceListAdapter(choiceItemList));
			// 设置当前选项
			mChoiceItemList.setSelection(checkIndex);
			// 经验值，去掉单选列表设置样式文件中的高范围依赖
			if (choiceItemList.size() > LIST_ROWS_DISPLAY) {
				// 设置高度
				ViewGroup.LayoutParams param = mChoiceItemList.getLayoutParams();
				// If the list has no layout params yet, the height cap is skipped.
				if (param != null) {
					DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
					// Only lists longer than four rows reach this point. Four rows of 50 dp are
					// converted to pixels, e.g. 200 dp at density 2.0 gives 400 px. Shorter lists
					// keep the height their layout gives them.
					param.height = (int) (LIST_ROW_HEIGHT * LIST_ROWS_DISPLAY * dm.density);
				}
			}
			// 设置列表仅包围选项内容
			mDialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * 设置单选列表控件所显示的选项列表内容
	 * 
	 * @param strArray
	 *            文本保存在字符串数组中
	 * @param checkIndex
	 *            当前选中项
	 */
	public void setChoiceList(String[] strArray, int checkIndex) {
		// strArray must not be null, because its length is read first.
		int size = strArray.length;
		List<ChoiceItemInfo> itemList = new ArrayList<SingleChoiceDialog.ChoiceItemInfo>();
		for (int i = 0; i < size; i++) {
			ChoiceItemInfo itemInfo = new ChoiceItemInfo();
			itemInfo.itemString = strArray[i];
			// Only the item at checkIndex is marked selected. For example, three strings with
			// checkIndex 1 mark only the second, and an index outside 0..size-1 marks none.
			if (i == checkIndex) {
				itemInfo.itemSelected = true;
			} 
			itemList.add(itemInfo);
		}
		// checkIndex is passed on so the list also scrolls to the selected row.
		setChoiceItemList(itemList, checkIndex);
	}

	/**
	 * 设置“取消”按钮上的文字
	 * 
	 * @param cancel
	 *            “取消”字符串
	 */
	public void setCancelText(String cancel) {
		mCancel.setText(cancel);
	}

	/**
	 * 设置“取消”按钮上的文字
	 * 
	 * @param id
	 *            字符串资源ID
	 */
	public void setCancelText(int id) {
		mCancel.setText(getString(id));
	}

	/**
	 * 获取字符串
	 * 
	 * @param id
	 *            字符串资源ID
	 * @return 从字符串资源中获取字符串
	 */
	private String getString(int id) {
		return mActivity.getString(id);
	}

	/**
	 * 设置对话框被用户选择的回调监听器
	 * 
	 * @param l
	 *            {@link OnChoiceItemSelectListener}
	 */
	public void setOnChoiceItemSelectListener(OnChoiceItemSelectListener l) {
		// Passing null stops notifications, but row taps still dismiss the dialog.
		mOnChoiceItemSelectListener = l;
	}

	/**
	 * 显示类对话框
	 */
	public void showDialog() {
		// 在窗口中居中显示，窗口大小相对于默认显示
		showDialog(Gravity.CENTER, 0, 0, mDialogWidth, mDialogHeight);
	}

	/**
	 * 点击“取消”按钮，对话框消失
	 */
	@Override
	public void onClick(View v) {
		// Clicks from any view other than the cancel button are ignored.
		if (v.equals(mCancel)) {
			dismiss();
		}
	}

	/**
	 * 点击某列选项，对话框在回调通知用户选择某项后消失
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnChoiceItemSelectListener != null) {
			// The adapter's getItem returns the ChoiceItemInfo stored at this position, which is
			// why the cast holds.
			ChoiceItemInfo itemInfo = (ChoiceItemInfo) parent.getItemAtPosition(position);
			mOnChoiceItemSelectListener.onChoiceItemSelect(itemInfo, position);
		}
		// The dialog is dismissed after the callback, whether or not a listener is set.
		dismiss();
	}

	/**
	 * 单选对话框某项通用数据格式
	 * 
	 * 
	 */
	public class ChoiceItemInfo {
		// 经验值，标记未使用图标
		public static final int UNKNOW_RESOURCE = -1;

		/** 选项项的图标信息，引用资源ID */
		public int itemIcon;
		/** 选项项的文字信息 */
		public String itemString;
		/** 选项项的附带用数据 */
		public Object itemValue;
		/** 选项项的选择状态 */
		public boolean itemSelected;

		/**
		 * The defaults are no icon (UNKNOW_RESOURCE hides the image view), empty text, no value
		 * and not selected. Because this is a non-static inner class, code outside the dialog
		 * creates it as dialog.new ChoiceItemInfo().
		 */
		public ChoiceItemInfo() {
			itemIcon = UNKNOW_RESOURCE;
			itemString = "";
			itemValue = null;
			itemSelected = false;
		}
	}

	/**
	 * 用于单选对话框列表项目的参数
	 * 
	 * 
	 */
	private class ChoiceListAdapter extends BaseAdapter {
		/**
		 * This is the same list object passed to setChoiceItemList, not a copy.
		 */
		private List<ChoiceItemInfo> mChoiceItemInfoList;

		public ChoiceListAdapter(List<ChoiceItemInfo> choiceItemInfoList) {
			mChoiceItemInfoList = choiceItemInfoList;
		}

		@Override
		public int getCount() {
			return mChoiceItemInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mChoiceItemInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated, with no parent, only when the list has no recycled row to
				// reuse.
				convertView = getLayoutInflater().inflate(R.layout.dialog_single_choice_list_item,
						null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView string = (TextView) convertView.findViewById(R.id.string);
			ImageView check = (ImageView) convertView.findViewById(R.id.selected);

			ChoiceItemInfo info = mChoiceItemInfoList.get(position);
			if (info != null) {
				// Visibility is set on both branches because a recycled row may still carry the
				// previous item's state.
				if (info.itemIcon == ChoiceItemInfo.UNKNOW_RESOURCE) {
					icon.setVisibility(View.GONE);
				} else {
					icon.setImageResource(info.itemIcon);
					icon.setVisibility(View.VISIBLE);
				}

				string.setText(info.itemString);

				// The check image follows only itemSelected, not the ListView's own selection.
				if (info.itemSelected) {
					check.setImageResource(R.drawable.mgw_radio_check);
				} else {
					check.setImageResource(R.drawable.mgw_radio_uncheck);
				}
			}

			return convertView;
		}

	}

	/**
	 * 单选(<strong>SingleChoiceDialog</strong>)
	 * 对话框当用户选定某一选项后得到通知的监听器
	 * 
	 * 
	 */
	public interface OnChoiceItemSelectListener {

		/**
		 * 当某个选项被用户点击时回调
		 * 
		 * @param itemInfo
		 *            {@link ChoiceItemInfo}被选中或者点击选项对应的信息
		 * 
		 * @param index
		 *            选中或者点击的项对应索引
		 */
		public void onChoiceItemSelect(ChoiceItemInfo itemInfo, int index);

	}

}
