/*
 * Builds the panel for the city, local-time, 12/24-hour and date-format settings, and reports each
 * change to the editor through onSetting: code 1 for date format, 2 for hour format, 3 for local
 * time. The constructor inflates the layout, finds the views, wires listeners and applies
 * defaults, but keeps the panel invisible until initAttri supplies the theme's SettingBean.
 * Date-format choices are previewed on a cloned bean (mTempSettingBean) and written to
 * mSettingBean only on confirm. Adding a city is not handled here; it is posted as a message to
 * the activity's address.
 */
package com.elrilia.magicwidget.diy.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.utils.PostOffice;
import com.elrilia.magicwidget.diy.FunctionAdapter;
import com.elrilia.magicwidget.diy.MsgConstants;
import com.elrilia.magicwidget.diy.attr.DateFormatAttributeBean;
import com.elrilia.magicwidget.diy.attr.DateFormatSettingPanel;
import com.elrilia.magicwidget.diy.attr.OnDateFormatSettingListener;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;
import com.elrilia.magicwidget.util.TimeManager;

/**
 * 负责编辑：城市搜索、本地时间、时间格式、日期格式
 */
public class DiyOtherSettingPanel extends DiyPanel implements View.OnClickListener, OnDateFormatSettingListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Registered with the adapter's post office under this panel's address. Incoming messages are
	 * ignored, so it is used only to send the add-city request.
	 */
	private PostOffice.PMessager mPMessager = new PostOffice.PMessager(MsgConstants.ADDRESS_DIY_OTHER_SETTING_PANEL) {

		@Override
		public void onReceive(PostOffice.PMessage msg) {

		}

	};

	private LayoutInflater mInflater;
	private View mCityEditorLayout;
	private TextView mCityEditor;

	private View mUseLocalLayout;
	private TextView mUseLocal;
	private CheckBox mUseLocalTimeCheckBox;

	private View mTimeFormatLayout;
	private TextView mTimeFormat;
	private ViewGroup mTimeFormatGroup;
	private TextView mTime12hRadio;
	private TextView mTime24hRadio;

	private View mDateFormatLayout;
	private TextView mDateFormat;
	private TextView mDateFormatTextView;
	private DateFormatSettingPanel mDateFormatSettingPanel;
	private TimeManager mTimeManager;
	private DateFormatAttributeBean mDateFormatBean;
	private SettingBean mSettingBean;
	/**
	 * Clone of mSettingBean that receives date-format previews, so the committed bean stays
	 * unchanged until confirm; initAttri clones it again.
	 */
	private SettingBean mTempSettingBean;

	/**
	 * The super call must run first because it sets mActivity, mFunctionAdapter and mIDiyEditor,
	 * which are used below. The init methods must run before the listeners are attached, since
	 * they fill the view fields those calls dereference.
	 */
	public DiyOtherSettingPanel(Activity act, IDiyEditor editor, FunctionAdapter functionAdpter) {
		super(act, editor, functionAdpter);
		mFunctionAdapter.getPostOffice().register(mPMessager);

		mInflater = mActivity.getLayoutInflater();
		// Inflated with no parent; DiyPanelGroup adds this root to its container.
		mRootView = mInflater.inflate(R.layout.diy_panel_other, null);

		initCityEditor();
		initTruePositionSetting();
		initTimeSetting();
		initDateSetting();

		// Stays hidden until initAttri has loaded real settings; initAttri makes it visible.
		mRootView.setVisibility(View.INVISIBLE);

		mCityEditorLayout.setOnClickListener(this);
		mUseLocalLayout.setOnClickListener(this);
		mTimeFormatLayout.setOnClickListener(this);
		mDateFormatLayout.setOnClickListener(this);
		mDateFormatTextView.setOnClickListener(this);
		mUseLocalTimeCheckBox.setOnCheckedChangeListener(this);
		mTime12hRadio.setOnClickListener(this);
		mTime24hRadio.setOnClickListener(this);

		// Until initAttri runs, the date label shows the current moment formatted with the bean's
		// default style.
		mTimeManager = new TimeManager();
		mTimeManager.getTime().setToNow();
		mDateFormatBean = new DateFormatAttributeBean();
		mDateFormatBean.mDateString = mTimeManager.formatDate(mDateFormatBean.mFormatStyle);
		mDateFormatTextView.setText(mDateFormatBean.mDateString);

		// Placeholder bean so handlers work before initAttri replaces it.
		mSettingBean = new SettingBean();
		mTempSettingBean = (SettingBean) mSettingBean.clone();

		// 此类型的插件不可编辑时间与日期相关设置
		if (mFunctionAdapter.getEditWidgetType() == 3) {
			mDateFormatLayout.setEnabled(false);
			mDateFormatTextView.setEnabled(false);
			mDateFormat.setEnabled(false);
			mUseLocalLayout.setEnabled(false);
			mUseLocal.setEnabled(false);
			mUseLocalTimeCheckBox.setEnabled(false);
			mTimeFormatLayout.setEnabled(false);
			mTimeFormat.setEnabled(false);
			mTimeFormatGroup.setEnabled(false);
			mTime12hRadio.setEnabled(false);
			mTime24hRadio.setEnabled(false);
		}
	}

	/**
	 * Keeps the caller's bean by reference, so later setters here change that same object; the
	 * clone is the baseline for previews. setChecked fires onCheckedChanged only when the state
	 * actually changes, and in that case code 3 is sent to the editor during initialisation.
	 */
	public void initAttri(SettingBean setting) {
		mSettingBean = setting;
		mTempSettingBean = (SettingBean) mSettingBean.clone();

		// 初始化使用本地时间的开关
		mUseLocalTimeCheckBox.setChecked(mSettingBean.ismIsLocalTime());
		if (mSettingBean.ismIs24Hour()) {
			setTextViewRadioCheck(mTime24hRadio, true);
			setTextViewRadioCheck(mTime12hRadio, false);
		} else {
			setTextViewRadioCheck(mTime24hRadio, false);
			setTextViewRadioCheck(mTime12hRadio, true);
		}

		// 初始化日期设置部分
		mDateFormatBean.mFormatStyle = mSettingBean.getmDateFormat();
		// The time is refreshed before formatting so the label shows today's date in the theme's
		// style.
		mTimeManager.getTime().setToNow();
		mDateFormatBean.mDateString = mTimeManager.formatDate(mSettingBean.getmDateFormat());
		mDateFormatTextView.setText(mDateFormatBean.mDateString);
		// The sub-panel starts from the same bean, so its choices begin at the theme's format.
		mDateFormatSettingPanel.initAttr(mDateFormatBean);

		mRootView.setVisibility(View.VISIBLE);
	}

	private void initCityEditor() {
		mCityEditorLayout = mRootView.findViewById(R.id.city_editor_layout);
		mCityEditor = (TextView) mRootView.findViewById(R.id.city_editor);
	}

	private void initTruePositionSetting() {
		mUseLocalLayout = mRootView.findViewById(R.id.local_time_layout);
		mUseLocal = (TextView) mRootView.findViewById(R.id.local_time);
		mUseLocalTimeCheckBox = (CheckBox) mRootView.findViewById(R.id.local_time_checkbox);
	}

	private void initTimeSetting() {
		mTimeFormatLayout = mRootView.findViewById(R.id.time_format_layout);
		mTimeFormat = (TextView) mRootView.findViewById(R.id.time_format);
		mTimeFormatGroup = (ViewGroup) mRootView.findViewById(R.id.time_format_group);
		mTime12hRadio = (TextView) mRootView.findViewById(R.id.radio_time12);
		mTime24hRadio = (TextView) mRootView.findViewById(R.id.radio_time24);
	}

	private void initDateSetting() {
		mDateFormatLayout = mRootView.findViewById(R.id.date_format_layout);
		mDateFormat = (TextView) mRootView.findViewById(R.id.date_format_lable);
		mDateFormatTextView = (TextView) mRootView.findViewById(R.id.date_format_text);
		// The sub-panel reports through onFormatSetting, onConfirmSetting and onCancelSetting on
		// this object, registered on the next line.
		mDateFormatSettingPanel = new DateFormatSettingPanel(mRootView.findViewById(R.id.date_format_setting_panel),
				mRootView);
		mDateFormatSettingPanel.showOnDateFormatSettingListener(this);

	}

	@Override
	public void notifyDataChange(WidgetResViewBean bean) {

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity. Clicking the date row toggles the sub-panel and flips the
		// arrow drawable; before it is shown, its date and list are refreshed so the previews
		// match the current time.
		if (v.equals(mCityEditorLayout)) {
			gotoAddCity();
		} else if (v.equals(mUseLocalLayout)) {
			mUseLocalTimeCheckBox.toggle();
		} else if (v.equals(mDateFormatLayout) || v.equals(mDateFormatTextView)) {
			if (mDateFormatSettingPanel.ismIsShow()) {
				mDateFormatTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mgw_arrow_down_selector, 0);
				mDateFormatSettingPanel.close();
			} else {
				mDateFormatTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mgw_arrow_up_selector, 0);
				mDateFormatSettingPanel.updateDate();
				mDateFormatSettingPanel.notifyDataChange();
				mDateFormatSettingPanel.show();
			}
		} else if (v.equals(mTime24hRadio)) {
			setTimeFormat(true);
		} else if (v.equals(mTime12hRadio)) {
			setTimeFormat(false);
		} else if (v.equals(mTimeFormatLayout)) {
			// Clicking the row flips the current mode: if mIs24Hour is true, the result is
			// setTimeFormat(false).
			setTimeFormat(!mSettingBean.ismIs24Hour());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reached from a direct tap, from the row click via toggle(), and from initAttri; each
		// path writes to the committed bean and sends code 3.
		if (buttonView.equals(mUseLocalTimeCheckBox)) {
			mSettingBean.setmIsLocalTime(isChecked);
			mIDiyEditor.onSetting(3, mSettingBean);
		}
	}

	@Override
	public void onFormatSetting(DateFormatAttributeBean attr) {
		mDateFormatTextView.setText(attr.mDateString);
		mTempSettingBean.setmDateFormat(attr.mFormatStyle);
		mIDiyEditor.onSetting(1, mTempSettingBean);
	}

	@Override
	public void onConfirmSetting(DateFormatAttributeBean attr) {
		// The sub-panel's bean becomes this panel's date bean, so cancel later reformats with the
		// confirmed style.
		mDateFormatBean = attr;
		mDateFormatTextView.setText(mDateFormatBean.mDateString);
		mSettingBean.setmDateFormat(attr.mFormatStyle);
		mIDiyEditor.onSetting(1, mSettingBean);
	}

	@Override
	public void onCancelSetting() {
		mTimeManager.getTime().setToNow();
		mDateFormatBean.mDateString = mTimeManager.formatDate(mDateFormatBean.mFormatStyle);
		mDateFormatTextView.setText(mDateFormatBean.mDateString);
		mIDiyEditor.onSetting(1, mSettingBean);
	}

	/**
	 * Only the request is sent here; the city editing happens in whatever handles ADDRESS_DIY_ACT.
	 */
	private void gotoAddCity() {
		PostOffice.PMessage msg = new PostOffice.PMessage(MsgConstants.ADDRESS_DIY_ACT);
		msg.mWhat = MsgConstants.WHAT_ADD_CITY;
		mPMessager.sendMsg(msg);
	}

	/**
	 * The radios are plain TextViews; the checked look is just a left compound drawable, swapped
	 * here.
	 */
	private void setTextViewRadioCheck(TextView textView, boolean isCheck) {
		if (isCheck) {
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mgw_radio_check, 0, 0, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mgw_radio_uncheck, 0, 0, 0);
		}

	}

	/**
	 * The two radios are always set opposite to each other, and the committed bean is sent with
	 * code 2.
	 */
	private void setTimeFormat(boolean is24) {
		if (is24) {
			setTextViewRadioCheck(mTime24hRadio, true);
			setTextViewRadioCheck(mTime12hRadio, false);
			mSettingBean.setmIs24Hour(true);
			mIDiyEditor.onSetting(2, mSettingBean);
		} else {
			setTextViewRadioCheck(mTime24hRadio, false);
			setTextViewRadioCheck(mTime12hRadio, true);
			mSettingBean.setmIs24Hour(false);
			mIDiyEditor.onSetting(2, mSettingBean);
		}
	}
}
