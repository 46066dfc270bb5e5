/*
 * Shows one received private message, passed in through intent extras, and lets the user send a
 * reply to its sender. onCreate runs initDate and then initView: initDate reads the extras and the
 * stored user id and name, and initView fills the views from them. Pressing send hides the
 * keyboard and posts the trimmed reply from a background thread. That thread stores the server's
 * reply in result and posts message 1 on success or -1 on failure to the handler. On the main
 * thread, the handler reveals the sent reply under the user's name, time and local avatar.
 * onResume and onPause forward to MobclickAgent.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.MD5Util;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SendLetterActivity extends Activity {
	private TextView receive_nametxt, receive_contenttxt, receive_timetxt, mynametxt, mycontenttxt, mytimetxt;
	private ImageButton backbtn;
	private ImageView receiveicon, myicon;
	private Button sendbtn;
	private SharedPreferencesUtil preferencesUtil;
	/**
	 * result is written by the worker thread and read by the handler only after message 1 is
	 * posted; mycontent is set on click and read by both.
	 */
	private String receive_name, receive_content, receive_time, receiveiconpath, myid, myname, result, receive_id, mycontent, mytime;
	private EditText editText;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_letter);
		// Keeps the keyboard closed when the screen opens, so the received message is visible
		// first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initDate();
		initView();
	}

	/**
	 * Must run before initView, which reads every field set here; user data comes from the
	 * "userInfo" preferences.
	 */
	private void initDate() {
		Intent intent = getIntent();
		receive_name = intent.getStringExtra("sendname");
		receive_content = intent.getStringExtra("sendcontent");
		receive_time = intent.getStringExtra("sendtime");
		receive_id = intent.getStringExtra("sendid");
		receiveiconpath = intent.getStringExtra("sendPhoto");
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		myid = preferencesUtil.getUserId();
		myname = preferencesUtil.getLoginname();

	}

	private void initView() {
		view = findViewById(R.id.view);
		receive_nametxt = (TextView) findViewById(R.id.receive_name);
		receive_contenttxt = (TextView) findViewById(R.id.receive_content);
		receive_timetxt = (TextView) findViewById(R.id.receive_time);
		mynametxt = (TextView) findViewById(R.id.myname);
		mycontenttxt = (TextView) findViewById(R.id.mycontent);
		mytimetxt = (TextView) findViewById(R.id.mytime);

		receiveicon = (ImageView) findViewById(R.id.receive_icon);
		myicon = (ImageView) findViewById(R.id.myicon);
		sendbtn = (Button) findViewById(R.id.send);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		editText = (EditText) findViewById(R.id.edittext);

		receive_nametxt.setText(receive_name);
		receive_contenttxt.setText(receive_content);
		receive_timetxt.setText(receive_time);
		// Expects the sendPhoto extra to be present; an empty string skips the avatar and leaves
		// the layout's default image.
		if (receiveiconpath.length() > 0) {
			// cached avatar file name is the MD5 of its download URL plus the original extension
			File iconFile = new File(Environment.getExternalStorageDirectory() + "/cache", MD5Util.MD5("http://www.jobsite.example/Upload/personAvatar/" + receiveiconpath)
					+ receiveiconpath.substring(receiveiconpath.lastIndexOf(".")));
			System.out.println("===================地址"+iconFile.getAbsolutePath());
			// Only an avatar already in the cache is shown; nothing is downloaded here.
			if (iconFile.exists()) {
				receiveicon.setImageURI(Uri.fromFile(iconFile));
			}
		}
		// One listener class serves both buttons and dispatches on the clicked view's id.
		sendbtn.setOnClickListener(new MyOnClickListener());
		backbtn.setOnClickListener(new MyOnClickListener());
	}

	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.send:
				// Trimming makes whitespace-only input count as empty, which triggers the toast
				// instead of a send.
				mycontent = editText.getText().toString().trim();
				InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before validation, so it closes even when nothing is
				// sent.
				inputManger.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				if (mycontent.length() > 0) {
					new Thread() {
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("action", "sendmessage");
							params.put("sendId", myid);
							params.put("receiveId", receive_id);
							try {
								// The reply is URL-encoded before GetWebDate receives it; UTF-8 is
								// always supported in Java, so the catch branch does not occur in
								// practice.
								params.put("content", URLEncoder.encode(mycontent, "UTF-8"));
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							try {
								InputStream inputStream = GetWebDate.getDate(params);
								// Any exception while requesting or reading, not only a network
								// failure, is reported as -1.
								result = new String(StreamTool.read(inputStream));
								handler.sendMessage(handler.obtainMessage(1));
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(-1));
							}
						}
					}.start();
				} else {
					Toast.makeText(SendLetterActivity.this, "请输入私信的内容", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * are handled on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(SendLetterActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only a body of exactly "0" counts as failure; any other body, including an empty
				// one, is treated as success.
				if (result.equals("0")) {
					Toast.makeText(SendLetterActivity.this, R.string.send_letter_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SendLetterActivity.this, R.string.send_letter_success, Toast.LENGTH_SHORT).show();
					// The displayed time is the device clock at the moment of success, not a time
					// returned by the server.
					mytime = CommonUtil.getSendtime(System.currentTimeMillis());
					editText.setText("");
					mycontenttxt.setText(mycontent);
					mynametxt.setText(myname);
					mytimetxt.setText(mytime);
					// The user's avatar is expected at external storage as id + "icon.jpg", e.g.
					// user 42 gives "42icon.jpg".
					File iconFile = new File(Environment.getExternalStorageDirectory(), preferencesUtil.getUserId() + "icon" + ".jpg");
					if (iconFile.exists()) {
						myicon.setImageURI(Uri.fromFile(iconFile));
					}
					// The reply block stays hidden until the first success; later successes
					// overwrite it, so only the latest reply is shown.
					view.setVisibility(View.VISIBLE);
					mycontenttxt.setVisibility(View.VISIBLE);
					mynametxt.setVisibility(View.VISIBLE);
					mytimetxt.setVisibility(View.VISIBLE);
					myicon.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}

		}

	};

	/**
	 * 友盟统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
