/*
 * Fetches the logged-in user's interview invitations on a background thread and lists them;
 * tapping a row sends a second request, then opens JobSearchMoreActivity. Worker threads store the
 * response body in result and post a message code to handler, which reads result on the main
 * thread: 1 fills list through getDate, 2 marks the tapped row as read, -1 shows a network error.
 * The row to replace travels from the click listener to handler through location and mapAll.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*视频面试*/
public class VideoInterviewActivity extends Activity {

	private ImageButton backbtn;
	/**
	 * Index 0 is used when ViewState is 0 or less, index 1 when it is above 0.
	 */
	private String[] statuses = { "未阅读", "已阅读" };
	private SimpleAdapter adapter;
	/**
	 * Backs the adapter, so it must only be changed together with notifyDataSetChanged; rows also
	 * carry jobId and invitationId, which are not displayed but are read back on click.
	 */
	private List<Map<String, ?>> list;
	private ListView listView;
	private String result;
	private SharedPreferencesUtil preferencesUtil;
	private int location;
	private Map<String, String> mapAll = new HashMap<String, String>();
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_interview);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textView = (TextView) findViewById(R.id.txt);
		list = new ArrayList<Map<String, ?>>();
		listView = (ListView) findViewById(R.id.listview_job_interview);
		// The request runs off the main thread; what=1 means result is ready, what=-1 means any
		// exception occurred.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getcominvitation");
				map.put("LogonName", preferencesUtil.getLoginname());
				map.put("UserID", preferencesUtil.getUserId());
				try {
					result = new String(StreamTool.read(GetWebDate.getDate(map)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(-1));
					e.printStackTrace();
				}
			}
		}.start();
		// The key and view-id arrays pair by index, e.g. "comname" fills R.id.history_company and
		// "status" fills R.id.history_status.
		adapter = new SimpleAdapter(this, list, R.layout.listview_history, new String[] { "comname", "time", "jobname", "status" }, new int[] { R.id.history_company, R.id.history_time, R.id.history_position, R.id.history_status });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembered so handler case 2 can replace this exact row once the server replies.
				location = position;
				final String jobId = (String) list.get(position).get("jobId");
				final String invitationId = (String) list.get(position).get("invitationId");
				final String jobName = (String) list.get(position).get("jobname");
				final String comname = (String) list.get(position).get("comname");
				final String time = (String) list.get(position).get("time");
				// The replacement row copies the tapped row but with status already set to read,
				// so the list updates without refetching.
				mapAll.put("jobname", jobName);
				mapAll.put("comname", comname);
				mapAll.put("jobId", jobId);
				mapAll.put("time", time);
				mapAll.put("status", "已阅读");
				mapAll.put("invitationId", invitationId);
				new Thread() {
					@Override
					public void run() {
						super.run();
						Map<String, String> map = new HashMap<String, String>();
						map.put("action", "serchjobandsetview");
						map.put("JobId", jobId);
						map.put("InviteId", invitationId);
						try {
							result = new String(StreamTool.read(GetWebDate.getDate(map)));
							handler.sendMessage(handler.obtainMessage(2));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(-1));
						}
					}
				}.start();
			}
		});

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(VideoInterviewActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					// After a parse failure the list keeps whatever rows it already had, and the
					// adapter is told of them.
					getDate(result);
				} catch (Exception e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					Toast.makeText(VideoInterviewActivity.this, R.string.json_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Map<String, String> map = new HashMap<String, String>();
				// Copying gives the list its own map, so later clicks that overwrite mapAll do not
				// alter rows already replaced.
				map.putAll(mapAll);
				list.set(location, map);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(VideoInterviewActivity.this, JobSearchMoreActivity.class);
				intent.putExtra("result", result);
				startActivity(intent);
				break;
			}
		};
	};

	/**
	 * Appends one row per array element without clearing list, so existing rows stay. Time keeps
	 * only the text before the first space of CreateTime. ViewState is parsed as an integer, e.g.
	 * "0" gives unread and "2" gives read. A missing key or non-numeric ViewState throws, leaving
	 * earlier rows of the same call in list. An empty array adds nothing and only reveals
	 * textView.
	 */
	protected void getDate(String result) throws Exception {
		JSONArray jsonArray = new JSONArray(result);
		if (jsonArray.length() != 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String jobname = jsonObject.getString("JobName");
				String comname = jsonObject.getString("ComName");
				String jobId = jsonObject.getString("JobId");
				String invitationId = jsonObject.getString("InvitationId");
				String[] times = jsonObject.getString("CreateTime").split(" ");
				String time = times[0];
				String status;
				if (Integer.parseInt(jsonObject.getString("ViewState")) > 0) {
					status = statuses[1];
				} else {
					status = statuses[0];
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("jobname", jobname);
				map.put("comname", comname);
				map.put("jobId", jobId);
				map.put("time", time);
				map.put("status", status);
				map.put("invitationId", invitationId);
				list.add(map);
			}
			adapter.notifyDataSetChanged();
		} else {
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics session for this screen is closed.
		MobclickAgent.onPause(this);
	}
}
