/*
 * Shows the user's work-experience entries and sends adding or editing each one to
 * ResumeJobExperience. onCreate turns the JSON array extra into maps of display values with
 * converted dates, and a SimpleAdapter binds them to list rows. Clicking a row passes its values
 * with request code 1 and remembers its index in location; the add button uses request code 2.
 * When the editor returns result code 10, onActivityResult builds a map from its extras and either
 * replaces the remembered row or appends a new one.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybetix.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeEditJobActivity extends Activity {
	private String userId;// 联系人ID
	private String loginName;// 登录名
	private ImageButton backbtn;
	private ImageButton addbtn;
	private ListView listview;
	private SimpleAdapter adapter;
	/**
	 * Backs the adapter directly, so changes show after notifyDataSetChanged.
	 */
	private List<Map<String, ?>> list;
	/**
	 * Row index of the last clicked entry, replaced when request code 1 returns.
	 */
	private int location;
	private TextView textView;// 没有记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_job);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		addbtn = (ImageButton) findViewById(R.id.savebtn);
		backbtn.setOnClickListener(new MyOnClickListener());
		addbtn.setOnClickListener(new MyOnClickListener());
		textView = (TextView) findViewById(R.id.nojobexperience);
		userId = getIntent().getStringExtra("UserId");
		loginName = getIntent().getStringExtra("loginName");
		list = new ArrayList<Map<String, ?>>();

		/**************** 工作经验 ****************/
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra("json"));
			// An empty array shows the no-records text, which is hidden again when the first entry
			// is added.
			if (array.length() == 0) {
				textView.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);// 获取数组里的第i个对象
					Map<String, String> map = new HashMap<String, String>();
					// Both dates pass through CommonUtil.getGLdate before they are displayed or
					// handed to the editor.
					map.put("TimeBegin", CommonUtil.getGLdate(object.getString("TimeBegin")));
					map.put("TimeEnd", CommonUtil.getGLdate(object.getString("TimeEnd")));
					map.put("CompanyName", object.getString("CompanyName"));
					// The record Id is stored under jobId so an edit can refer to the same record.
					map.put("jobId", object.getString("Id"));
					map.put("CompanyPost", object.getString("CompanyPost"));
					map.put("Position", object.getString("Position"));
					map.put("Description", object.getString("Description"));
					list.add(map);

				}

			}
		} catch (JSONException e) {
			// On a parse error the rows added before it stay in list, and the adapter below is
			// still built.
			e.printStackTrace();
		}
		// The five keys bind to the five row views by position; CompanyPost and jobId are stored
		// but not shown.
		adapter = new SimpleAdapter(ResumeEditJobActivity.this, list, R.layout.listview_job_experience, 
				new String[] { "CompanyName", "Position", "TimeBegin", "TimeEnd","Description"},
				new int[] { R.id.job_experience_name, R.id.job_experience_position, R.id.job_experience_time,
						R.id.job_experience_endtime,R.id.job_experience_express });
		listview = (ListView) findViewById(R.id.joblistview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new MyOnItemClickListener());
	}

	/*********** 工作经历的监听事件 *****************/
	private final class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			location = position;
			// Values are read from the clicked map and sent under the same names, plus userId and
			// loginName, with tag "update".
			String name = (String) list.get(position).get("CompanyName");
			String TimeBegin = (String) list.get(position).get("TimeBegin");
			String TimeEnd = (String) list.get(position).get("TimeEnd");
			String jobId = (String) list.get(position).get("jobId");
			String CompanyPost = (String) list.get(position).get("CompanyPost");
			String Position = (String) list.get(position).get("Position");
			String Description = (String) list.get(position).get("Description");
			Intent intent = new Intent(ResumeEditJobActivity.this, ResumeJobExperience.class);
			intent.putExtra("tag", "update");
			intent.putExtra("name", name);
			intent.putExtra("TimeBegin", TimeBegin);
			intent.putExtra("TimeEnd", TimeEnd);
			intent.putExtra("jobId", jobId);
			intent.putExtra("CompanyPost", CompanyPost);
			intent.putExtra("Position", Position);
			intent.putExtra("userId", userId);
			intent.putExtra("loginName",loginName);
			intent.putExtra("Description", Description);
			startActivityForResult(intent, 1);
		}
	}

	// 按钮事件的监听
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;

			case R.id.savebtn: {// 跳转到新增工作经验界面
				Intent intent = new Intent(ResumeEditJobActivity.this, ResumeJobExperience.class);
				intent.putExtra("userId", userId);
				intent.putExtra("loginName", loginName);
				intent.putExtra("tag", "add");
				// Tag "add" and request code 2 lead to the append branch of onActivityResult.
				startActivityForResult(intent, 2);
				break;
			}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 is handled. The returned extras use different names from the list
		// keys and are remapped here; for example, "place" becomes CompanyPost and "express"
		// becomes Description.
		if (resultCode == 10) {
			String name = data.getStringExtra("name");// 获取工作经验的名称
			String place = data.getStringExtra("place");
			String begintime = data.getStringExtra("begintime");// 获取工作的开始时间
			String endtime = data.getStringExtra("endtime");// 获取工作的结束时间
			String position = data.getStringExtra("position");// 岗位职位
			String express = data.getStringExtra("express");
			String jobId = data.getStringExtra("jobId");
			Map<String, String> map = new HashMap<String, String>();
			map.put("TimeBegin", begintime);
			map.put("TimeEnd", endtime);
			map.put("CompanyName", name);
			map.put("Position", position);
			map.put("Description", express);
			map.put("CompanyPost", place);
			map.put("jobId", jobId);
			System.out.println(map.toString());
			// Request code 1 replaces the row at location, and any other request code appends the
			// row and hides the no-records text.
			if (requestCode == 1) {
				list.set(location, map);
				adapter.notifyDataSetChanged();
			} else {
				list.add(map);
				textView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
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
