/*
 * Builds the editor panel where the user picks a weather icon set from a horizontal list and
 * adjusts its transparency. Resource sets arrive through notifyDataChange, which moves the set
 * matching the current ImagesAtom to the front and hands the list to ItemsAdapter. A tap in the
 * list copies that set's images into mImagesAtom and reports it through mIDiyEditor. Transparency
 * changes edit a cloned working copy while the slider moves, and change the real atom only on
 * confirm. A PostOffice messager reveals the shop entry and attribute panel once all data is
 * ready, and shows a trailing loading cell while a theme resource downloads.
 */
package com.elrilia.magicwidget.diy.panel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.utils.PostOffice;
import com.elrilia.magicwidget.diy.FunctionAdapter;
import com.elrilia.magicwidget.diy.MsgConstants;
import com.elrilia.magicwidget.diy.attr.OnTransparencySettingListener;
import com.elrilia.magicwidget.diy.attr.TransparencyAttributeBean;
import com.elrilia.magicwidget.diy.attr.TransparencySettingPanel;
import com.elrilia.magicwidget.diy.item.WeatherIconItem;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.themeres.model.ImagesRes;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;
import com.elrilia.magicwidget.util.BitmapLoader;

import java.util.ArrayList;

import libs.org.lucasr.twowayview.TwoWayView;

