/*
 * Collects a feedback report, made of a problem type picked from a drop-down list plus free text,
 * and hands it to an email app through a chooser. onCreate wires clicks to onClick and builds a
 * PopupWindow holding a ListView fed by TypeListAdapter over mTypes. Picking a row fills mProblem
 * through onItemClick. sendEmail checks both fields and the network before launching the chooser,
 * and mClickSend blocks repeat sends until onActivityResult clears it.
 */
package com.elrilia.magicwidget.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.statistics.StatisticsUtil;
import com.elrilia.magicwidget.util.Machine;

/**
 * <br>类描述:意见反馈
 * <br>功能详细描述:
 */
public class MagicWidgetFeedbackActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Set true once the chooser has launched and reset in onActivityResult, so further taps on
	 * Send do nothing while the chooser is pending.
	 */
	private boolean mClickSend = false;
	
	private ImageView mBack;
	private ScrollView mMainScrollView;
	private TextView mProblem;
	private EditText mContent;
	private Button mSend;
	
	private String[] mTypes;
	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow = null;
	private ListView mTypeList = null;
	@SuppressWarnings("unused")
	private ImageView mChooseType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_setting);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mMainScrollView = (ScrollView) findViewById(R.id.main_scroll_view);
		
		mProblem = (TextView) findViewById(R.id.problem);
		mProblem.setOnClickListener(this);
		
		mContent = (EditText) findViewById(R.id.content);
		// On a drag inside the text box, the enclosing ScrollView is told not to intercept, so the
		// box can scroll its own text. Returning false keeps the normal EditText touch handling.
		mContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (v.equals(mContent) && event.getAction() == MotionEvent.ACTION_MOVE) {
					mMainScrollView.requestDisallowInterceptTouchEvent(true);
				}
				
				return false;
			}
		});
		
		mSend = (Button) findViewById(R.id.send);
		mSend.setOnClickListener(this);
		
		mLayoutInflater = getLayoutInflater();
		// Inflated without a parent because it becomes the PopupWindow's content rather than part
		// of the activity layout.
		View view = mLayoutInflater.inflate(R.layout.feedback_type_choose, null);
		mTypeList = (ListView) view.findViewById(R.id.feedback_types_list);
		
		mTypes = getProblemText();
		TypeListAdapter adapter = new TypeListAdapter();
		mTypeList.setAdapter(adapter);
		mTypeList.setOnItemClickListener(this);
		float height = getResources().getDimension(R.dimen.setting_row_height);
		// The popup height is the row count times the row height, so all types show without
		// scrolling; for example, three types with 48dp rows give 144dp.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) (mTypes.length * height));
		mPopupWindow.setOutsideTouchable(true);
		// The background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it, and focusable lets the popup take key presses.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			        
			
			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBack)) {
			finish();
		} else if (v.equals(mSend)) {
			if (!mClickSend) {
				sendEmail();			
			}

		} else if (v.equals(mProblem)) {
			showTypes();
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mTypes directly because the adapter's rows map one-to-one onto that
		// array.
		mProblem.setText(mTypes[position]);
		mPopupWindow.dismiss();
		
	}

	private void sendEmail() {
		// The checks run in order: problem type, then content, then network. The first one that
		// fails shows its toast and nothing is sent.
		if ("".equals(mProblem.getText().toString())) {
			Toast.makeText(getApplicationContext(), R.string.problem_null, Toast.LENGTH_SHORT).show();
		} else if ("".equals(mContent.getText().toString())) {
			Toast.makeText(getApplicationContext(), R.string.content_null, Toast.LENGTH_SHORT).show();
		} else if (!Machine.isNetworkOK(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			String[] emailReciver = { "support@mail.example" };
			String emailSubject = getString(R.string.feedback_email_title);
			
			// The body is built as "<type>: <content> \nVersion: <version>", for example "Bug:
			// crashes \nVersion: 1.2".
			String problem = mProblem.getText().toString() + ": ";
			String content = mContent.getText().toString() + " \n";
			String version = "Version: " + StatisticsUtil.getVersion(getApplicationContext());
			String emailBody = problem + content + version;
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
			try {
				startActivityForResult(Intent.createChooser(emailIntent,
						getString(R.string.choose_send_app)), 0);				
				// The flag is set only after the chooser starts. If no app can handle the intent,
				// the toast shows and Send stays usable.
				mClickSend = true;
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(), R.string.no_send_app, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String[] getProblemText() {
		// This order fixes the row order in the popup and therefore the positions used in
		// onItemClick.
		return new String[] { getString(R.string.bug), getString(R.string.suggestion),
			getString(R.string.question) };
	}
	private class TypeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return mTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when none is offered, and the text is
			// rebound every time.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.feedback_problem_item, null);
			}
			
			TextView problem = (TextView) convertView.findViewById(R.id.item_problem);
			String type = mTypes[position];
			problem.setText(type);
			return convertView;
		}
	}
	
	private void showTypes() {
		mPopupWindow.showAsDropDown(mProblem);
		// Hides the soft keyboard so it does not cover the drop-down.
		hideKeyboard();
	}
	
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the chooser re-enables Send, whatever the request or result code.
		mClickSend = false;
	}
}
