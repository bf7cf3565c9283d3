/*
 * Owns the SlidingMenu and decides which frame fills the content area, while the home navigation
 * frame stays fixed as the menu. Frames are built by id in createSlidingFrame, reused from a
 * SparseArray cache when caching is on, and swapped in by showFrame, which hides and detaches the
 * previous content frame and caches or destroys it. A stack records content frames reached through
 * startFrame so back can walk through them; opening the menu trims that stack to its top. Key
 * events reach the content frame first and fall back to the manager's back handling, and the menu
 * open and close callbacks swap the title bar and update the content frame's sliding state.
 */
package com.elrilia.magicwidget.slidingFrame;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elrilia.magicwidget.appwidget.WidgetManagementFrame;
import com.elrilia.magicwidget.city.view.CityManagementFrame;
import com.elrilia.magicwidget.store.theme.ThemeStoreFrame;
import com.elrilia.magicwidget.weather.view.WeatherDetailFrame;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Stack;

/**
* <br> 功能简述: SlidingFrame管理类
* <br> 功能详细描述:
* <br> 注意:
*/
public class SlidingFrameManger implements SlidingMenu.OnClosedListener,SlidingMenu.OnOpenedListener {
	public static final int FRAME_ID_HOME_NAV = 1;
	public static final int FRAME_ID_WIDGET_MANAGEMENT = 2;
	public static final int FRAME_ID_THEME_STORE = 3;
	public static final int FRAME_ID_CITY_MANAGEMENT = 4;
	public static final int FRAME_ID_WEATHER_DETAIL = 5;
	protected Activity mAttachActivity;
	private IMsgPoster mIMsgPoster;
	private SlidingMenu mSlidingMenu;
	private ViewGroup mTitleContainer;
	private SparseArray<SlidingFrame> mSlidingFrames;
	private Stack<SlidingFrame> mFrameStack;
	private SlidingFrame mContentFrame;
	private boolean mIsCacheFrames = true;
	private SparseBooleanArray mChildKeyEventStates = new SparseBooleanArray();
	
	private HomeNavFrame mMenuFrame;
	
	/**
	 * <br>功能简述: 侧滑管理类构造方法
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param attachActivity 管理类所依附的activity对象
	 * @param msgPoster 消息接受对象，一般为管理类的上一级对象
	 * @param slidingMenu 侧滑菜单控件
	 * @param titleContainer 标题容器视图
	 */
	public SlidingFrameManger(Activity attachActivity, IMsgPoster msgPoster, SlidingMenu slidingMenu, ViewGroup titleContainer) {
		mAttachActivity = attachActivity;
		mIMsgPoster = msgPoster;
		mSlidingMenu = slidingMenu;
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Menu leaves a quarter of the screen width showing; on a 1080-pixel-wide screen the
		// offset is 270 pixels.
		mSlidingMenu.setBehindOffset((int)(mAttachActivity.getResources().getDisplayMetrics().widthPixels * 0.25f));
		mSlidingMenu.setOnClosedListener(this);
		mSlidingMenu.setOnOpenedListener(this);
		
		mTitleContainer = titleContainer;
		
		mSlidingFrames = new SparseArray<SlidingFrame>();
		mFrameStack = new Stack<SlidingFrame>();
		
		// The menu frame is built directly rather than through getSlidingFrame, so it never enters
		// the cache; the menu opens with no content frame yet, so mContentFrame stays null until
		// the first showFrame.
		mMenuFrame = (HomeNavFrame)createSlidingFrame(FRAME_ID_HOME_NAV);
		mSlidingMenu.setMenu(mMenuFrame.getRootView());
		setTitleView(mMenuFrame.getTitleView());
		mSlidingMenu.showMenu();
	}
	
	public boolean isIsCacheFrames() {
		return mIsCacheFrames;
	}

	/**
	 * <br>功能简述:设置是否缓存侧滑frame
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param isCacheFrames 是否需要缓存
	 */
	public void setIsCacheFrames(boolean isCacheFrames) {
		mIsCacheFrames = isCacheFrames;
		// Turning caching off destroys cached frames at once; turning it back on does not refill
		// the cache.
		if (!mIsCacheFrames) {
			destorySlidingFrames();
		}
	}

	private void destorySlidingFrames() {
		int size = mSlidingFrames.size();
		for (int i = 0; i < size; i++) {
			SlidingFrame frame = mSlidingFrames.valueAt(i);
			// The current content frame and the menu frame are skipped so they stay live, then the
			// whole array is cleared so later lookups build new instances.
			if (!frame.equals(mContentFrame) && !frame.equals(mMenuFrame)) {
				destroySlidingFrame(frame);
			}
		}
		mSlidingFrames.clear();
	}
	
	/**
	 * <br>功能简述: 彻底销毁侧滑frame
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param frame
	 */
	private void destroySlidingFrame(SlidingFrame frame) {
		frame.onDestroy();
	}
	
