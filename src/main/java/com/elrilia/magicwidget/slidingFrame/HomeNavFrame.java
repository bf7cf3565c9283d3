/*
 * Builds the left-hand navigation frame: a title bar plus four menu rows, each of which opens a
 * content frame. The constructor builds the item data and inflates one row per item straight into
 * a LinearLayout through the adapter's getView, without attaching the adapter to a list view.
 * Tapping a row moves the single selection to it, re-binds every row so only that row is
 * highlighted, and posts MSG_SHOW_FRAME with the row's frame id through sendMsg. The manager keeps
 * the highlight in step by calling selectNavTitle, and the title bar's two buttons route to
 * showMenu or toggleSliding.
 */
package com.elrilia.magicwidget.slidingFrame;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;

import java.util.ArrayList;

/**
* <br> 功能简述: 主屏导航侧滑frame
* <br> 功能详细描述:
* <br> 注意:
*/
public class HomeNavFrame extends SlidingFrame implements View.OnClickListener{
	private LinearLayout mNavList;
	private NavListAdapter mNavListAdapter;
	private TitleHolder mTitleHolder; 
	
	public HomeNavFrame(int frameId, Activity attachActivity, IMsgPoster msgPoster) {
		super(frameId, attachActivity, msgPoster);
		// Inflated without a parent; SlidingFrameManger hands this view to SlidingMenu.setMenu.
		mRootView = mAttachActivity.getLayoutInflater().inflate(R.layout.silding_frame_home_nav, null);
		mNavList = (LinearLayout) mRootView.findViewById(R.id.nav_list);
		mNavListAdapter = new NavListAdapter(createNavItems());
		// Must follow the adapter's creation, since the row count and row views come from it.
		fillLinearLayout();
		
		mTitleHolder = new TitleHolder();
		// Setting mTitleView is what lets the manager show this bar through getTitleView.
		mTitleView = mTitleHolder.getRootView();
		mTitleHolder.setupClickListener(this);
	} 
	
	/**
	 * List order is both display order and the position used by setSelect; only the first entry
	 * starts selected, so exactly one row is highlighted at start.
	 */
	private ArrayList<NavItem> createNavItems() {
		ArrayList<NavItem> navItems = new ArrayList<NavItem>();
		NavItem item = new NavItem();
		item.mIsSelect = true;
		item.mId = SlidingFrameManger.FRAME_ID_WIDGET_MANAGEMENT;
		item.mTitle = mAttachActivity.getString(R.string.home_nav_widget_manage);
		item.mIconResId = R.drawable.mgw_home_nav_item_widget_manage;
		navItems.add(item);
		
		item = new NavItem();
		item.mIsSelect = false;
		item.mId = SlidingFrameManger.FRAME_ID_THEME_STORE;
		item.mTitle = mAttachActivity.getString(R.string.home_nav_theme_store);
		item.mIconResId = R.drawable.mgw_home_nav_item_store;
		navItems.add(item);
		
		item = new NavItem();
		item.mIsSelect = false;
		item.mId = SlidingFrameManger.FRAME_ID_WEATHER_DETAIL;
		item.mTitle = mAttachActivity.getString(R.string.home_nav_weather_detail);
		item.mIconResId = R.drawable.mgw_home_nav_item_weather_detail;
		navItems.add(item);
		
		item = new NavItem();
		item.mIsSelect = false;
		item.mId = SlidingFrameManger.FRAME_ID_CITY_MANAGEMENT;
		item.mTitle = mAttachActivity.getString(R.string.home_nav_city_manage);
		item.mIconResId = R.drawable.mgw_home_nav_item_city_manage;
		navItems.add(item);
		return navItems;
	}
	
