/*
 * Builds the DIY editor's background panel: a horizontal list of background images, a transparency
 * setting panel and store shortcuts. notifyDataChange takes the background list, moves the entry
 * matching the current ImageAtom to the front, keeps one "@null" entry at the end and feeds
 * ItemsAdapter. Item clicks write the chosen path and type into mImageAtom and send it to the
 * IDiyEditor with edit code 1. Transparency changes use code 8, previewing on a cloned atom and
 * confirming on the real one. A registered PMessager reveals the store and attribute views once
 * all data is ready, and adds a trailing loading cell while theme resources download.
 */
package com.elrilia.magicwidget.diy.panel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.utils.PostOffice;
import com.elrilia.magicwidget.core.utils.PostOffice.PMessage;
import com.elrilia.magicwidget.core.utils.PostOffice.PMessager;
import com.elrilia.magicwidget.diy.FunctionAdapter;
import com.elrilia.magicwidget.diy.MsgConstants;
import com.elrilia.magicwidget.diy.attr.OnTransparencySettingListener;
import com.elrilia.magicwidget.diy.attr.TransparencyAttributeBean;
import com.elrilia.magicwidget.diy.attr.TransparencySettingPanel;
import com.elrilia.magicwidget.diy.item.BgItem;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.themeres.model.ImageRes;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.util.BitmapLoader;

import java.util.ArrayList;

import libs.org.lucasr.twowayview.TwoWayView;

