/*
 * Lets the user choose which parts of a video link's profile are shown, using five check boxes.
 * The intent's "json" extra supplies showPremStr and urlName, and "userId" supplies the user;
 * getDate uses them to tick the boxes. Saving sums the ticked flag values into one number on a
 * worker thread and posts it with action SaveShowURL. The reply is stored in result and handled by
 * handler, which closes the screen on success.
 */
package com.cybetix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*视频隐私设置*/
public class VideoSecretActivity extends Activity {

	private ImageButton savebtn;
	private ImageButton backbtn;
	private String userId;
	private String result;
	private String urlName;
	private String showPremStr;
	/**
	 * Each of these holds either 0 or its box's flag value (1, 2, 4, 8 or 16) and is recomputed on
	 * every save.
	 */
	private int age;
	private String permStr;
	private int home;
	private int position;
	private int qq;
	private int hide;
	private CheckBox checkBox_age;
	private CheckBox checkBox_home;
	private CheckBox checkBox_position;
	private CheckBox checkBox_qq;
	private CheckBox checkBox_hide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_secret);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		// Any exception from getDate is only printed, so the screen still opens; boxes not yet
		// reached stay as the layout left them, and fields set after the failing step stay null.
		try {
			getDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDate() throws Exception {
		JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("json"));
		showPremStr = jsonObject.getString("showPremStr");
		urlName = jsonObject.getString("urlName");
		userId = getIntent().getStringExtra("userId");
		// showPremStr is read as a comma-separated list of single flag values, e.g. "1,8" ticks
		// age and qq; any other token is ignored.
		String[] stringArray = showPremStr.split(",");
		for (int i = 0; i < stringArray.length; i++) {
			if ("1".equals(stringArray[i])) {
				checkBox_age.setChecked(true);
			}
			if ("2".equals(stringArray[i])) {
				checkBox_home.setChecked(true);
			}
			if ("4".equals(stringArray[i])) {
				checkBox_position.setChecked(true);
			}
			if ("8".equals(stringArray[i])) {
				checkBox_qq.setChecked(true);
			}
			if ("16".equals(stringArray[i])) {
				checkBox_hide.setChecked(true);
			}
		}
	}

	private void initView() {
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		checkBox_age = (CheckBox) findViewById(R.id.video_secret_age);
		checkBox_home = (CheckBox) findViewById(R.id.video_secret_home);
		checkBox_position = (CheckBox) findViewById(R.id.video_secret_position);
		checkBox_qq = (CheckBox) findViewById(R.id.video_secret_qq);
		checkBox_hide = (CheckBox) findViewById(R.id.video_secret_hide);
		savebtn.setOnClickListener(new MyOnClickListener());
		backbtn.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * One listener serves both buttons and branches on the clicked view's id.
	 */
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.savebtn:
				new Thread() {
					public void run() {
						if (checkBox_age.isChecked()) {
							age = 1;
						} else {
							age = 0;
						}
						if (checkBox_home.isChecked()) {
							home = 2;
						} else {
							home = 0;
						}
						if (checkBox_position.isChecked()) {
							position = 4;
						} else {
							position = 0;
						}
						if (checkBox_qq.isChecked()) {
							qq = 8;
						} else {
							qq = 0;
						}
						if (checkBox_hide.isChecked()) {
							hide = 16;
						} else {
							hide = 0;
						}
						// Because the flags are distinct powers of two, the sum acts as a bit
						// mask, e.g. age and qq ticked give 1 + 8 = 9, sent as "9".
						permStr = age + home + position + qq + hide + "";
						Map<String, String> map = new HashMap<String, String>();
						map.put("action", "SaveShowURL");
						map.put("UserId", userId);
						map.put("UrlName", urlName);
						map.put("PermStr", permStr);
						try {
							result = new String(StreamTool.read(GetWebDate.getDate(map)));
							handler.sendMessage(handler.obtainMessage(1));
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(-1));
							e.printStackTrace();
						}
					};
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
				Toast.makeText(VideoSecretActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A reply of exactly "-1" is treated as a failed save and keeps the screen open;
				// any other reply closes it.
				if (result.equals("-1")) {
					Toast.makeText(VideoSecretActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				} else {
					finish();
				}
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics session started in onResume.
		MobclickAgent.onPause(this);
	}
}