	private SlidingFrame getSlidingFrame(int frameId) {
		SlidingFrame slidingFrame = null;
		// With caching off every call builds a new instance; on a cache hit the frame is returned
		// and also stays in the array.
		if (mIsCacheFrames) {
			slidingFrame = mSlidingFrames.get(frameId);
		}
		if (slidingFrame == null) {
			slidingFrame = createSlidingFrame(frameId);
		}
		return slidingFrame;
	}
	
	private void dealIdleSlidingFrame(SlidingFrame slidingFrame) {
		if (slidingFrame == null) {
			return;
		}
		// Both branches call onHide before onRemove; only the uncached branch goes on to
		// onDestroy.
		if (mIsCacheFrames) {
			mSlidingFrames.append(slidingFrame.getFrameId(), slidingFrame);
			slidingFrame.onHide();
			slidingFrame.onRemove();
		} else {
			
			slidingFrame.onHide();
			slidingFrame.onRemove();
			slidingFrame.onDestroy();
		}
	}
	
	private SlidingFrame createSlidingFrame(int frameId) {
		SlidingFrame slidingFrame;
		// Unknown ids throw IllegalArgumentException; every new frame gets the manager's
		// mIMsgPoster, so frame messages go to that poster, not to this manager.
		switch (frameId) {
		case FRAME_ID_HOME_NAV: slidingFrame = new HomeNavFrame(frameId, mAttachActivity, mIMsgPoster); break;
		case FRAME_ID_WIDGET_MANAGEMENT: slidingFrame = new WidgetManagementFrame(frameId, mAttachActivity, mIMsgPoster); break;
		case FRAME_ID_THEME_STORE: slidingFrame = new ThemeStoreFrame(frameId, mAttachActivity, mIMsgPoster); break;
		case FRAME_ID_CITY_MANAGEMENT: slidingFrame = new CityManagementFrame(frameId, mAttachActivity, mIMsgPoster); break;
		case FRAME_ID_WEATHER_DETAIL: slidingFrame = new WeatherDetailFrame(frameId, mAttachActivity, mIMsgPoster); break;
		default: throw new IllegalArgumentException("frameId Undefined in " + getClass());
		}
		return slidingFrame;
	}
	
	private void setTitleView(View title) {
		// A null title keeps whatever title is already showing.
		if (title != null) {
			mTitleContainer.removeAllViews();
			mTitleContainer.addView(title);
		}
	}
	
	public View getTitleView() {
		return mTitleContainer;
	}
	
