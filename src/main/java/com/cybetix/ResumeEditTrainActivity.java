/*
 * Shows a resume's training entries, parsed from a JSON array passed in the launching intent, and
 * hands each edit or addition to ResumeTrainActivity. Each row is a map with the keys AgencyName,
 * TimeBegin, TimeEnd, Description and trainId. Tapping a row saves its index in location and
 * starts request 1. The add button starts request 2. When a result with code 10 comes back,
 * onActivityResult builds a new map and either replaces the row at location or appends it, then
 * refreshes the adapter.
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

public class ResumeEditTrainActivity extends Activity {
	/* 返回 */
	private ImageButton backbtn;
	/* 加 */
	private ImageButton addbtn;
	/* 列表 */
	private ListView listview;
	/* 列表数据 */
	private List<Map<String, ?>> list;
	/* 适配器 */
	private SimpleAdapter adapter;
	/* 用户ID */
	private String userId;
	/* 点击的位置 */
	private int location;
	/* 没有数据 */
	private TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_train);
		
		backbtn=(ImageButton)findViewById(R.id.backbtn);
		addbtn=(ImageButton)findViewById(R.id.savebtn);
		backbtn.setOnClickListener(new MyOnClickListener());
		addbtn.setOnClickListener(new MyOnClickListener());
		textView=(TextView)findViewById(R.id.notrain);
		// The id is read under the key UserId but passed on to ResumeTrainActivity under userId.
		userId=getIntent().getStringExtra("UserId");
		/* 列表数据 */
		list=new ArrayList<Map<String,?>>();
		// A malformed json extra, or an entry missing one of the keys read below, raises a
		// JSONException that is only logged; rows added before the failure stay in the list.
		try {
			JSONArray jsonArray=new JSONArray(getIntent().getStringExtra("json"));
			// The no-training text is shown only for a valid empty array, and it stays visible
			// until an add result hides it.
			if(jsonArray.length()==0){
				textView.setVisibility(View.VISIBLE);
			}else{
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					Map<String, String> map=new HashMap<String, String>();
					// Dates from the JSON go through CommonUtil.getGLdate, but dates returned in a
					// result are stored exactly as received.
					map.put("TimeBegin", CommonUtil.getGLdate(jsonObject.getString("TimeBegin")));
					map.put("TimeEnd", CommonUtil.getGLdate(jsonObject.getString("TimeEnd")));
					map.put("AgencyName", jsonObject.getString("AgencyName"));
					map.put("trainId", jsonObject.getString("Id"));
					map.put("Description", jsonObject.getString("Description"));
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The key and view arrays pair up by index, for example AgencyName to train_name; trainId
		// stays in the map but is never displayed.
		adapter=new SimpleAdapter(this, list, R.layout.listview_train, new String[]{"AgencyName","TimeBegin","TimeEnd","Description"},new int[]{R.id.train_name,R.id.train_begintime,R.id.train_endtime,R.id.train_express});
		listview=(ListView)findViewById(R.id.joblistview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new MyOnItemClickListener());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 changes the list; any other code, including a cancelled child
		// screen, leaves it as it was.
		if(resultCode==10){
			/* 培训机构 */
			String name=data.getStringExtra("name");
			/* 开始时间 */
			String begintime=data.getStringExtra("begintime");
			/* 结束时间 */
			String endtime=data.getStringExtra("endtime");
			/* 介绍 */
			String express=data.getStringExtra("express");
			/* ID */
			String trainId=data.getStringExtra("trainId");
			Map<String, String> map=new HashMap<String, String>();
			map.put("TimeBegin", begintime);
			map.put("TimeEnd", endtime);
			map.put("AgencyName", name);
			map.put("Description", express);
			map.put("trainId", trainId);
			System.out.println(map.toString());
			// Request 1 comes only from a row tap, so location holds that row's index; for
			// example, tapping the third row sets location to 2 and list.set(2, map) replaces it.
			if(requestCode==1){
				list.set(location, map);
				adapter.notifyDataSetChanged();
			}else{
				list.add(map);
				textView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 列表监听
	 *
	 */
	private final class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// This is overwritten on every tap and read back in onActivityResult to pick the row
			// to replace.
			location=position;
			/* 培训机构 */
			String name=(String) list.get(position).get("AgencyName");
			/* 时间 */
			String TimeBegin=(String) list.get(position).get("TimeBegin");
			String TimeEnd=(String) list.get(position).get("TimeEnd");
			String trainId=(String) list.get(position).get("trainId");
			/* 介绍 */
			String Description=(String) list.get(position).get("Description");
			Intent intent=new Intent(ResumeEditTrainActivity.this, ResumeTrainActivity.class);
			intent.putExtra("tag", "update");
			intent.putExtra("name", name);
			intent.putExtra("TimeBegin", TimeBegin);
			intent.putExtra("TimeEnd", TimeEnd);
			intent.putExtra("trainId", trainId);
			intent.putExtra("userId", userId);
			intent.putExtra("Description", Description);
			// Request code 1 marks this launch as an update for onActivityResult.
			ResumeEditTrainActivity.this.startActivityForResult(intent, 1);
		}
		
	}
	
	/**
	 * 按钮监听
	 *
	 */
	private final class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				ResumeEditTrainActivity.this.finish();
				break;
			case R.id.savebtn:
				// An add sends only the user id and tag "add"; request code 2 sends the result
				// down the append branch.
				Intent intent=new Intent(ResumeEditTrainActivity.this, ResumeTrainActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("tag", "add");
				ResumeEditTrainActivity.this.startActivityForResult(intent, 2);
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume is paired with MobclickAgent.onPause in onPause so the session
		// timing on this screen matches.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