	private void fillLinearLayout() {
		int count = mNavListAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// A null convertView makes getView inflate a fresh row for each position, so child i
			// of mNavList always belongs to item i, which notifyNavDataChange depends on.
			View view = mNavListAdapter.getView(i, null, null);
			mNavList.addView(view);
		}
	}
	
	/**
	 * Re-binds each existing child in place by passing it as convertView; getView then reuses the
	 * tagged NavItemView instead of inflating, so colours update without adding views.
	 */
	private void notifyNavDataChange() {
		int childCount = mNavList.getChildCount();
		for (int i = 0; i < childCount; i++) {
			mNavListAdapter.getView(i, mNavList.getChildAt(i), mNavList);
		}
	}
	
	public void selectNavTitle(int frameId) {
		mNavListAdapter.setSelectByFrameId(frameId);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through both branches and are ignored.
		if (v.equals(mTitleHolder.mMenu)) {
			showMenu();
		} else if (v.equals(mTitleHolder.mNavIcon)) {
			toggleSliding();
		}
	}
	
	private class NavListAdapter extends BaseAdapter {
		private ArrayList<NavItem> mNavItems;
		
		public NavListAdapter(ArrayList<NavItem> navItems) {
			mNavItems = navItems;
		}
		
		@Override
		public int getCount() {
			return mNavItems == null ? 0 : mNavItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mNavItems == null ? null : mNavItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Stays -1 only when the item list is null.
			int id = -1;
			if (mNavItems != null) {
				NavItem navItem = mNavItems.get(position);
				id = navItem.mId;
			}
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NavItemView navItemView = null;
			if (convertView == null) {
				navItemView = new NavItemView();
				convertView = navItemView.getRootView();
				convertView.setTag(navItemView);
			} else {
				navItemView = (NavItemView) convertView.getTag();
			}
			
			final NavItem navItem = mNavItems.get(position);
			navItemView.setSelect(navItem.mIsSelect);
			navItemView.mTitle.setText(navItem.mTitle);
			navItemView.mTitle.setCompoundDrawablesWithIntrinsicBounds(navItem.mIconResId, 0, 0, 0);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Updates the highlight before the message goes out, so the row looks selected
					// even before the manager reacts.
					mNavListAdapter.setSelect(position);
					Msg msg = new Msg();
					msg.mWhat = Msg.MSG_SHOW_FRAME;
					msg.mExtra = navItem.mId;
					sendMsg(msg);
				}
			});
			return convertView;
		}
		
		public void setSelect(int position) {
			// Out-of-range positions, including -1 from setSelectByFrameId when no item matches,
			// return with the selection unchanged.
			if (mNavItems == null || position >= mNavItems.size() || position < 0) {
				return ;
			}
			
			// Clears only the first selected item, relying on at most one item being selected at
			// any time.
			for (NavItem item : mNavItems) {
				if (item.mIsSelect) {
					item.mIsSelect = false;
					break;
				}
			}
			mNavItems.get(position).mIsSelect = true;
			notifyNavDataChange();
		}
		
		/**
		 * Example: FRAME_ID_CITY_MANAGEMENT matches position 3 and selects it; FRAME_ID_HOME_NAV
		 * matches no item, so position stays -1 and nothing changes.
		 */
		public void setSelectByFrameId(int frameId) {
			if (mNavItems != null) {
				int position = -1;
				for (int i = 0; i < mNavItems.size(); i++) {
					if (mNavItems.get(i).mId == frameId) {
						position = i;
						break;
					}
				}
				setSelect(position);
			}
		}
	}

	private class NavItemView extends ViewHolder{
		TextView mTitle;
		
		public NavItemView() {
			mRootView = mAttachActivity.getLayoutInflater().inflate(R.layout.silding_frame_home_nav_item, null);
			mTitle = (TextView) mRootView.findViewById(R.id.title);
		}
		
		/**
		 * Both states use the same background drawable; alpha 0 hides it for unselected rows and
		 * alpha 255 shows it fully for the selected one.
		 */
		public void setSelect(boolean select) {
			
			mRootView.setSelected(select);
			mTitle.setSelected(select);
			if (select) {
				mRootView.setBackgroundResource(R.drawable.mgw_home_nav_title_select);
				mRootView.getBackground().setAlpha(255);
				mTitle.setTextColor(Color.WHITE);
			} else {
				mRootView.setBackgroundResource(R.drawable.mgw_home_nav_title_select);
				mRootView.getBackground().setAlpha(0);
				mTitle.setTextColor(0xffababab);
			}
		}
	}
	
	private class NavItem {
		int mId;
		boolean mIsSelect;
		String mTitle;
		int mIconResId;
	}
	
	/**
	 * setupClickListener must be called after construction, otherwise taps on the menu and nav
	 * icon never reach onClick.
	 */
	private class TitleHolder extends ViewHolder {
		View mMenu;
		View mNavIcon;

		TitleHolder() {
			mRootView = mAttachActivity.getLayoutInflater().inflate(R.layout.silding_frame_home_nav_title, null);
			mMenu = mRootView.findViewById(R.id.menu);
			mNavIcon = mRootView.findViewById(R.id.nav_icon);
		}

		void setupClickListener(View.OnClickListener l) {
			mMenu.setOnClickListener(l);
			mNavIcon.setOnClickListener(l);
		}

	}
}
