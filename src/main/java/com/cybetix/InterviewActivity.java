/*
 * Lets a candidate type an invite check number, sends it as a "candidatelogon" request on a worker
 * thread, and routes the reply on the handler. A reply of "-1" or "0" shows an error dialog. Any
 * other reply is read as JSON; its JobId drives a second "serchjobbyid" request, and
 * InterviewJobActivity is started with the job JSON and the candidate ids. Logout clears the
 * stored user fields and the external cache folder on a worker thread, then returns to
 * MobileActivity. Worker threads report back through the shared result field and the message codes
 * 1, 2 and -1.
 */
package com.cybetix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterviewActivity extends Activity {

	private ImageButton logoutbtn;
	private Button entrybtn;
	private EditText invitetxt;
	private SharedPreferencesUtil preferencesUtil;
	private String tel;
	/**
	 * Login reply text, written by the login worker thread before it sends message 1; only the
	 * what==1 case reads it.
	 */
	private String result;
	private ProgressDialog dialog;
	
	/**
	 * Message codes: 1 means the login reply is in result, 2 means logout cleanup has finished, -1
	 * means the login request threw.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is null when the only message so far came from logout, which never shows
			// it.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// "-1" and "0" are status replies and are checked before JSON parsing; any other
				// text that is not a JSON object, or lacks one of the five keys, ends in the catch
				// below.
				if (result.equals("-1")) {
					CommonUtil.showDialog(InterviewActivity.this, getString(R.string.interview_checknumber_no));
				}else if (result.equals("0")) {
					CommonUtil.showDialog(InterviewActivity.this, getString(R.string.interview_error));
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						System.out.println("获取到的登录信息1："+result);
						String jobId =  jsonObject.getString("JobId");
						String personid = jsonObject.getString("personid");
						String username = jsonObject.getString("CandiName");
						String cid = jsonObject.getString("cid");
						String logonName = jsonObject.getString("logonName");
						System.out.println("isLogin："+preferencesUtil.getIsLogin());
						// When a login is already stored, only the same logonName may continue; a
						// different name gets the one-user dialog. With no stored login, the else
						// branch does the same steps without that check.
						if (preferencesUtil.getIsLogin()) {
							if (preferencesUtil.getLoginname().equals(logonName)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("action", "serchjobbyid");
								map.put("JobId", jobId);
								preferencesUtil.setLoginname(logonName);
								preferencesUtil.setUserId(personid);
								// The job lookup runs inside handleMessage, so the handler's
								// thread waits for the network reply before the next screen
								// starts.
								String json = new String(StreamTool.read(GetWebDate.getDate(map)));									
								Intent intent = new Intent(InterviewActivity.this, InterviewJobActivity.class);
								intent.putExtra("cid", cid);
								intent.putExtra("personid", personid);
								intent.putExtra("result", json);
								intent.putExtra("username", username);
								startActivity(intent);
							}else {
								CommonUtil.showDialog(InterviewActivity.this, getString(R.string.interview_oneuser));
							}
						}else {
							Map<String, String> map = new HashMap<String, String>();
							map.put("action", "serchjobbyid");
							map.put("JobId", jobId);
							preferencesUtil.setLoginname(logonName);
							preferencesUtil.setUserId(personid);
							String json = new String(StreamTool.read(GetWebDate.getDate(map)));
							System.out.println("json:"+json);
							Intent intent = new Intent(InterviewActivity.this, InterviewJobActivity.class);
							intent.putExtra("cid", cid);
							intent.putExtra("personid", personid);
							intent.putExtra("result", json);
							intent.putExtra("username", username);
							startActivity(intent);
						}

					} catch (Exception e) {
						CommonUtil.showDialog(getParent(), getString(R.string.interview_error));
						e.printStackTrace();
					}
				}
				break;
			case 2:
				Intent intent = new Intent(InterviewActivity.this, MobileActivity.class);
				// CLEAR_TOP brings an existing MobileActivity forward and removes the activities
				// above it; the extra "tag" is set to "Interview".
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tag", "Interview");
				startActivity(intent);
				break;
			// Sent by the login worker when the request or stream read throws.
			case -1:
				CommonUtil.showDialog(InterviewActivity.this.getParent(), getString(R.string.neterror));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview);	
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		logoutbtn = (ImageButton) findViewById(R.id.logoutbtn);
		invitetxt = (EditText) findViewById(R.id.login_invite);
		entrybtn = (Button) findViewById(R.id.interview_entry);
		entrybtn.setOnClickListener(new MyOnClickListener());	
		// The logout button is shown only when the stored login flag is set; otherwise it keeps
		// its layout visibility.
		if (preferencesUtil.getIsLogin()) {
			logoutbtn.setVisibility(View.VISIBLE);
		}        
        logoutbtn.setOnClickListener(new MyOnClickListener());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super and is reported as unhandled, so this activity does not
		// finish on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private final class MyOnClickListener implements View.OnClickListener{
		

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.logoutbtn:
				new Thread(){
					public void run() {
						super.run();
						// Logout resets the user id to "0", empties name, icon and video, clears
						// the login and loop flags, and sets isFirstDown back to true.
						preferencesUtil.setUserId("0");
						preferencesUtil.setIsLogin(false);
						preferencesUtil.setUsername("");
						preferencesUtil.setIsFirstDown(true);
						preferencesUtil.setUserIcon("");
						preferencesUtil.setUserVideo("");
						preferencesUtil.setIsLoop(false);
						// Each entry listed directly under external-storage /cache is deleted,
						// then the folder itself; the delete results are not checked.
						File cacheDir = new File(Environment.getExternalStorageDirectory()+"/cache");
						if (cacheDir.exists()) {
							if (cacheDir.isDirectory()) {
								File[] files = cacheDir.listFiles();
								for (int i = 0; i < files.length; i++) {
									files[i].delete();
								}
							}
							cacheDir.delete();
						}
						// Message 2 is sent only after the cleanup above, so MobileActivity starts
						// after the stored fields are cleared.
						handler.sendMessage(handler.obtainMessage(2));
					};
				}.start();			
				break;
			case R.id.interview_entry:
				// The indeterminate dialog cannot be cancelled by the user; handleMessage
				// dismisses it on the reply.
				dialog = ProgressDialog.show(InterviewActivity.this, "", "正在登陆，请稍等...", true,
						false);
				new Thread(){
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("action", "candidatelogon");
						// logonName goes out empty; the check number typed in the invite field is
						// the only value the login sends.
						map.put("logonName", "");
						map.put("checknumber", invitetxt.getText().toString());
						try {
							// result is assigned before message 1 is sent, so the handler reads
							// this reply.
							result = new String(StreamTool.read(GetWebDate.getDate(map)));	
							handler.sendMessage(handler.obtainMessage(1));
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(-1));
							e.printStackTrace();
						}
						
					};
				}.start();
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are paired to track this screen's analytics
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
