/*
 * Shows a four-entry menu in a Dialog pinned to the screen's top right, just below the anchor
 * view, and starts the settings, about, guide or feedback activity for the chosen entry.
 * HomeActivity toggles it on menu messages and routes its key events here; while the dialog is
 * open, MenuDialog forwards its own key events to the same onKeyDown and onKeyUp, so Menu and Back
 * act alike wherever focus is. mEatedKeyDown carries whether a Back press was consumed from key
 * down to key up.
 */
package com.elrilia.magicwidget.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.about.MagicWidgetAboutActivity;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.feedback.MagicWidgetFeedbackActivity;
import com.elrilia.magicwidget.guide.MagicWidgetGuideActivity;
import com.elrilia.magicwidget.setting.view.SettingActivity;

public class PopupMenuView extends ViewHolder implements View.OnClickListener {

    protected Activity mAttachActivity;

    private MenuDialog mMenuDialog;

    private View mAnchor;

    private View mSetting;

    private View mGuide;

    private View mAbout;

    private View mFeedBack;

    public PopupMenuView(Activity activity, View anchor) {
        mAttachActivity = activity;
        mAnchor = anchor;

        // Assigns the inherited mRootView, which becomes the dialog's content below.
        mRootView = mAttachActivity.getLayoutInflater().inflate(R.layout.popup_window_menu, null);
        mSetting = mRootView.findViewById(R.id.setting);
        mSetting.setOnClickListener(this);

        mGuide = mRootView.findViewById(R.id.user_guide);
        mGuide.setOnClickListener(this);

        mAbout = mRootView.findViewById(R.id.about);
        mAbout.setOnClickListener(this);

        mFeedBack = mRootView.findViewById(R.id.feedback);
        mFeedBack.setOnClickListener(this);

        mMenuDialog = new MenuDialog(mAttachActivity);
        mMenuDialog.setContentView(mRootView);
    }

    @Override
    public void onClick(View v) {

        if (v.equals(mSetting)) {
            mAttachActivity.startActivity(new Intent(mAttachActivity.getApplicationContext(),
                    SettingActivity.class));
        } else if (v.equals(mAbout)) {
            mAttachActivity.startActivity(new Intent(mAttachActivity.getApplicationContext(),
                    MagicWidgetAboutActivity.class));
        } else if (v.equals(mGuide)) {
            mAttachActivity.startActivity(new Intent(mAttachActivity.getApplicationContext(),
                    MagicWidgetGuideActivity.class));
        } else if (v.equals(mFeedBack)) {
            mAttachActivity.startActivity(new Intent(mAttachActivity.getApplicationContext(),
                    MagicWidgetFeedbackActivity.class));
        }
        // Every click closes the menu, including one on a view that matched no entry.
        close();
    }

    public void toggleMenu() {
        if (isOpen()) {
            close();
        } else {
            show();
        }

    }

    /**
     * The anchor's height becomes the dialog's top offset; for example, a 48 px title container
     * puts the menu 48 px below the window top.
     */
    public void show() {
        if (!isOpen()) {
            mMenuDialog.showDialog(mAnchor.getHeight());
        }
    }

    public void close() {
        if (isOpen()) {
            mMenuDialog.dismiss();
        }
    }

    public boolean isOpen() {
        return mMenuDialog.isShowing();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Menu toggles on release and is always reported handled; Back is handled only when it
        // closes an open menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            handle = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOpen()) {
                close();
                handle = true;
            }
        }
        // 每次KEY_UP 事件后，清空该标志。
        mEatedKeyDown = false;
        return handle;
    }

    /**
     * 在按键按下的时候，如果handle表示已经处理过了，不希望在后续的处理中再对该事件做相关的逻辑。
     * */
    private boolean mEatedKeyDown = false;

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handle = false;

        // Menu down is consumed without acting, so only the release toggles; Back down is
        // consumed, and remembered in mEatedKeyDown, only if the menu is open at that moment.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            handle = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            mEatedKeyDown = isOpen();
            handle = mEatedKeyDown;
        }

        return handle;
    }

    public boolean isEatedKeyDown() {
        return mEatedKeyDown;
    }

    private class MenuDialog extends Dialog {

        private int mDialogWidth;

        public MenuDialog(Activity act) {
            super(act, R.style.popup_menu_dialog);
            // A touch outside dismisses the dialog directly, without passing through close().
            setCanceledOnTouchOutside(true);

            // The width resource is read as pixels and truncated to int.
            mDialogWidth = (int) mAttachActivity.getResources().getDimension(
                    R.dimen.popup_menu_width);
        }

        private void showDialog(int y) {
            Window dialogWindow = getWindow();

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // With RIGHT | TOP gravity, x = 0 keeps the menu flush with the right edge and y is
            // measured down from the top; the height wraps the menu's content.
            dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
            lp.x = 0;
            lp.y = y;
            lp.width = mDialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);

            show();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Key events reach the dialog while it has focus, so they go to the outer handlers
            // first and to the default Dialog handling only when unhandled.
            boolean isHandle = PopupMenuView.this.onKeyDown(keyCode, event);

            if (!isHandle) {
                isHandle = super.onKeyDown(keyCode, event);
            }
            return isHandle;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean isHandle = PopupMenuView.this.onKeyUp(keyCode, event);

            if (!isHandle) {
                isHandle = super.onKeyUp(keyCode, event);
            }
            return isHandle;
        }

    }
}
