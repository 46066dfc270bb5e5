/*
 * Collects job search criteria (area, post, date range and keyword), sends one search request on a
 * background thread and opens the result list. The area, date and post rows start picker
 * activities through the parent activity. Their results come back through handleActivityResult,
 * which stores the chosen names and numbers in fields. The search button normalises those fields,
 * checks that at least one criterion is set, shows a progress dialog and fetches page 1. The
 * worker writes the response into result and posts a message, and the handler then reports an
 * error or passes the JSON and the criteria on.
 */
package com.cybetix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 求职意向 Activity
 * 
 */
public class JobIntentActivity extends Activity {
	private EditText keywdtxt;
	private LinearLayout ll_area;
	private LinearLayout ll_date;
	private LinearLayout ll_job;
	private ProgressDialog progressDialog;
	private String result;
	private Button searchbtn;
	private TextView txt_area;
	private TextView txt_date;
	private TextView txt_job;

	/**
	 * Labels in the same order as the date picker offers them; a label's index is what the search
	 * sends as DateTime, e.g. "一周内" is sent as "2".
	 */
	private String[] dates = { "不限", "1-3天", "一周内", "一个月内", "三个月内" };

	private String citynum = null; // 搜索地区
	private String jobnum = null; // 搜索职位
	private String date = null; // 搜索时间限制
	private String jobName = null; // 搜索职位名称
	private String cityName = null; // 搜索地区名称

	private String currentPage = "1"; // 搜索页码
	private String keywords; // 搜索关键字

	/**
	 * 显示匹配职位 Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is created before the worker starts, so it is already set by the time any
			// message arrives here.
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					JSONArray jsonArray = new JSONArray(result);
					// An empty array means the request worked but matched nothing; a body that is
					// not a JSON array goes to the catch instead.
					if (jsonArray.length() == 0) {
						CommonUtil.showDialog(getParent(),
								getString(R.string.search_nojob));
					} else {
						Intent intent = new Intent(JobIntentActivity.this,
								JobSearchListActivity.class);
						intent.putExtra("json", result);
						intent.putExtra("citynum", citynum);
						intent.putExtra("jobnum", jobnum);
						intent.putExtra("date", date);
						intent.putExtra("cityName", cityName);
						intent.putExtra("jobName", jobName);
						intent.putExtra("Keys", keywords);
						startActivity(intent);
					}
				} catch (Exception e) {
					CommonUtil.showDialog(getParent(),
							getString(R.string.job_search_error));
					e.printStackTrace();
				}
				break;
			case -1:
				Toast.makeText(JobIntentActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_intent);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		searchbtn = (Button) findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(new MyClickListener());

		ll_area = (LinearLayout) findViewById(R.id.ll_job_intent_area);
		ll_date = (LinearLayout) findViewById(R.id.ll_job_intent_date);
		ll_job = (LinearLayout) findViewById(R.id.ll_job_intent_job);

		ll_area.setOnClickListener(new MyClickListener());
		ll_date.setOnClickListener(new MyClickListener());
		ll_job.setOnClickListener(new MyClickListener());

		keywdtxt = (EditText) findViewById(R.id.keywords);
		txt_area = (TextView) findViewById(R.id.job_intent_area);
		txt_date = (TextView) findViewById(R.id.job_intent_date);
		txt_job = (TextView) findViewById(R.id.job_intent_job);
	}

	/**
	 * 处理ActivityResult
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 20) {
			date = data.getStringExtra("date");
			txt_date.setText(date);
		} else if (resultCode == 30) {
			cityName = data.getStringExtra("name");
			txt_area.setText(cityName);
			citynum = data.getStringExtra("num");
		} else if (resultCode == 40) {
			jobName = data.getStringExtra("name");
			txt_job.setText(jobName);
			jobnum = data.getStringExtra("num");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and super is skipped, so this activity does not close
		// itself on Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Activity Resume 获取焦点 提供数据分析服务
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Activity Pause 失去焦点 提供数据分析服务
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_job_intent_area:
				Intent intent_area = new Intent(JobIntentActivity.this,
						SearchProviceActivity.class);
				getParent().startActivityForResult(intent_area, 1);// 1代表请求码
				break;
			case R.id.ll_job_intent_date:
				Intent intent_date = new Intent(JobIntentActivity.this,
						JobIntentDateActivity.class);
				getParent().startActivityForResult(intent_date, 0);// 0代表请求码
				break;
			case R.id.ll_job_intent_job:
				Intent intent_job = new Intent(JobIntentActivity.this,
						SearchPostActivity.class);
				intent_job.putExtra("tag", "intentjob");
				getParent().startActivityForResult(intent_job, 2);// 2代表请求码
				break;
			case R.id.searchbtn:
				// An unset choice and the number "0" both mean no filter, and both are sent as an
				// empty string.
				if (citynum == null || citynum.equals("0")) {
					citynum = "";
				}
				if (jobnum == null || jobnum.equals("0")) {
					jobnum = "";
				}
				if (date == null) {
					date = "0";
				} else {
					// Turns the picked label into its index. A value already turned into an index
					// by an earlier search matches no label and is kept as it is.
					for (int i = 0; i < dates.length; i++) {
						if (date.equals(dates[i])) {
							date = i + "";
						}
					}
				}
				keywords = keywdtxt.getText().toString().trim();
				// Refuses to search when nothing narrows it: no keyword, any date, no area and no
				// post.
				if (keywords.length() == 0 && date.equals("0") && citynum.equals("")
						&& jobnum.equals("")) {
					CommonUtil.showDialog(getParent(), getString(R.string.search_noparam));
				} else {
					progressDialog = ProgressDialog.show(getParent(), "",
							getString(R.string.searching), true, false);
					new Thread() {
						@Override
						public void run() {
							Map<String, String> param = new HashMap<String, String>();
							param.put("action", "search");
							param.put("CityId", citynum);
							param.put("PostId", jobnum);
							param.put("DateTime", date);
							// The keyword is URL-encoded before it goes into the parameters;
							// currentPage stays "1", so this screen only ever asks for the first
							// page of 20.
							param.put("Keys", URLEncoder.encode(keywords));
							param.put("CurPageIndex", currentPage);
							param.put("pageSize", "20");
							try {
								// result is written on this thread and read in the handler after
								// the message is posted; any failure while requesting or reading
								// sends -1 instead.
								result = new String(StreamTool.read(GetWebDate.getDate(param)));
								handler.sendMessage(handler.obtainMessage(1));
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(-1));
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			default:
				break;
			}
		}
	}
}