	/**
	 * <br>功能简述: 分发按键事件
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param keyCode
	 * @param event
	 */
	public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			if (null != mContentFrame) {
				isHandle = mContentFrame.onKeyDown(keyCode, event);
			}
			// The content frame's answer to the press is kept so the matching release knows
			// whether the frame owned this key.
			mChildKeyEventStates.append(KeyEvent.ACTION_DOWN, isHandle);
			if (!isHandle) {
				isHandle = onKeyDown(keyCode, event);
			}			
			break;
		case KeyEvent.ACTION_UP:
			// The manager's onKeyUp runs only when the content frame handled neither press nor
			// release. Example: a frame that returns false for both of KEYCODE_BACK lets back()
			// run; one that consumed the press blocks back() even if it ignores the release.
			boolean isHandleDown = mChildKeyEventStates.get(KeyEvent.ACTION_DOWN, false);		
			if (null != mContentFrame) {
				isHandle = mContentFrame.onKeyUp(keyCode, event);
			}
			if (!isHandleDown && !isHandle) {
				isHandle = onKeyUp(keyCode, event);
			}			
			// Cleared after each release so one key's state never carries into the next press.
			mChildKeyEventStates.clear();
			break;
		}
		return isHandle;
	}
	
	/**
	 * <br>功能简述: 按键抬起时分发，参照Activity.onKeyUp
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param keyCode
	 * @param event
	 * @return 是否已经处理了事件
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Only KEYCODE_BACK is handled; every other key returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isHandle = back();
			break;
		}
		return isHandle;
	}
	
	/**
	 * <br>功能简述: 按键下压时分发，参照Activity.onKeyDown
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param keyCode
	 * @param event
	 * @return 是否已经处理了事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Returns false for every key, so a press the content frame ignores stays unhandled.
		return isHandle;
	}
	
	/**
	 * <br>功能简述: 触屏事件分发，参照Activity.onTouchEvent(MotionEvent event)
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param event
	 * @return 是否已经处理了事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandle = false;
		if (mContentFrame != null) {
			isHandle = mContentFrame.onTouchEvent(event);
		}
		return isHandle;
	}
	
	/**
	 * <br>功能简述: 侧滑frame回退操作
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return
	 */
	public boolean back() {
		boolean isHandle = false;
		// Three cases: more than one stacked frame pops back to the previous one without
		// animation; a hidden menu is opened with animation; otherwise false is returned so the
		// activity handles back. Example: with stack [A, B], B is popped and A shown, leaving [A].
		if (mFrameStack.size() > 1) {
			//当前关心栈上除主屏frame外还有帧需要返回的情况，隐藏当前帧，回退到上一帧
			mFrameStack.pop();
			SlidingFrame peek = mFrameStack.peek();
			showFrame(peek.getFrameId(), false);
			isHandle = true;
		} else if (!mSlidingMenu.isMenuShowing()) {
			//当前只有主屏frame自身显示，弹出主屏左侧菜单
			mSlidingMenu.showMenu(true);
			isHandle = true;
		}
		return isHandle;
	}
	
	/**
	 * <br>功能简述:开始一个侧滑frame
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param frameId
	 */
	public void startFrame(int frameId) {
		// A different id pushes the new frame, and showFrame then replaces that top entry with the
		// same frame, so the net change is one push. The same id, or no content frame yet, goes
		// straight to showFrame with animation.
		if (mContentFrame != null && mContentFrame.getFrameId() != frameId) {
			SlidingFrame slidingFrame = getSlidingFrame(frameId);
			mFrameStack.push(slidingFrame);
			showFrame(slidingFrame, false);
		} else {
			//当前指定frame已在栈顶，帧栈不发生变化，显示frame即可
			showFrame(frameId, true);
		}
	}
	
	/**
	 * <br>功能简述: 显示指定侧滑frame
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param frameId
	 * @param anim 是否动画
	 */
	public void showFrame(int frameId, boolean anim) {
		SlidingFrame slidingFrame;
		// Reuses the live content instance when the id matches, so a disabled cache does not build
		// a second copy.
		if (mContentFrame != null && mContentFrame.getFrameId() == frameId) {
			slidingFrame = mContentFrame;
		} else {
			slidingFrame = getSlidingFrame(frameId);
		}
		showFrame(slidingFrame, anim);
	}
	
	/**
	 * <br>功能简述: 显示侧滑frame
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param slidingFrame 要显示的侧滑frame
	 * @param anim 是否动画
	 */
	public void showFrame(SlidingFrame slidingFrame, boolean anim) {
		if (slidingFrame != null) {
			// The old content is released before the new one takes its place, and the stack top is
			// replaced rather than pushed.
			if (slidingFrame != mContentFrame) {
				SlidingFrame idleFrame = mContentFrame;
				dealIdleSlidingFrame(idleFrame);
				mContentFrame = slidingFrame;
				if (!mFrameStack.isEmpty()) {
					mFrameStack.pop();
				}
				mFrameStack.push(mContentFrame);
				mSlidingMenu.setContent(mContentFrame.getRootView());
				mContentFrame.onAttach();
				mContentFrame.onShow();
			}
			
			// With animation, the title swap and onSlidingFinish are left to onClosed once the
			// menu finishes closing, and the frame is marked sliding until then; without animation
			// both happen here.
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent(anim);
				if(!anim) {
					setTitleView(mContentFrame.getTitleView());
					mContentFrame.onSlidingFinish(true);
				} else {
					mContentFrame.onStartSliding();
				}
			} else {
				setTitleView(mContentFrame.getTitleView());
				mContentFrame.onSlidingFinish(true);
			}
			// Keeps the menu's highlighted row matching the content frame.
			mMenuFrame.selectNavTitle(mContentFrame.getFrameId());
		}
	}
	
	/**
	 * <br>功能简述:销毁所有侧滑frame
	 * <br>功能详细描述:包括frame缓存
	 * <br>注意:
	 */
	public void destroy() {
		// Releases cached frames first, then the content frame, then the menu frame.
		destorySlidingFrames();
		if (mContentFrame != null) {
			mContentFrame.onDestroy();
		}
		mMenuFrame.onDestroy();
	}
	
	/**
	 * <br>功能简述: 侧滑弹出侧滑导航菜单
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	public void showNavMenu() {
		// Does nothing while the menu is already open, so the content frame is not marked sliding
		// again.
		if (!mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showMenu(true);
			if (mContentFrame != null) {
				mContentFrame.onStartSliding();
			}
		}
	}
	
	public void toggle() {
		// Marks the content as sliding whichever way the toggle goes; onOpened or onClosed ends
		// the sliding state.
		mSlidingMenu.toggle(true);
		if (mContentFrame != null) {
			mContentFrame.onStartSliding();
		}
	}
	
	public void onNewIntent(Intent intent) {
		mContentFrame.onNewIntent(intent);
	}
	
	@Override
	public void onClosed() {
		// Menu closed: the content frame's title bar returns and the frame is reported open.
		setTitleView(mContentFrame.getTitleView());
		mContentFrame.onSlidingFinish(true);
	}

	@Override
	public void onOpened() {
		// Menu opened: the menu's title bar is shown and the content frame is reported not open.
		setTitleView(mMenuFrame.getTitleView());
		if (mContentFrame != null) {
			mContentFrame.onSlidingFinish(false);
		}
		// Keeps only the top frame, so back after reopening the menu does not walk old history;
		// example: [A, B, C] becomes [C].
		if (mFrameStack.size() > 1) {
			SlidingFrame pop = mFrameStack.pop();
			mFrameStack.clear();
			mFrameStack.push(pop);
		}
	}
}
