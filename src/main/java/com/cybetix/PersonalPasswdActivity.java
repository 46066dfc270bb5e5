/*
 * Changes the logged-in user's password. Tapping save checks the new password locally (at least
 * six characters and equal to the confirmation), shows a non-cancellable progress dialog and
 * starts a thread that sends the user id with MD5Util.MD5 of the old and new passwords. The reply
 * goes into result and the handler, on the main thread, dismisses the dialog and interprets it:
 * "1" is success and closes the screen, and any other reply is reported as a wrong old password.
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
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.MD5Util;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/*
 * 功能：修改密码
 */
public class PersonalPasswdActivity extends Activity {

	private ImageButton backbtn;//返回按钮

	private ImageButton savebtn;//保存按钮

	private EditText txt_old, txt_new, txt_makesure;//原密码、新密码、确认新密码

	/**
	 * Written on the main thread before the worker starts and, for result, by the worker before it
	 * posts code 1.
	 */
	private String oldpasswd, newpasswd, makesure, result;

	private ProgressDialog dialog;

	private SharedPreferencesUtil preferencesUtil;//本地享元

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch because every message comes from a request started after
			// the dialog was shown.
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(PersonalPasswdActivity.this,
						R.string.passwd_altererror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only the exact reply "1" counts as success; for example "0" or an empty reply
				// shows passwd_old_error and keeps the screen open.
				if (result.equals("1")) {
					Toast.makeText(PersonalPasswdActivity.this,
							R.string.save_succ, Toast.LENGTH_SHORT).show();
					finish();
				} else {// 原密码错误
					Toast.makeText(PersonalPasswdActivity.this,
							R.string.passwd_old_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_passwd);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");
		backbtn = (ImageButton) findViewById(R.id.personal_passwd_backbtn);
		savebtn = (ImageButton) findViewById(R.id.personal_passwd_savebtn);
		txt_old = (EditText) findViewById(R.id.passwd_old);
		txt_new = (EditText) findViewById(R.id.passwd_new);
		txt_makesure = (EditText) findViewById(R.id.passwd_makesure);
		backbtn.setOnClickListener(new MyOnClickListener());
		savebtn.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * A separate instance is attached to each button, and onClick tells them apart by view id.
	 */
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_passwd_backbtn:
				finish();
				break;
			case R.id.personal_passwd_savebtn:
				// Trimming means "  abc123 " is taken as the six-character "abc123".
				oldpasswd = txt_old.getText().toString().trim();
				newpasswd = txt_new.getText().toString().trim();
				makesure = txt_makesure.getText().toString().trim();
				// The old password is not checked here, even when empty; only the server reply
				// decides whether it matched.
				if (newpasswd.length() < 6) {
					Toast.makeText(PersonalPasswdActivity.this,
							R.string.register_passwdlength, Toast.LENGTH_SHORT).show();
				} else if (!newpasswd.equals(makesure)) {
					Toast.makeText(PersonalPasswdActivity.this,
							R.string.passwd_makesure_error, Toast.LENGTH_SHORT).show();
				} else {
					dialog = ProgressDialog.show(PersonalPasswdActivity.this, "",
							"正在保存，请稍等...", true, false);
					new Thread() {
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("action", "updatepasswd");
							map.put("UserId", preferencesUtil.getUserId());
							// Both passwords pass through MD5Util.MD5 before going into the
							// request map.
							map.put("OldPassWord", MD5Util.MD5(oldpasswd));
							map.put("NewPassWord", MD5Util.MD5(newpasswd));
							try {
								result = new String(StreamTool.read(GetWebDate.getDate(map)));
								handler.sendMessage(handler.obtainMessage(1));
							} catch (Exception e) {
								e.printStackTrace();
								// A network failure shows passwd_altererror and leaves the form
								// filled so the user can retry.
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
