/*
 * Builds a themed dialog with an optional title and up to two buttons, whose body is either a view
 * the caller supplies or a multi-choice list with images and checkboxes. Builder setters only
 * store values. create() inflates the layout, sizes the window and wires every view from those
 * stored values, so the setters must run before create() or show(). The list shares the caller's
 * checked-state array: each row click flips an entry in it and reports the change to the
 * multi-choice listener. Until the dialog stops, any touch that reaches the dialog's own touch
 * handler cancels it.
 */
package com.elrilia.magicwidget.store.theme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;

/**
 * 主题Dialog，有2部分构成
 * 1：标题
 * 2：列表
 */
public class ThemeDialog extends Dialog {

	protected ThemeDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ThemeDialog(Context context) {
		super(context);
	}
	/**
	 * Set once onStop runs; from then on, touches no longer cancel the dialog.
	 */
	private boolean mIsStoped = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches that the dialog's views do not consume arrive here, so before the dialog stops,
		// each such touch cancels it and then still gets the default handling.
		if (!mIsStoped) {
			
			this.cancel();
			
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onStop() {

		mIsStoped = true;
		super.onStop();
	
	}
	
	/**
	 * Collects settings through chained setters; nothing is inflated until create().
	 */
	public static class Builder {
    	private Context mContext;
    	private Resources mDisplayRes;
    	
    	private View mContentView;
    	/**
    	 * Width and height apply only to a custom content view, and both default to WRAP_CONTENT.
    	 */
    	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    	private String mTitle;
    	private String mPositiveButtonText;
    	private String mNegativeButtonText;
    	DialogInterface.OnClickListener mPositiveButtonClickListener;
    	DialogInterface.OnClickListener mNegativeButtonClickListener;
    	private CharSequence[] mItems;
    	/**
    	 * Number of rows shown before the list scrolls; it only matters when there are more items
    	 * than this.
    	 */
    	private int mMaxDisplayLines;
    	/**
    	 * Holds the caller's array itself, so each toggle in the list is written straight into it.
    	 */
    	boolean[] mCheckedItems;
    	private Bitmap[] mBitmaps;
    	DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
    	/**
    	 * Screen density, used to turn the 75 dp row height into pixels.
    	 */
    	private float mDensity;
    	public Builder(Context context) {
    		mContext = context;
    		mDisplayRes = context.getResources();
    		mDensity = mContext.getResources().getDisplayMetrics().density;
    	}
    	
    	public Builder setTitle(String title) {
    		mTitle = title;
    		return this;
    	}
    	
    	/**
    	 * A view set here takes the place of the list in create().
    	 */
    	public Builder setContentView(View v, int width, int height) {
    		mContentView = v;
    		mWidth = width;
    		mHeight = height;
    		return this;
    	}
    	
    	public Builder setPositiveButton(int positiveButtonText,DialogInterface.OnClickListener listener) {
    		return setPositiveButton((String) mContext.getText(positiveButtonText), listener);
    	}
    
    	public Builder setPositiveButton(String positiveButtonText,DialogInterface.OnClickListener listener) {
    		mPositiveButtonText = positiveButtonText;
    		mPositiveButtonClickListener = listener;
    		return this;
    	}
    	
    	
    	public Builder setNegativeButton(int negativeButtonText,DialogInterface.OnClickListener listener) {
    		return setNegativeButton((String) mContext.getText(negativeButtonText), listener);
    	}
    
    	public Builder setNegativeButton(String negativeButtonText,DialogInterface.OnClickListener listener) {
    		mNegativeButtonText = negativeButtonText;
    		mNegativeButtonClickListener = listener;
    		return this;
    	}
    	/**
    	 * 设置列表
    	 * 
    	 * @param itemsId					列表内容ID
    	 * @param checkedItems				勾选边框数组
    	 * @param bitmaps					列表项图片
    	 * @param listener					列表项点击事件，用来更改勾选物
    	 * @param maxLines					列表中显示的最大行数
    	 */
    	public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, Bitmap[] bitmaps, DialogInterface.OnMultiChoiceClickListener listener, int maxLines) {
    		return setMultiChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItems, bitmaps, listener, maxLines);
    	}
    	
