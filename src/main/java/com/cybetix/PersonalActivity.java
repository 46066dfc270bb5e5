/*
 * Shows the personal page: a list of entries that each open another screen, plus one of two exit
 * buttons picked by the login flag in the "userInfo" preferences. onCreate inflates the layout.
 * initview then binds the views, gives each a click listener and hides the exit button that does
 * not fit the current login state. The listener routes taps by view id. The account, homepage and
 * feedback entries open their screen only when logged in; otherwise they open the login screen
 * with a "tag" extra. Both exit buttons ask for confirmation, then reset the stored login data,
 * clear the external cache folder, return to the launcher and end the process.
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/*
 * 功能：个人主页界面
 */
public class PersonalActivity extends Activity {
	
	private Button exitbtn;//退出按钮：未登录时显示
	
	private Button exit_loginbtn;//退出按钮：已登录时显示
	
	private TextView textView_passwd;//账号设置
	
	private TextView textView_wel;//首次使用向导
	
	private TextView textView_homepage;//首页设置
	
	private TextView textView_suggestion;//意见反馈
	
	private TextView textView_aboutus;//关于我们
	
	private TextView textView_update;//检查更新
	
	private TextView textView_share;//分享应用
	
	private TextView textView_shareother;//推荐应用
	
	/**
	 * Rebuilt on each exit tap, so it holds only the most recently created confirmation dialog.
	 */
	private AlertDialog dialog;//弹出对话框
	
