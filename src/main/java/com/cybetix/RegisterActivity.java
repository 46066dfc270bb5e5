/*
 * Registers a new account and then logs the user in. Tapping register checks the fields in order
 * (non-empty name, non-empty password, at least six characters, matching confirmation) and shows a
 * non-cancellable progress dialog. A worker thread calls register and, only when it returns "1",
 * login with the same credentials, then posts one code 1. On "1" the handler parses the login
 * reply, saves the user to the userInfo preferences and opens MobileActivity on the resume tab;
 * "2" means the name is taken, and anything else is a generic error.
 */
package com.cybetix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/*
 * 功能：注册新用户，注册成功后直接登录并进入简历页
 */
public class RegisterActivity extends Activity {
	private EditText txt_name, txt_passwd, txt_makesure;
	private Button registerbtn;
	private String username, passwd, makesure;
	private ProgressDialog progressDialog;
	/**
	 * result holds the register reply; loginResult holds the logon reply and is only filled when
	 * result is "1".
	 */
	private String result, loginResult, userid, usericon, username1, videoName;
	private SharedPreferencesUtil preferencesUtil;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch because every message follows the request started with
			// the dialog.
			progressDialog.dismiss();
			switch (msg.what) {
			case -1:
				CommonUtil.showDialog(RegisterActivity.this,
						getString(R.string.neterror));
				break;
			case 1:
				if (result.equals("1")) {// 注册成功，已登录
					try {
						JSONObject jsonObject = new JSONObject(loginResult);
						userid = jsonObject.getString("PersonId");
						usericon = jsonObject.getString("Photo");
						username1 = jsonObject.getString("UserName");
						videoName = jsonObject.getString("VideoName");
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showDialog(RegisterActivity.this,
								getString(R.string.json_error));
						// The break leaves the switch before any preference is written, so a parse
						// failure keeps the user logged out locally even though the account
						// exists.
						break;
					}
					preferencesUtil.setUserId(userid);
					preferencesUtil.setUserIcon(usericon);
					preferencesUtil.setIsLogin(true);
					// loginname stores the name typed into the form, while username stores the
					// display name from the login reply.
					preferencesUtil.setLoginname(username);
					preferencesUtil.setUsername(username1);
					// Keeps everything up to and including the first dot and appends "3gp", so
					// "abc.mp4" becomes "abc.3gp"; a name with no dot gives indexOf -1 and just
					// "3gp".
					preferencesUtil.setVideoName(videoName
							.substring(0, videoName.indexOf(".") + 1) + "3gp");
					Intent intent = new Intent(RegisterActivity.this,
							MobileActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MobileActivity
					// on the task, so the main screen is reused instead of stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// MobileActivity turns the tag "resume" into homepage 3, the resume tab.
					intent.putExtra("tag", "resume");
					startActivity(intent);
					finish();
				} else if (result.equals("2")) {// 用户名已存在
					CommonUtil.showDialog(RegisterActivity.this,
							getString(R.string.register_name_error));
				} else {
					CommonUtil.showDialog(RegisterActivity.this,
							getString(R.string.register_error));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");
		txt_name = (EditText) findViewById(R.id.loginname);
		txt_passwd = (EditText) findViewById(R.id.loginpasswd);
		txt_makesure = (EditText) findViewById(R.id.loginmakesure);
		registerbtn = (Button) findViewById(R.id.registerbtn);
		registerbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				username = txt_name.getText().toString().trim();
				passwd = txt_passwd.getText().toString().trim();
				makesure = txt_makesure.getText().toString().trim();
				// Only the first failing rule is reported; for example an empty password shows
				// register_nopasswd rather than the length message.
				if (username.length() == 0) {
					Toast.makeText(RegisterActivity.this,
							R.string.register_noname, Toast.LENGTH_SHORT).show();
				} else if (passwd.length() == 0) {
					Toast.makeText(RegisterActivity.this,
							R.string.register_nopasswd, Toast.LENGTH_SHORT).show();
				} else if (passwd.length() < 6) {
					Toast.makeText(RegisterActivity.this,
							R.string.register_passwdlength, Toast.LENGTH_SHORT).show();
				} else if (!passwd.equals(makesure)) {
					Toast.makeText(RegisterActivity.this,
							R.string.register_makesuer_error, Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = ProgressDialog.show(RegisterActivity.this,
							"", getString(R.string.registering), true, false);
					new Thread() {
						public void run() {
							try {
								register();
								// If login throws after a successful register, the catch posts -1
								// and only the network error is shown, even though register
								// returned "1".
								if (result.equals("1")) {
									login();
								}
								handler.sendMessage(handler.obtainMessage(1));
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(-1));
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
	}

	private void register() throws Exception {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("action", "register");
		parameter.put("UserName", username);
		// register sends the digest under PassWord, while login sends it under password with
		// LogonName.
		parameter.put("PassWord", MD5Util.MD5(passwd));
		result = new String(StreamTool.read(GetWebDate.getDate(parameter)));
	}

	private void login() throws Exception {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("action", "logon");
		parameter.put("LogonName", username);
		parameter.put("password", MD5Util.MD5(passwd));
		loginResult = new String(StreamTool.read(GetWebDate.getDate(parameter)));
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