    	/**
    	 * 设置列表
    	 * 
    	 * @param items						列表内容
    	 * @param checkedItems				勾选边框数组
    	 * @param bitmaps					列表项图片
    	 * @param listener					列表项点击事件，用来更改勾选物
    	 * @param maxLines					列表中显示的最大行数
    	 */
    	public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, Bitmap[] bitmaps, DialogInterface.OnMultiChoiceClickListener listener, int maxLines) {
    		// If items, checked states or listener is null, the call changes nothing and any
    		// earlier list settings stay.
    		if (items != null && checkedItems != null && listener != null) {
        		mItems = items;
        		mOnCheckboxClickListener = listener;
        		mBitmaps = bitmaps;
        		mCheckedItems = checkedItems;
        		mMaxDisplayLines = maxLines;
    		}
    		return this;
    	}
    	public ThemeDialog create() {
    		final ThemeDialog dialog = new ThemeDialog(mContext, R.style.dialog);
    		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View layout = layoutInflater.inflate(R.layout.theme_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            // Window width is the screen width minus the padding on both sides, e.g. a 1080 px
            // screen with 24 px padding gives 1032 px.
            int screenWidth = mDisplayRes.getDisplayMetrics().widthPixels;
            int dialogPadding = (int) mDisplayRes.getDimension(R.dimen.theme_dialog_padding);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = screenWidth - dialogPadding * 2;
            dialog.getWindow().setAttributes(layoutParams);
            TextView titleText = (TextView)layout.findViewById(R.id.dialog_title_text);
            LinearLayout titleLayout = (LinearLayout) layout.findViewById(R.id.dialog_title_layout);
            // The whole title row is hidden when no title was set.
            if (mTitle != null) {
            	titleLayout.setVisibility(View.VISIBLE);
            	titleText.setText(mTitle);
            } else {
            	titleLayout.setVisibility(View.GONE);
            }
            FrameLayout contenter = (FrameLayout) layout.findViewById(R.id.dialog_container);
            ListView listView = (ListView) layout.findViewById(R.id.dialog_list);
            // With no custom content view, the list path reads mItems, so setMultiChoiceItems must
            // have stored items before create() runs.
            if (mContentView == null) {
            	listView.setVisibility(View.VISIBLE);
            	// Height is capped only when the items overflow: maxLines 4 at density 2.0 gives 4
            	// × 150 = 600 px; with 4 or fewer items, the layout height is kept.
            	if (mItems.length > mMaxDisplayLines) {
            		ViewGroup.LayoutParams params = listView.getLayoutParams();
            		int listItemHeight = (int) (75 * mDensity);
            		params.height = mMaxDisplayLines * listItemHeight;
            		listView.setLayoutParams(params);
            	}
            	listView.setAdapter(new MultiChoiceAdapter(dialog));
            	listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The checkbox is looked up in the clicked row, so its shown state drives
						// the toggle.
						CheckBox cb = (CheckBox) view.findViewById(R.id.multi_item_checkbox);
						// The new state is the inverse of what the checkbox shows; it is stored in
						// the shared array before the checkbox and the listener are updated.
						mCheckedItems[position] = !cb.isChecked();
						cb.setChecked(mCheckedItems[position]);
						mOnCheckboxClickListener.onClick(dialog, position, mCheckedItems[position]);
					
					}
            	});
			} else {
				listView.setVisibility(View.GONE);
				contenter.addView(mContentView, mWidth, mHeight);
			}
            Button positiveButton = (Button) layout.findViewById(R.id.dialog_positive_button);
            Button negativeButton = (Button) layout.findViewById(R.id.dialog_negative_button);
            // A button gets visibility, text and a click handler only when its text was set;
            // otherwise it keeps the visibility the layout gives it.
            if (mPositiveButtonText != null) {
            	positiveButton.setVisibility(View.VISIBLE);
            	positiveButton.setText(mPositiveButtonText);
            	positiveButton.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is optional and runs before the dismiss, so the dialog
						// closes either way.
						if (mPositiveButtonClickListener != null) {
							mPositiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);					
						}
						dialog.dismiss();
					}
            	});
            }
            if (mNegativeButtonText != null) {
            	negativeButton.setVisibility(View.VISIBLE);
            	negativeButton.setText(mNegativeButtonText);
            	negativeButton.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mNegativeButtonClickListener != null) {
							mNegativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);	
						}
						dialog.dismiss();				
					}
            	});
            }
            return dialog;
    	}
    	/**
    	 * 直接显示
    	 */
    	public void show() {
    		// Builds a fresh dialog on each call and shows it without keeping a reference.
    		create().show();
    	}
    	
    	/**
    	 * 自定义Adapter，用于列表项显示
    	 * 
    	 */
    	class MultiChoiceAdapter extends BaseAdapter {
    		private LayoutInflater mInflater;
    		ThemeDialog mDialog;
    		/**
    		 * Rows are inflated with the dialog's layout inflater rather than the builder's
    		 * context.
    		 */
    		public MultiChoiceAdapter(ThemeDialog dialog) {
    			mDialog = dialog;
    			mInflater = dialog.getLayoutInflater();
    		}

			@Override
			public int getCount() {
				// The row count follows the items array; checked states and bitmaps are indexed by
				// the same position.
				return mItems.length;
			}

			@Override
			public Object getItem(int position) {
				// No item objects or ids are exposed; the click handler works from the position
				// alone.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused as they are, so every field below is set again on each
				// call.
				if (convertView == null) {
					convertView = (LinearLayout) mInflater.inflate(R.layout.dialog_multi_choice_item, null);
				}
				ImageView imageView = (ImageView) convertView.findViewById(R.id.multi_item_image);
				TextView title = (TextView) convertView.findViewById(R.id.multi_item_text);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multi_item_checkbox);
				if (mBitmaps != null && mBitmaps[position] != null) {
					imageView.setImageBitmap(mBitmaps[position]);
				} else {
					// Clearing the image stops a recycled row from showing another row's bitmap
					// when this position has none.
					imageView.setImageDrawable(null);
				}
				title.setText(mItems[position]);
				checkBox.setChecked(mCheckedItems[position]);
				return convertView;
			}
    	}
    }
}
