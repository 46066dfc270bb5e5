/*
 * Edits the user's self-description. The text arrives as SelfDes inside the JSON in the "json"
 * extra. The save button posts it from a background thread, which stores the reply in result and
 * signals the main-thread handler with what 1, or with -1 when the request throws. The handler
 * closes the screen on a reply of "1" and otherwise shows a toast. The back button closes the
 * screen without saving.
 */
package com.cybetix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑自我描述
 */
public class ResumeEditSignatureActivity extends Activity {
	private EditText contexttxt;// 自我描述
	private ImageButton backbtn, savebtn;
	private String userId, result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_signature);
		// Sent as UserId with every save; it is null when the caller passed no extra under this
		// exact key.
		userId = getIntent().getStringExtra("UserId");
		contexttxt = (EditText) findViewById(R.id.suggestion_context);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		backbtn.setOnClickListener(new MyOnClickListener());
		savebtn.setOnClickListener(new MyOnClickListener());
		// A missing or malformed json extra, or one without SelfDes, is only logged, and the box
		// stays empty.
		try {
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("json"));
			contexttxt.setText(jsonObject.getString("SelfDes"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 子线程访问网络保存数据
	 */
	private void save() {
		// Read on the main thread before the worker starts, because the worker must not touch the
		// view.
		final String selfDes = contexttxt.getText().toString();
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", "saveselfdes");
					params.put("UserId", userId);
					// Encoded here because GetWebDate joins values into the form body as given: "a
					// & b" goes out as a+%26+b, so the & cannot split the field.
					params.put("SelfDes", URLEncoder.encode(selfDes, "UTF-8"));
					result = new String(StreamTool.read(GetWebDate.getDate(params)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			};
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ResumeEditSignatureActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only an exact "1" closes the screen; any other body keeps the typed text on
				// screen.
				if (result.equals("1")) {
					finish();
				} else {
					Toast.makeText(ResumeEditSignatureActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	private final class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.savebtn:
				save();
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
