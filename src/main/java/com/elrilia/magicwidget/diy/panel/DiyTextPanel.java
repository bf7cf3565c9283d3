/*
 * Edits the alpha, color and shadow of one TextAtom through a TextSettingPanel and reports each
 * change to the editor. Two atoms are kept. Slider callbacks change only the working clone and
 * send it for preview. Confirm writes the values into the committed atom, re-clones it and sends
 * it under all three codes. Cancel resends the committed atom under the same codes. The settings
 * panel stays invisible until initAttri supplies an atom.
 */
package com.elrilia.magicwidget.diy.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.utils.PostOffice;
import com.elrilia.magicwidget.diy.FunctionAdapter;
import com.elrilia.magicwidget.diy.MsgConstants;
import com.elrilia.magicwidget.diy.attr.OnTextSettingListener;
import com.elrilia.magicwidget.diy.attr.TextAttributeBean;
import com.elrilia.magicwidget.diy.attr.TextSettingPanel;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;

public class DiyTextPanel extends DiyPanel implements OnTextSettingListener {
	private LayoutInflater mInflater;
	private TextSettingPanel mMoreAttributesPanel;
	private TextAtom mTextAtom;
	private TextAtom mTemproTextAtom;

	/**
	 * Listens at the other-text-panel address; only the color-picker invalidate request is acted
	 * on, and every other message is ignored.
	 */
	private PostOffice.PMessager mPmessager = new PostOffice.PMessager(MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL) {
		@Override
		public void onReceive(PostOffice.PMessage msg) {
			switch (msg.mWhat) {
				case MsgConstants.WHAT_INVALIDATE_COLOR_PICKER : {
					mMoreAttributesPanel.invalidateColorPicker();
					break;
				}
				default :
					break;
			}
		}
	};

	@Override
	public void notifyDataChange(WidgetResViewBean widgetResViewBean) {

	}

	public void initAttri(TextAtom textAtom) {
		mTextAtom = textAtom;
		// The clone keeps live previews off the committed atom until the user confirms.
		mTemproTextAtom = (TextAtom) mTextAtom.clone();
		initMoreAttributesPanel();
	}

	private void initMoreAttributesPanel() {
		mMoreAttributesPanel.getRootView().setVisibility(View.VISIBLE);
		mMoreAttributesPanel.setOnTextSettingListener(this);
		TextAttributeBean attrBean = new TextAttributeBean();
		// Alpha is held as a 0 to 1 float but shown as a whole percent; the cast truncates, so
		// 0.756 becomes 75.
		attrBean.mAlpha = (int) (mTextAtom.getmAlpha() * 100);
		attrBean.mIsShadow = mTextAtom.ismIsShadow();
		attrBean.mColor = mTextAtom.getmColor();
		mMoreAttributesPanel.intAttribute(attrBean);
	}

	@Override
	public void onConfirmSetting(TextAttributeBean attr) {
		// Converts back from percent to float, so 40 becomes 0.4f.
		mTextAtom.setmAlpha(attr.mAlpha / 100f);
		mTextAtom.setmColor(attr.mColor);
		mTextAtom.setmIsShadow(attr.mIsShadow);
		// Re-cloning makes later previews start from the newly confirmed values rather than the
		// old ones.
		mTemproTextAtom = (TextAtom) mTextAtom.clone();
		// Codes 19, 20 and 21 are the ones used by the alpha, color and shadow preview callbacks,
		// so each preview is replaced by the confirmed value.
		mIDiyEditor.onEdit(19, mTextAtom);
		mIDiyEditor.onEdit(20, mTextAtom);
		mIDiyEditor.onEdit(21, mTextAtom);

	}

	@Override
	public void onCancelSetting() {
		// Restores the display by resending the unchanged committed atom under each of the three
		// preview codes.
		mIDiyEditor.onEdit(19, mTextAtom);
		mIDiyEditor.onEdit(20, mTextAtom);
		mIDiyEditor.onEdit(21, mTextAtom);

	}

	@Override
	public void onSettingAlpha(TextAttributeBean attr) {
		mTemproTextAtom.setmAlpha(attr.mAlpha / 100f);
		mIDiyEditor.onEdit(19, mTemproTextAtom);
	}

	@Override
	public void onSettingColor(TextAttributeBean attr) {
		mTemproTextAtom.setmColor(attr.mColor);
		mIDiyEditor.onEdit(20, mTemproTextAtom);

	}

	@Override
	public void onSettingShadow(TextAttributeBean attr) {
		mTemproTextAtom.setmIsShadow(attr.mIsShadow);
		mIDiyEditor.onEdit(21, mTemproTextAtom);

	}

	public DiyTextPanel(Activity act, IDiyEditor editor, FunctionAdapter functionAdapter) {
		super(act, editor, functionAdapter);
		PostOffice postOffice = mFunctionAdapter.getPostOffice();
		postOffice.register(mPmessager);
		mTextAtom = new TextAtom();
		mTemproTextAtom = (TextAtom) mTextAtom.clone();
		mInflater = mActivity.getLayoutInflater();
		mRootView = mInflater.inflate(R.layout.diy_panel_text, null);
		mMoreAttributesPanel = new TextSettingPanel(mRootView, mActivity);
		mMoreAttributesPanel.getRootView().setVisibility(View.INVISIBLE);
	}

}
