/*
 * Lets the user pick a language and a proficiency level, then sends both to the server. onCreate
 * wires the views first, then initDate fills the texts from the JSON extra and picks the list the
 * level dialog offers: the English exam list for "英语", otherwise the three general levels.
 * Choosing a language switches that list and resets the level text to the list's first entry.
 * Saving runs on a background thread and reports through the handler, which closes the screen
 * unless the reply is "0".
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResumeEditLanguageActivity extends Activity {
	private ImageButton savebtn;
	private ImageButton backbtn;
	private LinearLayout ll_language_level;
	private LinearLayout ll_language_type;
	private String level;
	private String type;
	private TextView typetxt;
	private TextView leveltxt;
	private String userId;// 联系人ID
	private String result;
	private String[] languagetype = { "不限", "英语", "法语", "日语", "韩语", "德语", "俄语", "其他" };
	/**
	 * Points to one of the two arrays below. It is set in initDate and again whenever a language
	 * is chosen.
	 */
	private String[] languagelevel;// 语言等级(langue)
	private String[] comLanguagelevel = { "一般", "良好", "优秀" };
	private String[] englishLevel = { "雅思", "托福", "CET-4", "CET-6", "TEM-4", "TEM-8", "PETS-1", "PETS-2", "PETS-3", "PETS-4",
			"PETS-5" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_language);
		// initView must run first because initDate writes into the text views it looks up. A JSON
		// failure shows a toast but leaves the screen open.
		initView();
		try {

			initDate();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ResumeEditLanguageActivity.this, R.string.json_error, Toast.LENGTH_SHORT).show();
		}
	}

	// 初始化视图
	private void initView() {
		ll_language_level = (LinearLayout) findViewById(R.id.ll_language_level);
		ll_language_type = (LinearLayout) findViewById(R.id.ll_language_type);
		ll_language_level.setOnClickListener(new MyOnClickListener());
		ll_language_type.setOnClickListener(new MyOnClickListener());
		typetxt = (TextView) findViewById(R.id.edit_language_type);
		leveltxt = (TextView) findViewById(R.id.edit_language_level);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new MyOnClickListener());
		backbtn.setOnClickListener(new MyOnClickListener());

	}

	private void initDate() throws Exception {
		userId = getIntent().getStringExtra("UserId");
		/**************** 语言信息 ****************/
		String json = getIntent().getStringExtra("json");
		JSONObject language = new JSONObject(json);
		// getString throws if either key is missing, and that exception ends in the toast in
		// onCreate.
		type = language.getString("Language");// 语言类型
		level = language.getString("LanguageLevel");// 语言等级
		typetxt.setText(type);
		leveltxt.setText(level);

		/*************** 编辑语言信息 *******************/
		// 获取数据，判断语言类型,如果是英语，则显示英语等级
		for (int i = 0; i < languagetype.length; i++) {
			if ("英语".equals(type)) {
				languagelevel = englishLevel;
			} else {
				languagelevel = comLanguagelevel;
			}
		}

	}

	// 语言存盘
	private void save() throws Exception {
		// The request takes its values from the text views, so loaded values and dialog choices
		// are sent the same way.
		String types = typetxt.getText().toString().trim();
		String levels = leveltxt.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "language");
		// The one-argument URLEncoder.encode uses the platform default charset; the user id is
		// sent unencoded.
		map.put("LanguageType", URLEncoder.encode(types));
		map.put("LanguageLevel", URLEncoder.encode(levels));
		map.put("UserId", userId);
		InputStream in = GetWebDate.getDate(map);
		result = new String(StreamTool.read(in));
	}

	// 按钮事件的监听
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.savebtn: {
				// Both texts must be non-blank after trimming before the request starts.
				if (typetxt.getText().toString().trim().length() == 0 || leveltxt.getText().toString().trim().length() == 0) {
					Toast.makeText(ResumeEditLanguageActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
				} else {
					// The request runs off the main thread, and its outcome reaches the UI only
					// through handler messages 1 and -1.
					new Thread() {

						@Override
						public void run() {
							super.run();

							try {
								save();
								handler.sendMessage(handler.obtainMessage(1));
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(-1));
							}
						}

					}.start();
				}
				break;

			}
			// 选择语言
			case R.id.ll_language_type:
				new AlertDialog.Builder(ResumeEditLanguageActivity.this).setTitle("请选择擅长的语言")
						.setSingleChoiceItems(languagetype, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								type = languagetype[which];
								typetxt.setText(type);
								switch (which) {
								// Index 1 is "英语" in languagetype, the only choice that switches
								// to englishLevel.
								case 1:
									languagelevel = englishLevel;
									break;
								default:
									languagelevel = comLanguagelevel;
									break;
								}
								// Resetting to the first entry keeps the shown level inside the
								// new list, for example "雅思" after choosing English or "一般"
								// otherwise. The level field is not updated here, but save reads
								// the text view.
								leveltxt.setText(languagelevel[0]);
								dialog.dismiss();
							}
						}).create().show();
				break;
			// 选择语言等级
			case R.id.ll_language_level:
				new AlertDialog.Builder(ResumeEditLanguageActivity.this).setTitle("请选择语言等级")
						.setSingleChoiceItems(languagelevel, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								level = languagelevel[which];
								leveltxt.setText(level);
								dialog.dismiss();
							}
						}).create().show(); 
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
	// 用Handler在主线程中更新UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Any reply other than exactly "0" is treated as success and closes the screen.
				if (result.equals("0")) {
					Toast.makeText(ResumeEditLanguageActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ResumeEditLanguageActivity.this, R.string.save_succ, Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case -1:
				Toast.makeText(ResumeEditLanguageActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
