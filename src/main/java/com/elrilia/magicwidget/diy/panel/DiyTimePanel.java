/*
 * Lets the user pick a time typeface from a horizontal list of theme resources and set its
 * transparency, reporting each choice to the editor. notifyDataChange supplies the resource list,
 * moves the one matching the current image typeface to the front and builds or refreshes the
 * adapter. Clicking an item copies that resource into the committed atom and sends code 4.
 * Transparency previews alter a clone under code 17, confirm alters the committed atom and cancel
 * resends it. Post-office messages reveal the store entry and settings once all data is ready, and
 * add a trailing loading slot while a theme resource downloads.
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
import com.elrilia.magicwidget.diy.item.TimeItem;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.model.TypefaceRes;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;
import com.elrilia.magicwidget.util.BitmapLoader;

import java.util.ArrayList;

import libs.org.lucasr.twowayview.TwoWayView;

public class DiyTimePanel extends DiyPanel implements View.OnClickListener,
		OnTransparencySettingListener, AdapterView.OnItemClickListener {
	private TwoWayView mHlistView;
	private LayoutInflater mInflater;
	private BitmapLoader mBitmapLoader;
	private TransparencySettingPanel mMoreAttributesPanel;

	private ArrayList<TypefaceRes> mTypefaceReses;
	private TypefaceAtom mTypefaceAtom;
	private TypefaceAtom mTemproTypefaceAtom;
	private TypefaceRes mCurrentTypefaceRes;
	private ItemsAdapter mItemsAdapter;

	private View mShopping;
	private View mShopIcon;
	private TextView mNewThemeResFlag;

	private PostOffice.PMessager mPMessager = new PostOffice.PMessager(MsgConstants.ADDRESS_DIY_TIME_PANEL) {
		@Override
		public void onReceive(PostOffice.PMessage msg) {
			switch (msg.mWhat) {
				// Does the same reveal the constructor performs when data is already ready at
				// construction time.
				case MsgConstants.WHAT_ALL_DATA_READY : {
					mShopping.setVisibility(View.VISIBLE);
					mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
					break;
				}
				case MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE : {
					if (mItemsAdapter != null) {
						// mExtra carries a Boolean here; when it turns true the list jumps to the
						// last position, which is the loading slot that getCount adds.
						boolean isDowbloading = (Boolean) msg.mExtra;
						mItemsAdapter.setIsDownloadingThemeRes(isDowbloading);
						mItemsAdapter.notifyDataSetChanged();
						if (isDowbloading) {
							mHlistView.setSelection(mItemsAdapter.getCount() - 1);
						}
					}

					break;
				}
				default :
					break;
			}
		}
	};

	public void initAttri(TypefaceAtom typefaceAtom) {
		mTypefaceAtom = typefaceAtom;
		mTemproTypefaceAtom = (TypefaceAtom) mTypefaceAtom.clone();
		initMoreAttributesPanel();
	}

	private void initMoreAttributesPanel() {
		mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
		// The cover, shown since construction, is hidden once a real atom is supplied.
		mMoreAttributesPanel.setCoverVisible(false);
		mMoreAttributesPanel.setOnTransparencySettingListener(this);
		TransparencyAttributeBean attrBean = new TransparencyAttributeBean();
		// Converts the float alpha to a whole percent, so 0.6 becomes 60.
		attrBean.mAlpha = (int) (mTypefaceAtom.getmAlpha() * 100);
		mMoreAttributesPanel.intAttribute(attrBean);

	}

	public DiyTimePanel(Activity act, IDiyEditor editor, FunctionAdapter functionAdapter) {
		super(act, editor, functionAdapter);
		mTypefaceAtom = new TypefaceAtom();
		mTemproTypefaceAtom = (TypefaceAtom) mTypefaceAtom.clone();
		mBitmapLoader = mFunctionAdapter.createBitmapLoader();
		mInflater = mActivity.getLayoutInflater();
		mRootView = mInflater.inflate(R.layout.diy_panel_time, null);
		mShopping = mRootView.findViewById(R.id.shopping);
		mShopIcon = mRootView.findViewById(R.id.shop_icon);
		// The store entry and the settings panel start hidden; they appear either at the end of
		// this constructor or on WHAT_ALL_DATA_READY.
		mShopping.setVisibility(View.INVISIBLE);
		mNewThemeResFlag = (TextView) mRootView.findViewById(R.id.new_flag);
		mNewThemeResFlag.setVisibility(View.INVISIBLE);
		mHlistView = (TwoWayView) mRootView.findViewById(R.id.horizontalListView);
		mHlistView.setOnItemClickListener(this);
		mHlistView.setHorizontalScrollBarEnabled(false);
		mHlistView.setVerticalScrollBarEnabled(false);
		mMoreAttributesPanel = new TransparencySettingPanel(mRootView
				.findViewById(R.id.more_attributes));
		mMoreAttributesPanel.setCoverVisible(true);
		mMoreAttributesPanel.getRootView().setVisibility(View.INVISIBLE);
		PostOffice postOffice = mFunctionAdapter.getPostOffice();
		postOffice.register(mPMessager);
		mShopping.setOnClickListener(this);
		mShopIcon.setOnClickListener(this);
		mNewThemeResFlag.setOnClickListener(this);
		// If data was ready before this panel existed, both are revealed now instead of waiting
		// for the ready message.
		if (mFunctionAdapter.getDiyActivity().isAllDataReady()) {
			mShopping.setVisibility(View.VISIBLE);
			mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notifyDataChange(WidgetResViewBean widgetResViewBean) {

		if (widgetResViewBean != null) {
			// Keeps a reference, not a copy, so the reordering below also reorders the bean's own
			// list.
			mTypefaceReses = widgetResViewBean.mTimes;
			TypefaceRes targetTypeface = null;
			for (TypefaceRes bean : mTypefaceReses) {
				// A resource matches only when both it and the current atom are image typefaces,
				// the atom's first image path starts with the resource folder and the resource
				// types agree; otherwise mCurrentTypefaceRes keeps its previous value.
				if (bean.getmType() == ThemeResConfiguration.TYPE_IMAGE
						&& mTypefaceAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					String folderPath = bean.getmImagesRes().getmResFolderPath();
					if (mTypefaceAtom.getmImagesAtom().getImageAtomList().size() > 0) {
						ImageAtom imageAtom = mTypefaceAtom.getmImagesAtom().getImageAtomList()
								.get(0);
						if (imageAtom.getmOriginalPath().startsWith(folderPath)
								&& bean.getmImagesRes().getmResType() == mTypefaceAtom
										.getmImagesAtom().getmOriginalResType()) {
							targetTypeface = bean;
							break;
						}
					}
				}
			}
			if (targetTypeface != null) {
				// Moving the match to index 0 keeps the current choice at the head of the list, so
				// [A, B, C] with B matched becomes [B, A, C].
				mTypefaceReses.remove(targetTypeface);
				mTypefaceReses.add(0, targetTypeface);
				mCurrentTypefaceRes = targetTypeface;
			}
		}
		// The adapter is created on the first call and only refreshed after that; it reads
		// mTypefaceReses directly.
		if (mItemsAdapter == null) {
			mItemsAdapter = new ItemsAdapter();
			mHlistView.setAdapter(mItemsAdapter);
		}
		else {
			mItemsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Positions 0 to size-1 map to resources; while downloading, one extra position equal to size
	 * shows a loading cell.
	 */
	private class ItemsAdapter extends BaseAdapter {

		private boolean mIsDownloadingThemeRes = false;

		public int getCount() {
			int count = mTypefaceReses == null ? 0 : mTypefaceReses.size();
			// One extra slot for the loading indicator while resources download
			if (mIsDownloadingThemeRes) {
				++count;
			}

			return count;
		}

		public Object getItem(int position) {
			if (mTypefaceReses != null && mTypefaceReses.size() > 0 && position >= 0
					&& position < mTypefaceReses.size()) {
				TypefaceRes typefaceRes = mTypefaceReses.get(position);
				return typefaceRes;
			}

			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			TimeItem timeItem;
			if (convertView == null) {
				timeItem = new TimeItem(mInflater);
				convertView = timeItem.getRootView();
				convertView.setTag(timeItem);
			}
			else {
				timeItem = (TimeItem) convertView.getTag();
			}
			// With 3 resources and a download running, getCount is 4 and position 3 is the loading
			// cell, so get(3) is never reached.
			if (mIsDownloadingThemeRes && position == getCount() - 1) {
				timeItem.setLoadingState(true);
			}
			else {
				timeItem.setLoadingState(false);
				TypefaceRes timeBean = mTypefaceReses.get(position);
				String name = timeBean.getName();
				if (TextUtils.isEmpty(name)) {
					name = mActivity.getString(R.string.unknown);
				}
				timeItem.mName.setText(name);

				// Only image typefaces have a preview bitmap; other types clear the image with
				// resource 0.
				if (timeBean.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					Bitmap image = timeBean.getmImagesRes().getImage(mBitmapLoader,
							"preview.png");
					timeItem.mPreview.setImageBitmap(image);
				}
				else {
					timeItem.mPreview.setImageResource(0);
				}
				// Highlights the resource chosen by a click or by the match found in
				// notifyDataChange, compared with equals.
				if (timeBean.equals(mCurrentTypefaceRes)) {
					timeItem.mPreview.setBackgroundResource(R.drawable.diy_theme_item_bg_select);
				}
				else {
					timeItem.mPreview.setBackgroundResource(R.drawable.diy_theme_item_bg_normal);
				}
			}

			return convertView;
		}

		public void setIsDownloadingThemeRes(boolean isDowbloading) {
			mIsDownloadingThemeRes = isDowbloading;
		}
	}

	@Override
	public void onClick(View v) {
		// Either store view sends the store request to the activity address; any other clicked
		// view does nothing.
		if (v.equals(mShopping) || v.equals(mShopIcon)) {
			PostOffice.PMessage msg = new PostOffice.PMessage(MsgConstants.ADDRESS_DIY_ACT);
			msg.mWhat = MsgConstants.WHAT_GO_TO_THEME_STORE;
			mPMessager.sendMsg(msg);
		}
	}

	@Override
	public void onTransparencySetting(TransparencyAttributeBean attr) {
		// Preview only: the clone changes and the committed atom stays as it was until confirm; 25
		// becomes 0.25f.
		mTemproTypefaceAtom.setmAlpha(attr.mAlpha / 100f);
		mIDiyEditor.onEdit(17, mTemproTypefaceAtom);
	}

	@Override
	public void onConfirmSetting(TransparencyAttributeBean attr) {
		mTypefaceAtom.setmAlpha(attr.mAlpha / 100f);
		mIDiyEditor.onEdit(17, mTypefaceAtom);
	}

	@Override
	public void onCancelSetting() {
		// Resends the committed atom under code 17 to undo the preview.
		mIDiyEditor.onEdit(17, mTypefaceAtom);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TypefaceRes typefaceRes = (TypefaceRes) mItemsAdapter.getItem(position);
		if (typefaceRes != null) {

			// The resource's type, images and text are copied into the existing committed atom, so
			// its alpha carries over the switch.
			TypefaceAtom typefaceAtom = typefaceRes.toTypefaceAtom();
			mTypefaceAtom.setmType(typefaceRes.getmType());
			mTypefaceAtom.setmImagesAtom(typefaceAtom.getmImagesAtom());
			mTypefaceAtom.setmTextAtom(typefaceAtom.getmTextAtom());
			mTypefaceAtom.setmAlpha(mTypefaceAtom.getmAlpha());
			mIDiyEditor.onEdit(4, mTypefaceAtom);
			mCurrentTypefaceRes = typefaceRes;
			mItemsAdapter.notifyDataSetChanged();
			// The refresh comes first so the new highlight is drawn, then the tapped view is
			// scrolled fully into sight.
			fixSelectItemPosition(view, position);
		}
	}

	// Scrolls the list so that the clicked item is fully visible
	private void fixSelectItemPosition(View view, final int position) {

		// viewRight is how far the item overhangs the list's right edge. With list width 720 and
		// an item of width 200 ending at 800, it is 80, so the item is placed at offset 520 and
		// ends flush at 720.
		int viewRight = (view.getRight() - mHlistView.getWidth());
		if (viewRight > 0) {
			int offset = mHlistView.getWidth() - view.getWidth();
			mHlistView.setSelectionFromOffset(position, offset);
		}
		int itemLeft = view.getLeft();
		// An item clipped on the left is scrolled to the start of the list instead.
		if (itemLeft < 0) {
			mHlistView.setSelection(position);
		}
	}
}
