/*
 * Builds the DIY editor panel that lists TypefaceRes entries in a horizontal list, lets the user
 * pick one, and sets its transparency. notifyDataChange takes the entry list, moves the image-type
 * entry that matches the current TypefaceAtom to the front, and feeds ItemsAdapter. onItemClick
 * copies the chosen entry's type, images and text into mTypefaceAtom and passes it to the editor.
 * Slider moves preview on a cloned atom, while confirm and cancel use mTypefaceAtom; the slider
 * listener is attached only in initAttri. A registered PMessager adds or removes a trailing
 * loading row and reveals the shop and attribute controls when all data is ready.
 */
package com.elrilia.magicwidget.diy.panel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.elrilia.magicwidget.diy.item.TempItem;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.model.TypefaceRes;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;
import com.elrilia.magicwidget.util.BitmapLoader;

import java.util.ArrayList;

import libs.org.lucasr.twowayview.TwoWayView;

public class DiyTempPanel extends DiyPanel implements OnClickListener,
		OnTransparencySettingListener, OnItemClickListener {
	private TypefaceRes mCurrentTypefaceRes;
	private ArrayList<TypefaceRes> mTypefaceReses;

	private ItemsAdapter mItemsAdapter;
	/**
	 * setIsDownloadingThemeRes here only stores the flag. This handler must therefore call
	 * notifyDataSetChanged itself before scrolling to the last position, which is the loading row.
	 */
	private PMessager mPMessager = new PMessager(MsgConstants.ADDRESS_DIY_TEMP_PANEL) {

		@Override
		public void onReceive(PMessage msg) {
			switch (msg.mWhat) {
			case MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE:
				// downloading state of theme resources changed
				if (mItemsAdapter != null) {
					boolean isDowbloading = (Boolean) msg.mExtra;
					mItemsAdapter.setIsDownloadingThemeRes(isDowbloading);
					mItemsAdapter.notifyDataSetChanged();
					if (isDowbloading) {
						mHlistView.setSelection(mItemsAdapter.getCount() -1);
					}
				}
				break;
			case MsgConstants.WHAT_ALL_DATA_READY:
				mShopping.setVisibility(View.VISIBLE);
				mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	private TypefaceAtom mTypefaceAtom = new TypefaceAtom();
	/**
	 * Working copy for live transparency previews, so mTypefaceAtom stays unchanged until the
	 * setting is confirmed.
	 */
	private TypefaceAtom mTemproTypefaceAtom = (TypefaceAtom) mTypefaceAtom.clone();

	/**
	 * Field initializers run after super(...) returns, so the DiyPanel constructor must already
	 * have set mFunctionAdapter and mActivity.
	 */
	private BitmapLoader mBitmapLoader = mFunctionAdapter.createBitmapLoader();
	private LayoutInflater mInflater = mActivity.getLayoutInflater();

	private View mShopping;
	private View mShopIcon;
	private TextView mNewThemeResFlag;
	private TwoWayView mHlistView;
	private TransparencySettingPanel mMoreAttributesPanel;

	public DiyTempPanel(Activity act, IDiyEditor editor,
			FunctionAdapter functionAdapter) {
		super(act, editor, functionAdapter);
		mRootView = mInflater.inflate(R.layout.diy_panel_temp, null);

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

		// Checking readiness here lets the controls appear when the activity is ready at
		// construction time, not only when the later message arrives.
		if (mFunctionAdapter.getDiyActivity().isAllDataReady()) {
			mShopping.setVisibility(View.VISIBLE);
			mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 功能简述:初始化默认的元素属性数据bean
	 * @param typefaceAtom
	 */
	public void initAttri(TypefaceAtom typefaceAtom) {
		mTypefaceAtom = typefaceAtom;
		// Both the atom and its clone are replaced, so previews start from the caller's values.
		mTemproTypefaceAtom = (TypefaceAtom) mTypefaceAtom.clone();
		initMoreAttributesPanel();
	}

	
	private void initMoreAttributesPanel() {
		mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
		mMoreAttributesPanel.setCoverVisible(false);
		mMoreAttributesPanel.setOnTransparencySettingListener(this);
        TransparencyAttributeBean attrBean = new TransparencyAttributeBean();
        // Fractional alpha is scaled to a truncated percent for the slider: 0.75 gives 75.
        attrBean.mAlpha = (int) (mTypefaceAtom.getmAlpha() * 100f);
        mMoreAttributesPanel.intAttribute(attrBean);
	}
	
	@Override
	public void notifyDataChange(WidgetResViewBean widgetResViewBean) {
		if (widgetResViewBean != null) {
			// The list is referenced, not copied, so the reordering below also changes
			// widgetResViewBean.mTemps.
			mTypefaceReses = widgetResViewBean.mTemps;
			TypefaceRes current = null;
			for (TypefaceRes bean : mTypefaceReses) {
				// only image based temps (type 0) can be matched by path
				if (bean.getmType() != ThemeResConfiguration.TYPE_IMAGE || mTypefaceAtom.getmType() != ThemeResConfiguration.TYPE_IMAGE) {
					continue;
				}
				// getmImagesRes is read only after both entries pass the image-type check above.
				String path = bean.getmImagesRes().getmResFolderPath();
				// With no image atoms, no entry can match and none becomes current.
				if (mTypefaceAtom.getmImagesAtom().getImageAtomList().size() <= 0) {
					continue;
				}
				ImageAtom imageAtom = mTypefaceAtom.getmImagesAtom().getImageAtomList().get(0);
				// An entry matches when the first image's original path starts with its folder
				// path and the resource types agree; for example, folder sun/ matches an image at
				// sun/a.png.
				if (imageAtom.getmOriginalPath().startsWith(path)
						&& bean.getmImagesRes().getmResType() == mTypefaceAtom.getmImagesAtom().getmOriginalResType() ) {
					current = bean;
					break;
				}
			}
			// Moving the match to index 0 shows it first, and mCurrentTypefaceRes lets getView
			// highlight it.
			if (current != null) {
				mTypefaceReses.remove(current);
				mTypefaceReses.add(0, current);
				mCurrentTypefaceRes = current;
			}
		}
		// The adapter is created lazily on the first call. A null bean only rebinds the existing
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
		if (v.equals(mShopping) || v.equals(mShopIcon)) {
			PMessage msg = new PMessage(MsgConstants.ADDRESS_DIY_ACT);
			msg.mWhat = MsgConstants.WHAT_GO_TO_THEME_STORE;
			mPMessager.sendMsg(msg);
		}
	}

	@Override
	public void onTransparencySetting(TransparencyAttributeBean attr) {
		// Only the clone changes while sliding: 30 becomes 0.3 alpha, sent with edit code 9.
		mTemproTypefaceAtom.setmAlpha(attr.mAlpha / 100f);
		mIDiyEditor.onEdit(9, mTemproTypefaceAtom);
	}
	
	@Override
	public void onConfirmSetting(TransparencyAttributeBean attr) {
		mTypefaceAtom.setmAlpha(attr.mAlpha / 100f);
		mIDiyEditor.onEdit(9, mTypefaceAtom);
	}
	
	@Override
	public void onCancelSetting() {
		// Resending the unchanged atom replaces any preview made from the clone.
		mIDiyEditor.onEdit(9, mTypefaceAtom);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns null for the loading row, so clicks on it are ignored.
		TypefaceRes typefaceRes = (TypefaceRes) mItemsAdapter.getItem(position);
		if (typefaceRes != null) {
			// Type, images atom and text atom are replaced together, and the existing alpha is
			// kept. The result is sent with edit code 2.
			TypefaceAtom typefaceAtom = typefaceRes.toTypefaceAtom();
			mTypefaceAtom.setmType(typefaceRes.getmType());
			mTypefaceAtom.setmImagesAtom(typefaceAtom.getmImagesAtom());
			mTypefaceAtom.setmTextAtom(typefaceAtom.getmTextAtom());
			mTypefaceAtom.setmAlpha(mTypefaceAtom.getmAlpha());
			mIDiyEditor.onEdit(2, mTypefaceAtom);
			mCurrentTypefaceRes = typefaceRes;
			mItemsAdapter.notifyDataSetChanged();
			fixSelectItemPosition(view, position);
		}
	}

	private void fixSelectItemPosition(View view, int position) {
		// Compares the item's edges with the list's own right and left edges. With the list at 0
		// to 720, an item 200 wide ending at 760 gives diff 40 and offset 520, which puts it flush
		// right.
		int diff = view.getRight() - mHlistView.getRight();
		if (diff > 0) {
			int offset = mHlistView.getWidth() - view.getWidth();
			mHlistView.setSelectionFromOffset(position, offset);
		}
		// An item whose left edge lies before the list's left edge is scrolled to the start.
		if (view.getLeft() - mHlistView.getLeft() < 0) {
			mHlistView.setSelection(position);
		}
	} 
	
	/**
	 * Shows mTypefaceReses plus one loading row while a download runs. For example, 2 entries give
	 * a count of 3, and position 2 is the loading row.
	 */
	private class ItemsAdapter extends BaseAdapter {
		private boolean mIsDownloadingThemeRes = false;
		
		@Override
		public int getCount() {
			int i = mTypefaceReses == null ? 0 : mTypefaceReses.size();
			return mIsDownloadingThemeRes ? i + 1 : i;
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list, including the loading row, yield null instead of
			// throwing.
			return (mTypefaceReses == null || mTypefaceReses.size() <= 0
					|| position < 0 || position >= mTypefaceReses.size()) ? null
					: mTypefaceReses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TempItem tempItem = null;
			if (convertView == null) {
				tempItem = new TempItem(mInflater);
				convertView = tempItem.getRootView();
				convertView.setTag(tempItem);
			} else {
				tempItem = (TempItem) convertView.getTag();
			}
			// The loading row is checked first because its position has no entry in
			// mTypefaceReses.
			if (mIsDownloadingThemeRes && position == (getCount() - 1)) {
				tempItem.setLoadingState(true);
			} else {
				tempItem.setLoadingState(false);
				
				TypefaceRes tempBean = mTypefaceReses.get(position);

				String name = tempBean.getName();
				// A null or empty name falls back to the unknown string.
				if (TextUtils.isEmpty(name)) {
					name = mActivity.getString(R.string.unknown);
				}
				tempItem.mName.setText(name);

				// Only image-type entries have a preview bitmap. Others get resource 0, which
				// clears any image left over from a recycled row.
				if (tempBean.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					Bitmap image = tempBean.getmImagesRes().getImage(
							mBitmapLoader, "preview.png");
					tempItem.mPreview.setImageBitmap(image);
				} else {
					tempItem.mPreview.setImageResource(0);
				}

				// equals(null) is false, so no row is highlighted until one is matched or clicked.
				if (tempBean.equals(mCurrentTypefaceRes)) {
					tempItem.mPreview
							.setBackgroundResource(R.drawable.diy_theme_item_bg_select);
				} else {
					tempItem.mPreview
							.setBackgroundResource(R.drawable.diy_theme_item_bg_normal);
				}
			}

			return convertView;
		}
		
		public void setIsDownloadingThemeRes(boolean isDowbloading) {
			// Stores the flag only; callers must notify the adapter so the count change is shown.
			mIsDownloadingThemeRes = isDowbloading;
		}
	}
}
