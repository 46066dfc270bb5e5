/*
 * Loads the user's collected job posts on a background thread, shows them in a list, and fetches
 * one job's full details when a row is tapped. Worker threads only fill result or a message object
 * and post to handler. Parsing, list updates and starting JobSearchMoreActivity all happen in the
 * handler on the main looper. list is the adapter's backing data, so rows appended by getDate
 * appear after notifyDataSetChanged, and a tapped position picks the matching map.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCollectActivity extends Activity {
	
	private ImageButton backbtn;
	private SimpleAdapter adapter;
	/**
	 * Each entry holds jobname, time, comname and jobId; the first three are bound to row views,
	 * and jobId is kept only for the item click.
	 */
	private List<Map<String,?>> list;
	private ListView listView;
	private TextView textView;
	
	private SharedPreferencesUtil preferencesUtil;
	/**
	 * Written by the loading thread before message 1 is sent, and read by the handler when that
	 * message is handled.
	 */
	private String result;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_collect);
		
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),"userInfo");
		
		backbtn = (ImageButton) this.findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoCollectActivity.this.finish();
			}
		});
		textView = (TextView) this.findViewById(R.id.txt);
		list = new ArrayList<Map<String,?>>();
		listView = (ListView) this.findViewById(R.id.listview_job_collect);
		
		// The thread starts before adapter is assigned, but its message is handled on the main
		// looper only after onCreate returns, so adapter is set by then.
		new Thread(){
			public void run(){
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getcollectpost");
				// The user id goes under the key Pid for this action.
				map.put("Pid", preferencesUtil.getUserId());
				try {
					InputStream in = GetWebDate.getDate(map);
					byte[] data = StreamTool.read(in);
					result = new String(data);
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(-1));
					e.printStackTrace();
				}
			};
		}.start();
		
		// Keys and view ids pair by position: jobname to collect_position, time to collect_time,
		// comname to collect_company.
		adapter = new SimpleAdapter(this
	            , list
	            , R.layout.listview_collect
	            , new String[]{"jobname","time","comname"},
	            new int[]{R.id.collect_position,R.id.collect_time,R.id.collect_company});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		
	}

	/**
	 * Appends to list and never clears it. A missing key throws partway through, keeping rows
	 * already added; message 1 then notifies the adapter itself.
	 */
	protected void getDate(String result) throws Exception{
		JSONArray array = new JSONArray(result);
		// An empty array only reveals the empty-list text and leaves the adapter untouched.
		if(array.length()==0){
			textView.setVisibility(View.VISIBLE);
		}
		else {
			for (int i = 0; i < array.length(); i++) {		
				JSONObject object = array.getJSONObject(i);
				String jobname = object.getString("JobName");
				String comname = object.getString("ComName");
				String jobId = object.getString("JobId");
				String time = object.getString("CreateTime");
				// Keeps the text before the first space as the shown time; a value without a space
				// is kept whole.
				String timearray[] = time.split(" ");
				String timeString = timearray[0];
				Map<String, String> map = new HashMap<String, String>();
				map.put("jobname", jobname);
				map.put("comname", comname);
				map.put("jobId", jobId);
				map.put("time", timeString);
				list.add(map);
			} 
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Message 1 reads result as the list; message 2 carries one job's details as obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(VideoCollectActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:			
				try {
					getDate(result);
				} catch (Exception e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					Toast.makeText(VideoCollectActivity.this, R.string.json_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Intent intent = new Intent(VideoCollectActivity.this,JobSearchMoreActivity.class);
				intent.putExtra("result", (String) msg.obj);
				VideoCollectActivity.this.startActivity(intent);
			}
		};
	};
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			// Because the adapter is built directly over list, the clicked position is also the
			// index of that row's map.
			final String jobId = (String) (list.get(position).get("jobId"));
			new Thread(){
				public void run() {
					super.run();
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "serchjobbyid");
					map.put("JobId",jobId);
					try {
						InputStream in = GetWebDate.getDate(map);
						byte[] data = StreamTool.read(in);
						// The reply travels as the message's obj rather than in result, so each
						// tap's reply reaches the handler with its own message.
						handler.sendMessage(handler.obtainMessage(2, new String(data)));
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(-1));
						e.printStackTrace();
					}
				}
			}.start();
		}
		
	}
	
	public void onResume() {
		super.onResume();
	    // Reports the resume to the analytics agent, paired with the pause report below.
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
    }
	
}
