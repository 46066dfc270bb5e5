/*
 * Logs a user in when another screen needs an account, then opens the screen chosen by the "tag"
 * extra of the starting intent. The entry button checks both fields, shows a non-cancelable dialog
 * on this activity and runs login() on a worker thread. login() puts the service reply in result
 * and posts message 1, or -1 on any exception. The UI-thread handler closes the dialog, parses the
 * reply, starts the target screen, saves the profile to the "userInfo" preferences and finishes.
 */
package com.cybetix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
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

public class OtherLoginActivity extends Activity {
	private Button entrybtn, registerbtn;
	private TextView txt_username, txt_passwd;
	private String username;
	private String passwd;
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread with the activity, so handleMessage may start activities and show
	 * dialogs; result is written by the worker before message 1 is sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Called first so the blocking dialog closes whatever the outcome.
			progressDialog.dismiss();
			switch (msg.what) {
			case -1:
				CommonUtil.showDialog(OtherLoginActivity.this,
						getString(R.string.neterror));
				break;
			case 1:
				// "0" from the service means the credentials were rejected; any other reply must
				// parse as JSON with all four profile keys.
				if (!result.equals("0")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						userid = jsonObject.getString("PersonId");
						usericon = jsonObject.getString("Photo");
						username1 = jsonObject.getString("UserName");
						videoName = jsonObject.getString("VideoName");
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showDialog(OtherLoginActivity.this,
								getString(R.string.json_error));
						break;
					}
					// Routes by the caller's tag: "searchjob" opens nothing, while "file",
					// "passwd", "suggestion" and "homepage" each open their screen; any other
					// value opens nothing but still saves and finishes.
					String tag = getIntent().getStringExtra("tag");
					if (tag.equals("searchjob")) {
						// nothing to open, just return to the caller
					} else if (tag.equals("file")) {// 点击简历管理进来登录
						intent = new Intent(OtherLoginActivity.this,
								JobFileActivity.class);
						startActivity(intent);
					} else if (tag.equals("passwd")) {// 点击修改密码进来登录
						intent = new Intent(OtherLoginActivity.this,
								PersonalPasswdActivity.class);
						startActivity(intent);
					} else if (tag.equals("suggestion")) {// 点击意见反馈进来登录
						intent = new Intent(OtherLoginActivity.this,
								PersonalSuggestionActivity.class);
						startActivity(intent);
					} else if (tag.equals("homepage")) {// 点击个人首页进来登录
						intent = new Intent(OtherLoginActivity.this,
								PersonalHomepageActivity.class);
						startActivity(intent);
					}
					// These writes run after startActivity in every branch and store the same keys
					// as the other login screens.
					preferencesUtil.setUserId(userid);
					preferencesUtil.setUserIcon(usericon);
					preferencesUtil.setIsLogin(true);
					preferencesUtil.setLoginname(username);
					preferencesUtil.setUsername(username1);
					// "resume.mp4" is saved as "resume.3gp"; a name without a dot becomes just
					// "3gp", because indexOf returns -1.
					preferencesUtil.setVideoName(videoName
							.substring(0, videoName.indexOf(".") + 1) + "3gp");
					System.out.println("还是会执行到这里");
					// Finishing returns to the screen that started this one, or reveals the screen
					// just opened.
					OtherLoginActivity.this.finish();
				} else {
					CommonUtil.showDialog(OtherLoginActivity.this,
							getString(R.string.login_error));
				}
				break;
			}

		}
	};
	private String result, userid, usericon, username1, videoName;
	private SharedPreferencesUtil preferencesUtil;
	/**
	 * Holds only the target of the latest successful login; the register button uses its own local
	 * intent.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
				// Unlike the other login screens, the text is not trimmed: trim is used only for
				// the emptiness check, so "  bob " is sent with its spaces.
				username = txt_username.getText().toString();
				passwd = txt_passwd.getText().toString();
				if (username.trim().length() == 0) {
					Toast.makeText(OtherLoginActivity.this,
							R.string.login_noname, Toast.LENGTH_SHORT).show();
				} else if (passwd.trim().length() == 0) {
					Toast.makeText(OtherLoginActivity.this,
							R.string.login_nopasswd, Toast.LENGTH_SHORT).show();
				} else {
					// Owned by this activity and not cancelable, so the user cannot start a second
					// login while one is running.
					progressDialog = ProgressDialog.show(
							OtherLoginActivity.this, "",
							getString(R.string.logining), true, false);
					new Thread() {
						public void run() {
							try {
								login();
								handler.sendMessage(handler.obtainMessage(1));
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(-1));
							}
						}
					}.start();
				}
				break;
			case R.id.login_registerbtn:
				Intent intent = new Intent(OtherLoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Sends the "logon" action with LogonName and the MD5Util.MD5 digest of the password, and
	 * reads the whole reply into result; any failure propagates to the worker as message -1.
	 */
	private void login() throws Exception {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("action", "logon");
		parameter.put("LogonName", username);
		parameter.put("password", MD5Util.MD5(passwd));
		result = new String(StreamTool.read(GetWebDate.getDate(parameter)));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets Umeng analytics record how long this screen stays in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