public class DiyWeatherIconPanel extends DiyPanel implements OnTransparencySettingListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private View mShopping;
	private View mShopIcon;
	private TextView mNewThemeResFlag;
	private TwoWayView mHlistView;
	private ItemsAdapter mItemsAdapter;
	private ArrayList<ImagesRes> mImagesReses;
	private ImagesRes mCurrentImagesRes;
	private TransparencySettingPanel mMoreAttributesPanel;

	private ImagesAtom mImagesAtom = new ImagesAtom();
	/**
	 * The clone lets transparency previews change without touching mImagesAtom; initAttri replaces
	 * both fields together.
	 */
	private ImagesAtom mTemproImagesAtom = (ImagesAtom) mImagesAtom.clone();
	/**
	 * Field initializers run after super(...) returns, so mFunctionAdapter and mActivity must
	 * already be set by the DiyPanel constructor.
	 */
	private BitmapLoader mBitmapLoader = mFunctionAdapter.createBitmapLoader();
	private LayoutInflater mInflater = mActivity.getLayoutInflater();

	private PostOffice.PMessager mPMessager = new PostOffice.PMessager(MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL) {

		@Override
		public void onReceive(PostOffice.PMessage msg) {
			switch (msg.mWhat) {
				case MsgConstants.WHAT_ALL_DATA_READY :
					mShopping.setVisibility(View.VISIBLE);
					mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
					break;

				case MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE :
					if (mItemsAdapter != null) {
						// mExtra is cast to Boolean here; the adapter then adds or removes its one
						// trailing loading cell.
						boolean isDowbloading = (Boolean) msg.mExtra;
						mItemsAdapter.setIsDownloadingThemeRes(isDowbloading);
						if (isDowbloading) {
							// 滚动到最后一项（正在下载的主题资源）
							int position = mItemsAdapter.getCount() - 1;
							// The count already includes the loading cell, so with 4 sets the
							// count is 5 and position 4 is selected.
							mHlistView.setSelection(position);
						}
					}
					break;
				default :
					break;
			}
		}
	};

	public DiyWeatherIconPanel(Activity activity, IDiyEditor iDiyEditor, FunctionAdapter functionAdapter) {
		super(activity, iDiyEditor, functionAdapter);
		mRootView = mInflater.inflate(R.layout.diy_panel_weather_icon, null);
		mShopping = mRootView.findViewById(R.id.shopping);
		mShopIcon = mRootView.findViewById(R.id.shop_icon);
		// The shop entry and attribute panel stay hidden until data is ready, either through the
		// isAllDataReady check below or through WHAT_ALL_DATA_READY.
		mShopping.setVisibility(View.INVISIBLE);
		mNewThemeResFlag = (TextView) mRootView.findViewById(R.id.new_flag);
		mNewThemeResFlag.setVisibility(View.INVISIBLE);
		mHlistView = (TwoWayView) mRootView.findViewById(R.id.horizontalListView);
		mHlistView.setOnItemClickListener(this);
		mHlistView.setHorizontalScrollBarEnabled(false);
		mHlistView.setVerticalScrollBarEnabled(false);

		// 更多属性面板
		mMoreAttributesPanel = new TransparencySettingPanel(mRootView.findViewById(R.id.more_attributes));
		// The cover stays on until initAttri clears it and attaches the listener.
		mMoreAttributesPanel.setCoverVisible(true);
		mMoreAttributesPanel.getRootView().setVisibility(View.INVISIBLE);

		PostOffice postOffice = mFunctionAdapter.getPostOffice();
		// Registration lets messages addressed to ADDRESS_DIY_WEATHER_ICON_PANEL reach mPMessager.
		postOffice.register(mPMessager);
		mShopping.setOnClickListener(this);
		mShopIcon.setOnClickListener(this);
		mNewThemeResFlag.setOnClickListener(this);
		if (mFunctionAdapter.getDiyActivity().isAllDataReady()) {
			// 如果数据已经准备好则直接显示
			mShopping.setVisibility(View.VISIBLE);
			mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * notifyDataChange matches sets against whatever atom is set here, so calling this first lets
	 * the current set be found and moved to the front.
	 */
	public void initAttri(ImagesAtom imagesAtom) {
		mImagesAtom = imagesAtom;
		mTemproImagesAtom = (ImagesAtom) mImagesAtom.clone();
		initMoreAttributesPanel();
	}

	private void initMoreAttributesPanel() {
		mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
		mMoreAttributesPanel.setCoverVisible(false);
		mMoreAttributesPanel.setOnTransparencySettingListener(this);
		TransparencyAttributeBean attrBean = new TransparencyAttributeBean();
		// Alpha is kept as a fraction and shown as a percent; 0.75 becomes 75, and the cast
		// truncates, so 0.755 also gives 75.
		int alpha = (int) (mImagesAtom.getmAlpha() * 100);
		attrBean.mAlpha = alpha;
		// 处理透明度设置
		mMoreAttributesPanel.intAttribute(attrBean);
	}

	@Override
	public void notifyDataChange(WidgetResViewBean widgetResViewBean) {
		// 数据变化，更新列表
		if (widgetResViewBean != null) {
			mImagesReses = widgetResViewBean.mWeatherIcons;
			ImagesRes imagesRes = null;
			for (ImagesRes bean : mImagesReses) {
				String resFoldPath = bean.getmResFolderPath();
				// An atom with no images can match nothing, so the list keeps the order it was
				// delivered in.
				if (mImagesAtom.getImageAtomList().size() <= 0) {
					continue;
				}
				ImageAtom imageAtom = mImagesAtom.getImageAtomList().get(0);
				// A set matches when the first image's original path lies under its folder and the
				// resource types agree; the first match ends the search.
				if (imageAtom.getmOriginalPath().startsWith(resFoldPath)
						&& bean.getmResType() == mImagesAtom.getmOriginalResType()) {
					imagesRes = bean;
					break;
				}
			}
			if (imagesRes != null) {
				// 当前使用的资源移到第1个位置
				mImagesReses.remove(imagesRes);
				mImagesReses.add(0, imagesRes);
				mCurrentImagesRes = imagesRes;
			}
		}
		// A null bean still reaches this point and only refreshes the adapter with the previous
		// list.
		if (mItemsAdapter == null) {
			mItemsAdapter = new ItemsAdapter();
			mHlistView.setAdapter(mItemsAdapter);
		} else {
			mItemsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the shop button and icon send the jump message to the activity's address.
		if (v.equals(mShopping) || v.equals(mShopIcon)) {
			// 跳转到商店
			PostOffice.PMessage jumpMsg = new PostOffice.PMessage(MsgConstants.ADDRESS_DIY_ACT);
			jumpMsg.mWhat = MsgConstants.WHAT_GO_TO_THEME_STORE;
			mPMessager.sendMsg(jumpMsg);
		}
	}

	@Override
	public void onTransparencySetting(TransparencyAttributeBean attr) {
		// Percent back to fraction: 40 becomes 0.4. Only the working copy changes here, so a
		// cancel can fall back to mImagesAtom.
		mTemproImagesAtom.setmAlpha(attr.mAlpha / 100f);
		mIDiyEditor.onEdit(16, mTemproImagesAtom);
	}

	@Override
	public void onConfirmSetting(TransparencyAttributeBean attr) {
		mImagesAtom.setmAlpha(attr.mAlpha / 100f);
		mIDiyEditor.onEdit(16, mImagesAtom);
	}

	@Override
	public void onCancelSetting() {
		// Re-sending the committed atom reverts the preview to the alpha it had before the slider
		// moved.
		mIDiyEditor.onEdit(16, mImagesAtom);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns null for the trailing loading cell, so tapping that cell does nothing.
		ImagesRes imagesRes = (ImagesRes) mItemsAdapter.getItem(position);
		if (imagesRes != null) {
			mImagesAtom.setmImageAtoms(imagesRes.toImagesAtom().getmImageAtoms());
			mImagesAtom.setmOriginalResType(imagesRes.getmResType());
			mImagesAtom.setmAlpha(mImagesAtom.getmAlpha());
			mIDiyEditor.onEdit(3, mImagesAtom);
			// getView compares each set with mCurrentImagesRes to choose the selected background,
			// so the refresh below redraws the highlight.
			mCurrentImagesRes = imagesRes;
			mItemsAdapter.notifyDataSetChanged();
			// 修正选项的显示位置，使得它能展示完全
			fixSelectItemPosition(view, position);
		}
	}

	private void fixSelectItemPosition(View view, int position) {
		// right is how far the item passes the list's right edge; with list width 720, item width
		// 200 and item right 800, right is 80 and the item is re-anchored with its left edge at
		// 520.
		int right = view.getRight() - mHlistView.getWidth();
		if (right > 0) {
			// 修复视图需要右移它的左边位置 = mHlistView.getWidth() - view.getWidth()；
			int offset = mHlistView.getWidth() - view.getWidth();
			mHlistView.setSelectionFromOffset(position, offset);
		}
		int left = view.getLeft();
		// An item cut off on the left is scrolled so it starts at the list's left edge.
		if (left < 0) {
			mHlistView.setSelection(position);
		}
	}

	private class ItemsAdapter extends BaseAdapter {
		private boolean mIsDownloadingThemeRes = false;

		@Override
		public int getCount() {
			int count = mImagesReses == null ? 0 : mImagesReses.size();
			// While downloading, one extra position follows the real sets: 3 sets give a count of
			// 4, and position 3 is the loading cell.
			return mIsDownloadingThemeRes ? count + 1 : count;
		}

		@Override
		public Object getItem(int position) {
			if (mImagesReses != null && mImagesReses.size() > 0 && position >= 0 && position < mImagesReses.size()) {
				return mImagesReses.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WeatherIconItem iconItem = null;
			// Recycled views carry their WeatherIconItem in the tag, so the item is created only
			// once per view.
			if (convertView == null) {
				iconItem = new WeatherIconItem(mInflater);
				convertView = iconItem.getRootView();
				convertView.setTag(iconItem);
			} else {
				iconItem = (WeatherIconItem) convertView.getTag();
			}
			if (mIsDownloadingThemeRes && position == getCount() - 1) {
				iconItem.setLoadingState(true);
			} else {
				// Loading state is cleared explicitly because a recycled view may have been the
				// loading cell.
				iconItem.setLoadingState(false);
				ImagesRes weatherIconsBean = mImagesReses.get(position);
				String name = weatherIconsBean.getName();
				if (TextUtils.isEmpty(name)) {
					// A null or empty name is shown as the unknown string.
					name = mActivity.getString(R.string.unknown);
				}
				iconItem.mName.setText(name);
				// The preview is read from the set's preview.png through the panel's shared
				// mBitmapLoader.
				Bitmap previewBitmap = weatherIconsBean.getImage(mBitmapLoader, "preview.png");
				iconItem.mPreview.setImageBitmap(previewBitmap);
				// 显示选中效果
				if (weatherIconsBean.equals(mCurrentImagesRes)) {
					iconItem.mPreview.setBackgroundResource(R.drawable.diy_theme_item_bg_select);
				} else {
					iconItem.mPreview.setBackgroundResource(R.drawable.diy_theme_item_bg_normal);
				}
			}
			return convertView;
		}

		public void setIsDownloadingThemeRes(boolean isDowbloading) {
			mIsDownloadingThemeRes = isDowbloading;
			// The count changes with the flag, so the list must be refreshed.
			notifyDataSetChanged();
		}
	}
}