	/**
	 * Reads and writes the "userInfo" preferences file. The login flag it returns decides which
	 * exit button is visible and where the gated entries lead.
	 */
	private SharedPreferencesUtil preferencesUtil;//本地享元

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		
		initview();
	}

	/*
	 * 功能：初始化
	 */
	private void initview() {
		// Preferences are opened before anything else because the visibility check at the end of
		// this method reads the login flag.
		preferencesUtil = new SharedPreferencesUtil(
				getApplicationContext(), "userInfo");
		exitbtn = (Button) findViewById(R.id.exitbtn);
		exit_loginbtn = (Button) findViewById(R.id.exitbtn_login);
		textView_passwd = (TextView) findViewById(R.id.personal_passwd);
		textView_wel = (TextView) findViewById(R.id.personal_wel);
		textView_homepage = (TextView) findViewById(R.id.personal_homepage);
		textView_suggestion = (TextView) findViewById(R.id.personal_suggestion);
		textView_aboutus = (TextView) findViewById(R.id.personal_aboutus);
		textView_update = (TextView) findViewById(R.id.personal_update);
		textView_share = (TextView) findViewById(R.id.personal_share);
		textView_shareother = (TextView) findViewById(R.id.personal_shareother);

		// Each view gets a separate listener instance, but the listener keeps no state and
		// branches only on the clicked view's id.
		exitbtn.setOnClickListener(new MyOnClickListener());
		exit_loginbtn.setOnClickListener(new MyOnClickListener());
		textView_passwd.setOnClickListener(new MyOnClickListener());
		textView_wel.setOnClickListener(new MyOnClickListener());
		textView_homepage.setOnClickListener(new MyOnClickListener());
		textView_suggestion.setOnClickListener(new MyOnClickListener());
		textView_aboutus.setOnClickListener(new MyOnClickListener());
		textView_update.setOnClickListener(new MyOnClickListener());
		textView_share.setOnClickListener(new MyOnClickListener());
		textView_shareother.setOnClickListener(new MyOnClickListener());
		
		//已登录时隐藏exitbtn，否则隐藏exit_loginbtn
		if (preferencesUtil.getIsLogin()) {
			exitbtn.setVisibility(View.GONE);
		} else {
			exit_loginbtn.setVisibility(View.GONE);
		}
	}

	/*
	 * 功能：重写按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key this returns false without calling super, so Activity's default back
		// handling is skipped and this screen does not close itself. Every other key falls through
		// to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 点击回退键
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 功能：控件点击事件监听器类
	 */
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Logged-out users are sent to the login screen instead, with a "tag" extra naming
			// which entry was tapped (here "passwd").
			case R.id.personal_passwd:
				if (preferencesUtil.getIsLogin()) {
					Intent intent_passwd = new Intent(
							getApplicationContext(),
							PersonalPasswdActivity.class);
					startActivity(intent_passwd);
				} else {
					Intent intent = new Intent(PersonalActivity.this,
							OtherLoginActivity.class);
					intent.putExtra("tag", "passwd");
					startActivity(intent);
				}

				break;
			case R.id.personal_wel:
				Intent intent_wel = new Intent(PersonalActivity.this,
						WelcomeActivity.class);
				// The "flag" extra value "person" marks that the guide was opened from this page.
				intent_wel.putExtra("flag", "person");
				startActivity(intent_wel);
				break;
			// Same login gate as the account entry, with tag "homepage". The suggestion entry
			// below uses tag "suggestion".
			case R.id.personal_homepage:
				if (preferencesUtil.getIsLogin()) {
					Intent intent_homepage = new Intent(
							getApplicationContext(),
							PersonalHomepageActivity.class);
					startActivity(intent_homepage);
				} else {
					Intent intent = new Intent(PersonalActivity.this,
							OtherLoginActivity.class);
					intent.putExtra("tag", "homepage");
					startActivity(intent);
				}

				break;
			case R.id.personal_suggestion:
				if (preferencesUtil.getIsLogin()) {
					Intent intent_suggestion = new Intent(
							getApplicationContext(),
							PersonalSuggestionActivity.class);
					startActivity(intent_suggestion);
				} else {
					Intent intent = new Intent(PersonalActivity.this,
							OtherLoginActivity.class);
					intent.putExtra("tag", "suggestion");
					startActivity(intent);
				}

				break;
			case R.id.personal_aboutus:
				Intent intent_aboutus = new Intent(
						getApplicationContext(),
						PersonalAboutusActivity.class);
				startActivity(intent_aboutus);
				break;

			case R.id.personal_update:
				Intent intent_update = new Intent(
						getApplicationContext(),
						PersonalUpdateActivity.class);
				startActivity(intent_update);
				break;

			case R.id.personal_share:

				Intent intent = new Intent(getApplicationContext(),
						PersonalShareActivity.class);
				startActivity(intent);

				break;

			case R.id.personal_shareother:
				Toast.makeText(PersonalActivity.this, "暂无推荐应用",
						Toast.LENGTH_SHORT).show();
				break;
			// Both exit buttons run the same confirmation flow. Only the dialog message differs:
			// exitlogin_message_personal here, exit_message_personal for exitbtn_login.
			case R.id.exitbtn:// 退出登录
				dialog = new AlertDialog.Builder(PersonalActivity.this)
						.setTitle(R.string.dialog_message)
						.setMessage(R.string.exitlogin_message_personal)
						.setPositiveButton(R.string.exit_btn_ok,
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
							        		int which) {

								// 退出登录
								preferencesUtil.setUserId("0");
								// The login flag is cleared along with the id, name, icon and
								// video fields, and the first-down and loop flags are set to true
								// and false, so getIsLogin reads false from now on.
								preferencesUtil.setIsLogin(false);
								preferencesUtil.setIsFirstDown(true);
								preferencesUtil.setUsername("");
								preferencesUtil.setUserIcon("");
								preferencesUtil.setUserVideo("");
								preferencesUtil.setIsLoop(false);

								// 删除SD卡缓存目录下的所有文件
								File cacheDir = new File(Environment
										.getExternalStorageDirectory()
										+ "/cache");
								// Only entries directly inside the folder are deleted, one level
								// deep. File.delete does not remove a non-empty directory, so the
								// final delete of cacheDir succeeds only if every entry went away.
								if (cacheDir.exists()) {
									if (cacheDir.isDirectory()) {
										File[] files = cacheDir.listFiles();
										for (int i = 0; i < files.length; i++) {
											files[i].delete();
										}
									}
									cacheDir.delete();
								}

								// 退出程序
								Intent intent = new Intent(
										Intent.ACTION_MAIN);
								// The launcher is started before System.exit, so the user lands on
								// the home screen when the process ends.
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

								// Ends the whole process, so no activity of this app stays alive
								// after the confirmation.
								System.exit(0);
							}
						})
						.setNegativeButton(R.string.exit_btn_cancel,
								new DialogInterface.OnClickListener() {

									// Cancel does nothing beyond closing the dialog.
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create();
				dialog.show();
				break;
			// Runs the same steps as the exitbtn case, so a change to the logout sequence has to
			// be made in both positive-button callbacks.
			case R.id.exitbtn_login:// 退出程序
				dialog = new AlertDialog.Builder(PersonalActivity.this)
						.setTitle(R.string.dialog_message)
						.setMessage(R.string.exit_message_personal)
						.setPositiveButton(R.string.exit_btn_ok,
										new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// 退出登录
										preferencesUtil.setUserId("0");
										preferencesUtil
												.setIsLogin(false);
										preferencesUtil
												.setIsFirstDown(true);
										preferencesUtil.setUsername("");
										preferencesUtil.setUserIcon("");
										preferencesUtil.setUserVideo("");
										preferencesUtil.setIsLoop(false);

										// 删除SD卡缓存目录下的所有文件
										File cacheDir = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/cache");
										if (cacheDir.exists()) {
											if (cacheDir.isDirectory()) {
												File[] files = cacheDir
														.listFiles();
												for (int i = 0; i < files.length; i++) {
													files[i].delete();
												}
											}
											cacheDir.delete();
										}

										// 退出程序
										Intent intent = new Intent(
												Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_HOME);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);

										System.exit(0);
									}
								})
						.setNegativeButton(R.string.exit_btn_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create();
				dialog.show();
				break;
			}
		}

	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with MobclickAgent.onPause below so the analytics library can track each visit to
	    // this page.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

}
