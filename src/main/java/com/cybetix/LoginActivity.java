/*
 * Logs a user in against the web service and, on success, stores the returned profile and opens
 * MobileActivity. A click on the entry button checks the two text fields, shows a blocking
 * progress dialog and starts a worker thread. The worker calls login(), which leaves the raw reply
 * in result, then posts message 1, or -1 if anything threw. The handler runs on the UI thread: it
 * closes the dialog, then either reports the error or parses result, saves it through
 * SharedPreferencesUtil under "userInfo" and finishes this screen.
 */
package com.cybetix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.MD5Util;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";
	private Button entrybtn, registerbtn;
	private TextView txt_username, txt_passwd;
	private String username;
	private String passwd;
	private ProgressDialog progressDialog;
	/**
	 * Built when the activity object is created on the main thread, so handleMessage runs on the
	 * UI thread and may touch views; the meaning of what 1 and -1 is set by the worker thread in
	 * MyClickListener.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends the wait, so the dialog is closed first; it was made
			// non-cancelable, and this is the only place it goes away.
			progressDialog.dismiss();
			switch (msg.what) {
			case -1:
				// Dialogs are shown against the activity returned by getParent(), not this one.
				CommonUtil.showDialog(getParent(), getString(R.string.neterror));
				break;
			case 1:
				// A reply of exactly "0" means the login was rejected; any other reply is parsed
				// as a JSON object that must hold all four keys read below.
				if (!result.equals("0")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						userid = jsonObject.getString("PersonId");
						usericon = jsonObject.getString("Photo");
						username1 = jsonObject.getString("UserName");
						videoName = jsonObject.getString("VideoName");
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showDialog(getParent(), getString(R.string.json_error));
						break;
					}
					Intent intent = new Intent(LoginActivity.this,
							MobileActivity.class);
					intent.putExtra("tag", "resume");
					preferencesUtil.setUserId(userid);
					preferencesUtil.setUserIcon(usericon);
					preferencesUtil.setIsLogin(true);
					preferencesUtil.setLoginname(username);
					preferencesUtil.setUsername(username1);
					// Keeps the name up to and including its first dot and appends "3gp", so
					// "clip.mp4" becomes "clip.3gp"; with no dot, indexOf gives -1, the prefix is
					// empty and the stored name is just "3gp".
					preferencesUtil.setVideoName(videoName
							.substring(0, videoName.indexOf(".") + 1) + "3gp");
					startActivity(intent);
					LoginActivity.this.finish();
				} else {
					Log.i(TAG,
							"密码错误啦------------============="
									+ getString(R.string.login_error));
					CommonUtil.showDialog(getParent(),
							getString(R.string.login_error));
				}
				break;
			}

		}
	};
	private String result, userid, usericon, username1, videoName;
	private SharedPreferencesUtil preferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		entrybtn = (Button) findViewById(R.id.login_entrybtn);
		registerbtn = (Button) findViewById(R.id.login_registerbtn);
		txt_username = (TextView) findViewById(R.id.login_username);
		txt_passwd = (TextView) findViewById(R.id.login_passwd);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");
		entrybtn.setOnClickListener(new MyClickListener());
		registerbtn.setOnClickListener(new MyClickListener());
	}

	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_entrybtn:
				// Both fields are trimmed before the check and before sending, so "  bob " logs in
				// as "bob".
				username = txt_username.getText().toString().trim();
				passwd = txt_passwd.getText().toString().trim();
				if (username.trim().length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.login_noname,
							Toast.LENGTH_SHORT).show();
				} else if (passwd.trim().length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.login_nopasswd,
							Toast.LENGTH_SHORT).show();
				} else {
					// Indeterminate and not cancelable, so the user cannot start a second login
					// while one is running.
					progressDialog = ProgressDialog.show(getParent(), "",
							getString(R.string.logining), true, false);
					new Thread() {
						public void run() {
							try {
								login();
								// Sent only after login() returns, so result is already set when
								// the handler reads it.
								handler.sendMessage(handler.obtainMessage(1));
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(-1));
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			case R.id.login_registerbtn:
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Runs on the worker thread, and any network or read failure propagates to the caller as
	 * message -1. The password is sent only as the output of MD5Util.MD5.
	 */
	private void login() throws Exception {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("action", "logon");
		parameter.put("LogonName", username);
		parameter.put("password", MD5Util.MD5(passwd));
		result = new String(StreamTool.read(GetWebDate.getDate(parameter)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed on this screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to Umeng analytics so it can count time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
