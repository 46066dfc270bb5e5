/*
 * Sets the user's video address. The make button trims the typed text and refuses an empty value
 * with a toast. Otherwise it posts the address with PermStr "0" from a background thread, which
 * stores the reply in result and signals the handler with 1, or with -1 when the request throws.
 * The handler reports a taken address when the reply is "-1"; any other reply shows a success
 * toast and closes the screen.
 */
package com.cybetix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/*设置我的视频地址*/
public class VideoWriteUrlActivity extends Activity {

	private ImageButton backbtn;
	private Button makebtn;
	private EditText editText;
	private String userId;
	private String urlName;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_write_url);
		// Read under the lower-case key "userId", unlike the "UserId" extra of the
		// self-description screen; the value is still sent as UserId.
		userId = getIntent().getStringExtra("userId");
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		makebtn = (Button) findViewById(R.id.makebtn);
		editText = (EditText) findViewById(R.id.video_url_et);
		backbtn.setOnClickListener(new MyOnClickListener());
		makebtn.setOnClickListener(new MyOnClickListener());
	}

	private final class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.makebtn:
				// Trimmed first, so input made only of spaces counts as empty.
				urlName = editText.getText().toString().trim();
				if (urlName.length() == 0) {
					Toast.makeText(VideoWriteUrlActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread() {
					public void run() {
						try {
							// 新地址还没有隐私设置，PermStr为0
							Map<String, String> map = new HashMap<String, String>();
							map.put("action", "SaveShowURL");
							map.put("UserId", userId);
							// Encoded because GetWebDate sends values as given; a typed "&" or "="
							// would otherwise break the form body.
							map.put("UrlName", URLEncoder.encode(urlName, "UTF-8"));
							map.put("PermStr", "0");
							result = new String(StreamTool.read(GetWebDate.getDate(map)));
							handler.sendMessage(handler.obtainMessage(1));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(-1));
						}
					}
				}.start();
				break;
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(VideoWriteUrlActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// -1: 地址已被使用
				if (result.equals("-1")) {
					Toast.makeText(VideoWriteUrlActivity.this, R.string.video_url_same, Toast.LENGTH_SHORT).show();
				} else {
					// Every reply other than "-1" counts as saved, including an empty body.
					Toast.makeText(VideoWriteUrlActivity.this, R.string.save_succ, Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
	};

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
