/*
 * Sends user feedback. Tapping submit reads the text and the type chosen in the radio group,
 * rejects empty text and shows a non-cancellable progress dialog. A worker thread then sends the
 * user id, type and URL-encoded content and stores the reply in result. The handler dismisses the
 * dialog and shows success and closes on "1", a save error on any other reply, or a network error
 * on failure.
 */
package com.cybetix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/*
 * 功能：意见反馈
 */
public class PersonalSuggestionActivity extends Activity {

	private ImageButton backbtn;//返回按钮

	private ImageButton savebtn;//提交按钮

	private RadioGroup group;//反馈类型

	private EditText contexttxt;//反馈内容

	/**
	 * type and content are set on the main thread before the worker starts, and the worker only
	 * reads them.
	 */
	private String type, content, result;

	private ProgressDialog dialog;

	private SharedPreferencesUtil preferencesUtil;//本地享元

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message follows a request started after the dialog was shown, so it is
			// dismissed before any case is handled.
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(PersonalSuggestionActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (result.equals("1")) {
					Toast.makeText(PersonalSuggestionActivity.this,
							"提交成功，谢谢您的反馈", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(PersonalSuggestionActivity.this,
							R.string.save_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_suggestion);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");
		backbtn = (ImageButton) findViewById(R.id.personal_suggestion_backbtn);
		savebtn = (ImageButton) findViewById(R.id.personal_suggestion_savebtn);
		group = (RadioGroup) findViewById(R.id.suggestion_radiogroup);
		contexttxt = (EditText) findViewById(R.id.suggestion_context);
		backbtn.setOnClickListener(new MyOnClickListener());
		savebtn.setOnClickListener(new MyOnClickListener());
	}

	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_suggestion_backbtn:
				finish();
				break;
			case R.id.personal_suggestion_savebtn:
				content = contexttxt.getText().toString().trim();
				// suggestion_2 maps to "2" and suggestion_3 to "3"; any other id, including -1
				// when nothing is checked, falls back to "1".
				switch (group.getCheckedRadioButtonId()) {
				case R.id.suggestion_2:
					type = "2";
					break;
				case R.id.suggestion_3:
					type = "3";
					break;
				default:
					type = "1";
					break;
				}
				// Checked after trimming, so whitespace-only input counts as empty and no request
				// is sent.
				if (content.length() == 0) {
					Toast.makeText(PersonalSuggestionActivity.this,
							"请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					dialog = ProgressDialog.show(PersonalSuggestionActivity.this, "",
							"正在提交，请稍等...", true, false);
					new Thread() {
						public void run() {
							try {
								Map<String, String> map = new HashMap<String, String>();
								map.put("action", "suggestion");
								map.put("UserId", preferencesUtil.getUserId());
								map.put("Type", type);
								// Only the content is URL-encoded, as UTF-8; for example "a b"
								// becomes "a+b", while the other values go in unchanged.
								map.put("Content", URLEncoder.encode(content, "UTF-8"));
								result = new String(StreamTool.read(GetWebDate.getDate(map)));
								handler.sendMessage(handler.obtainMessage(1));
							} catch (Exception e) {
								e.printStackTrace();
								// Covers network failures and an UnsupportedEncodingException from
								// URLEncoder.
								handler.sendMessage(handler.obtainMessage(-1));
							}
						}
					}.start();
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
