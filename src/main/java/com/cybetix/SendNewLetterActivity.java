/*
 * Composes and sends a new private message to the user whose id arrives as the "receiveId" intent
 * extra. The send button checks the trimmed text and calls send. send hides the keyboard and posts
 * the message from a worker thread, which stores the server reply in result and notifies the
 * handler with 1 or -1. On the main thread, the handler shows a network-error or send-error toast,
 * or fills and reveals the ll section with the sent text, name, time and avatar. onResume and
 * onPause forward to MobclickAgent.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SendNewLetterActivity extends Activity {

	private TextView nametxt,contenttxt, timetxt;
	private ImageButton backbtn;
	private Button sendbtn;
	private EditText editText;
	private ImageView icon;
	private SharedPreferencesUtil preferencesUtil;
	/**
	 * sendcontent is set on the UI thread before send starts the worker; result is written by the
	 * worker and read by the handler after message 1.
	 */
	private String sendname, sendcontent, sendtime,result,receiveId;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_newletter);
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams. SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		receiveId=getIntent().getStringExtra("receiveId");
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		sendname = preferencesUtil.getLoginname();
		ll = (LinearLayout) findViewById(R.id.ll_sendletter);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		nametxt = (TextView) findViewById(R.id.myname);
		contenttxt = (TextView) findViewById(R.id.mycontent);
		timetxt = (TextView) findViewById(R.id.mytime);
		editText = (EditText) findViewById(R.id.edittext);
		sendbtn = (Button) findViewById(R.id.send);
		icon = (ImageView) findViewById(R.id.myicon);
		backbtn.setOnClickListener(new MyOnClickListener());
		sendbtn.setOnClickListener(new MyOnClickListener());
	}
	/**
	 * Shared by both buttons; it dispatches on the clicked view's id.
	 */
	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.send:
				// Trimming makes whitespace-only input count as empty, so it gets the no-content
				// toast instead of a request.
				sendcontent = editText.getText().toString().trim();
				if (sendcontent.length()>0) {
					send();
				} else {
					Toast.makeText(SendNewLetterActivity.this, R.string.send_letter_nocontent, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Precondition: sendcontent has already been checked as non-empty by the click handler, and
	 * the worker reads it from the field.
	 */
	private void send() {
		InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManger.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			new Thread() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", "sendmessage");
					// The sender id is read from preferences when the request is built, not cached
					// at creation like sendname.
					params.put("sendId", preferencesUtil.getUserId());
					params.put("receiveId", receiveId);
					try {
						params.put("content",URLEncoder.encode(sendcontent, "UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					try {
						InputStream inputStream = GetWebDate.getDate(params);
						// The whole body is decoded with the platform default charset and later
						// compared with "0".
						result = new String(StreamTool.read(inputStream));
						handler.sendMessage(handler.obtainMessage(1));
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while requesting or reading is reported as a network
						// error.
						handler.sendMessage(handler.obtainMessage(-1));
					}
				}
			}.start();
	}

	/**
	 * Created on the main thread, so the views below are updated on the UI thread even though the
	 * request ran on a worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(SendNewLetterActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only a body of exactly "0" is a failure; any other body counts as success.
				if (result.equals("0")) {
					Toast.makeText(SendNewLetterActivity.this, R.string.send_letter_error, Toast.LENGTH_SHORT).show();
				} else {
					// Success shows no toast: revealing the sent message is the confirmation,
					// stamped with the device clock.
					sendtime = CommonUtil.getSendtime(System.currentTimeMillis());
					editText.setText("");
					contenttxt.setText(sendcontent);
					nametxt.setText(sendname);
					timetxt.setText(sendtime);
					// The avatar is looked up as id + "icon.jpg" on external storage and shown
					// only if that file exists.
					File iconFile = new File(Environment.getExternalStorageDirectory(), preferencesUtil.getUserId() + "icon" + ".jpg");
					if (iconFile.exists()) {
						icon.setImageURI(Uri.fromFile(iconFile));
					}
					// The message section stays hidden until the first success; each later success
					// overwrites its contents.
					ll.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}

		};

	};

	/**
	 * 友盟统计
	 */
	public void onResume() {
		// Starts the analytics session, paired with the onPause call below.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