public class DiyBgPanel extends DiyPanel implements
		OnTransparencySettingListener, OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Same list object as the bean's mBackgrounds; notifyDataChange reorders it in place and the
	 * adapter reads it directly.
	 */
	private ArrayList<ImageRes> mBgReses;
	private TwoWayView mHlistView;
	private LayoutInflater mInflater;
	private View mShopping;
	private TextView mNewThemeResFlag;
	private TransparencySettingPanel mMoreAttributesPanel;
	private View mShopIcon;
	private ItemsAdapter mItemsAdapter;
	private ImageAtom mImageAtom;
	/**
	 * Entry drawn with the selected frame, compared with equals in getView.
	 */
	private ImageRes mCurrentImageRes;
	private BitmapLoader mBitmapLoader;
	/**
	 * Clone that takes live transparency previews, so mImageAtom keeps its alpha until the user
	 * confirms.
	 */
	private ImageAtom mTemproImageAtom;
	private PMessager mPMessager = new PMessager(MsgConstants.ADDRESS_DIY_BG_PANEL) {

		@Override
		public void onReceive(PMessage msg) {
			switch (msg.mWhat) {
				// all data ready
				case MsgConstants.WHAT_ALL_DATA_READY: {
					// Matches the constructor's readiness check, so these views appear whether
					// readiness arrives before or after the panel is built.
					mShopping.setVisibility(View.VISIBLE);
					mMoreAttributesPanel.getRootView().setVisibility(
							View.VISIBLE);
					break;
				}
				// theme res downloading state changed
				case MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE : {
					if (mItemsAdapter != null) {
						Boolean isDowbloading = (Boolean) msg.mExtra;
						mItemsAdapter.setIsDownloadingThemeRes(isDowbloading);
						mItemsAdapter.notifyDataSetChanged();
						if (isDowbloading) {
							// Scrolls to the loading cell, which getCount appends after the last
							// background.
							mHlistView.setSelection(mItemsAdapter.getCount() - 1);
						}
					}
					
					break;
				}
			}

		}
	};

	/**
	 * Creates the views hidden and registers the messenger with the shared post office. If the
	 * activity already reports all data ready, it shows them at once. The attribute panel keeps
	 * its cover until initAttri removes it.
	 */
	public DiyBgPanel(Activity act, IDiyEditor iDiyEditor,
			FunctionAdapter diyFunctionAdapter) {
		super(act, iDiyEditor, diyFunctionAdapter);
		mBitmapLoader = diyFunctionAdapter.createBitmapLoader();
		mImageAtom = new ImageAtom();
		// A preview clone of the default atom lets onTransparencySetting work before initAttri
		// supplies the real atom.
		mTemproImageAtom = (ImageAtom) mImageAtom.clone();
		mInflater = mActivity.getLayoutInflater();
		mRootView = mInflater.inflate(R.layout.diy_panel_bg, null);
		mShopping = mRootView.findViewById(R.id.shopping);
		mShopIcon = mRootView.findViewById(R.id.shop_icon);
		mShopping.setVisibility(View.INVISIBLE);
		mNewThemeResFlag = (TextView) mRootView.findViewById(R.id.new_flag);
		mNewThemeResFlag.setVisibility(View.INVISIBLE);
		mHlistView = (TwoWayView) mRootView
				.findViewById(R.id.horizontalListView);
		mHlistView.setOnItemClickListener(this);
		mHlistView.setHorizontalScrollBarEnabled(false);
		mHlistView.setVerticalScrollBarEnabled(false);
		mMoreAttributesPanel = new TransparencySettingPanel(
				mRootView.findViewById(R.id.more_attributes));
		mMoreAttributesPanel.setCoverVisible(true);
		mMoreAttributesPanel.getRootView().setVisibility(View.INVISIBLE);
		PostOffice postOffice = mFunctionAdapter.getPostOffice();
		postOffice.register(mPMessager);
		mShopping.setOnClickListener(this);
		mShopIcon.setOnClickListener(this);
		mNewThemeResFlag.setOnClickListener(this);
		if (mFunctionAdapter.getDiyActivity().isAllDataReady()) {
			mShopping.setVisibility(View.VISIBLE);
			mMoreAttributesPanel.getRootView().setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * With a null bean, the previous list is kept and the adapter is only created or refreshed.
	 */
	@Override
	public void notifyDataChange(WidgetResViewBean widgetResViewBean) {
		if (widgetResViewBean != null) {
			mBgReses = widgetResViewBean.mBackgrounds;
			ImageRes targetImageRes = null;
			// Takes the first entry whose full path and resource type both equal the atom's
			// original ones.
			for (ImageRes bgRes : mBgReses) {
				String path = bgRes.getFullSrcPath();
				if (path.equals(mImageAtom.getmOriginalPath()) 
						&& bgRes.getmResType() == mImageAtom.getmOriginalResType()) {
					targetImageRes = bgRes;
					break;
				}
			}
			// Puts the current background first and marks it selected. For example, [A, B, C] with
			// C current becomes [C, A, B].
			if (targetImageRes != null) {
				mBgReses.remove(targetImageRes);
				mBgReses.add(0, targetImageRes);
				mCurrentImageRes = targetImageRes;
			}
			// Entries whose path ends in "@null" stand for no background. They are collected first
			// because removing them while iterating mBgReses would throw
			// ConcurrentModificationException.
			ArrayList<ImageRes> temps = new ArrayList<ImageRes>();
			for (ImageRes imageRes : mBgReses) {
				if (imageRes.getFullSrcPath().endsWith("@null")) {
					temps.add(imageRes);
				}
			}
			// Drops every no-background entry and re-adds the first one at the end, so the list
			// shows exactly one. For example, [C, N1, A, N2] becomes [C, A, N1].
			if (temps.size() > 0) {
				ImageRes imageRes = temps.get(0);
				for (ImageRes res : temps){
					mBgReses.remove(res);
				}
				mBgReses.add(imageRes);
			}
		}
		// On the first call the adapter takes the store manager's download state at that moment;
		// later calls only refresh it.
		if (mItemsAdapter == null) {
			mItemsAdapter = new ItemsAdapter();
			StoreDownloadManager storeDownloadManager = mFunctionAdapter.getStoreDownloadManager();
			mItemsAdapter.setIsDownloadingThemeRes(storeDownloadManager.isDownloadingThemereses());
			mHlistView.setAdapter(mItemsAdapter);
		} else {
			mItemsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adopts the element's atom. notifyDataChange matches against this atom, so the current
	 * background is moved to the front only if this runs first.
	 */
	public void initAttri(ImageAtom imageAtom) {
		mImageAtom = imageAtom;
		// Re-clones so previews start from the new atom's values.
		mTemproImageAtom = (ImageAtom) mImageAtom.clone();
		initMoreAttributesPanel();
	}

	/**
	 * Removes the cover and makes this panel the listener. Alpha is stored as a fraction and shown
	 * in percent, so 0.75 is shown as 75.
	 */
	private void initMoreAttributesPanel() {
		mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
		mMoreAttributesPanel.setCoverVisible(false);
		mMoreAttributesPanel
				.setOnTransparencySettingListener(this);
		TransparencyAttributeBean attrBean = new TransparencyAttributeBean();
		// The int cast truncates, so an alpha of 0.755 shows as 75.
		attrBean.mAlpha = (int) (mImageAtom.getmAlpha() * 100f);
		mMoreAttributesPanel.intAttribute(attrBean);
	}

	@Override
	public void onTransparencySetting(TransparencyAttributeBean attr) {
		// 预览编辑
		mTemproImageAtom.setmAlpha(attr.mAlpha / 100f);
		// Only the clone changes, so cancelling can restore the view by resending mImageAtom. For
		// example, 40 percent becomes alpha 0.4.
		mIDiyEditor.onEdit(8, mTemproImageAtom);
	}

	@Override
	public void onConfirmSetting(TransparencyAttributeBean attr) {
		// 应用编辑
		mImageAtom.setmAlpha(attr.mAlpha / 100f);
		// The clone keeps its last preview alpha until initAttri clones again.
		mIDiyEditor.onEdit(8, mImageAtom);
	}

	@Override
	public void onCancelSetting() {
		// Resends the unchanged atom with the same code 8, so the editor drops the previewed
		// alpha.
		mIDiyEditor.onEdit(8, mImageAtom);
	}

	/**
	 * Serves mBgReses, plus one trailing loading cell while theme resources download.
	 */
	private class ItemsAdapter extends BaseAdapter{
		private boolean mIsDownloadingThemeRes = false;
		@Override
		public int getCount() {
			// With 3 backgrounds and a download running, count is 4 and position 3 is the loading
			// cell.
			int count = mBgReses == null ? 0 : mBgReses.size();
			if (mIsDownloadingThemeRes) {
				count += 1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Null for the loading cell or any out-of-range position; onItemClick relies on this
			// to ignore taps on it.
			return null != mBgReses && mBgReses.size() > 0 && position >= 0
					&& position < mBgReses.size() ? mBgReses.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BgItem bgItem = null;
			// Every view handed back here was created by this method with a BgItem tag, so the
			// cast on reuse holds.
			if (convertView == null) {
				bgItem = new BgItem(mInflater);
				convertView = bgItem.getRootView();
				convertView.setTag(bgItem);
			} else {
				bgItem = (BgItem) convertView.getTag();
			}
			// Only the last position is the loading cell, and only while a download runs.
			if (mIsDownloadingThemeRes && position == getCount() - 1) {
				bgItem.setLoadingState(true);
			} else {
				bgItem.setLoadingState(false);
				ImageRes backgroundBean = mBgReses.get(position);
				String name = backgroundBean.getName();
				// Blank names fall back to the unknown string; no-background entries show their
				// own label instead.
				name = TextUtils.isEmpty(name) ? mActivity.getString(R.string.unknown) : name;
				boolean noImg = backgroundBean.getFullSrcPath().endsWith("@null");
				if (noImg) {
					bgItem.mName.setText(R.string.no_background);
					bgItem.mPreview.setImageResource(R.drawable.mgw_transparency_bg);
				} else {
					bgItem.mName.setText(name);
					bgItem.mPreview.setImageBitmap(backgroundBean.getImageResBitmap(mBitmapLoader));
				}
				// Frames the selected entry and resets recycled cells to the normal frame.
				if (backgroundBean.equals(mCurrentImageRes)) {
					bgItem.mPreview.setBackgroundResource(R.drawable.diy_theme_item_bg_select);
				} else {
					bgItem.mPreview.setBackgroundResource(R.drawable.diy_theme_item_bg_normal);
				}
			}
			return convertView;
		}
		
		public void setIsDownloadingThemeRes (boolean isDowbloading) {
			mIsDownloadingThemeRes = isDowbloading;
		}
	}
	
	/**
	 * Scrolls so a tapped, partly clipped cell is fully visible. A cell past the right edge is
	 * aligned to the right, and a cell with a negative left is aligned to the left. For example,
	 * in a list 500 wide, a 100-wide cell whose right is 540 gets offset 400, so it ends at 500.
	 */
	private void fixSelectItemPosition(View view, int position) {
		int right = view.getRight() - mHlistView.getWidth();
		if (right > 0) {
			int offset = mHlistView.getWidth() - view.getWidth();
			mHlistView.setSelectionFromOffset(position, offset);
		}
		int left = view.getLeft();
		if (left < 0) {
			mHlistView.setSelection(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Null for the loading cell, so taps on it do nothing.
		ImageRes imageRes = (ImageRes) mItemsAdapter.getItem(position);
		if (imageRes != null) {
			mImageAtom.setmOriginalPath(imageRes.getFullSrcPath());
			mImageAtom.setmOriginalResType(imageRes.getmResType());
			// Sends the atom with edit code 1; transparency edits use code 8.
			mIDiyEditor.onEdit(1, mImageAtom);
			mCurrentImageRes = imageRes;
			// Redraws so the selected frame moves to the tapped entry.
			mItemsAdapter.notifyDataSetChanged();
			fixSelectItemPosition(view, position);
		}
	}

	@Override
	public void onClick(View v) {
		// Both the shopping area and the shop icon post a message to the activity's address asking
		// for the theme store.
		if (v.equals(mShopping) || v.equals(mShopIcon)) {
			PMessage pMessage = new PMessage(MsgConstants.ADDRESS_DIY_ACT);
			pMessage.mWhat = MsgConstants.WHAT_GO_TO_THEME_STORE;
			mPMessager.sendMsg(pMessage);
		}
	}

}
