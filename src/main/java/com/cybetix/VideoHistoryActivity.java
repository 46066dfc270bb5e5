/*
 * Loads the user's job history on a background thread, lists each entry with its read status, and
 * fetches one job's full details when a row is tapped. Threads only store result or attach the
 * reply to a message. Parsing, list updates and opening JobSearchMoreActivity run in handler on
 * the main looper. list backs the adapter, so a tapped position picks the map that holds that
 * row's jobId.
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

public class VideoHistoryActivity extends Activity {

	private ImageButton backbtn;
	private SimpleAdapter adapter;
	private List<Map<String, ?>> list;
	private ListView listView;
	private TextView textView;

	private SharedPreferencesUtil preferencesUtil;
	private String result;
	/**
	 * Labels indexed by the numeric ViewState value: the first (unread) for 0, the second (read)
	 * for 1.
	 */
	private String[] statuses = { "未阅读", "已阅读" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_history);

		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");

		backbtn = (ImageButton) this.findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoHistoryActivity.this.finish();
			}
		});
		textView = (TextView) this.findViewById(R.id.txt);
		list = new ArrayList<Map<String, ?>>();
		listView = (ListView) this.findViewById(R.id.listview_job_history);

		// Started before adapter is assigned; its message 1 is handled only after onCreate
		// returns, so adapter exists by then.
		new Thread() {
			public void run() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getmanagehistory");
				// This request sends both LogonName and UserID, with exactly that capitalization.
				map.put("LogonName", preferencesUtil.getLoginname());
				map.put("UserID", preferencesUtil.getUserId());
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
		// status is bound to history_status, next to the position, time and company views.
		adapter = new SimpleAdapter(
				this,
				list,
				R.layout.listview_history,
				new String[] { "jobname", "time", "comname", "status" },
				new int[] { R.id.history_position, R.id.history_time,
						R.id.history_company, R.id.history_status });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// jobId sits in each row map without being bound to a view; it exists for this
				// lookup.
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
							// The reply is carried as obj, so the handler does not touch result,
							// which still holds the history list.
							handler.sendMessage(handler.obtainMessage(2, new String(data)));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(-1));
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Appends without clearing. A failure on any row stops the loop; the handler then notifies the
	 * adapter of the rows already added and says the data could not be read.
	 */
	protected void getDate(String result) throws Exception {
		JSONArray array = new JSONArray(result);
		// An empty array only shows the empty-list text; the adapter is not notified.
		if (array.length() == 0) {
			textView.setVisibility(View.VISIBLE);
		} else {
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
				// ViewState "1" gives statuses[1]. A non-numeric value throws
				// NumberFormatException, and a number other than 0 or 1 throws
				// ArrayIndexOutOfBoundsException; either one ends the loop.
				String status = statuses[Integer.parseInt(object
						.getString("ViewState"))];
				Map<String, String> map = new HashMap<String, String>();
				map.put("jobname", jobname);
				map.put("comname", comname);
				map.put("time", timeString);
				map.put("jobId", jobId);
				map.put("status", status);
				list.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Message 1 parses result as the history list, and message 2 forwards its obj as one job's
	 * details.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(VideoHistoryActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					getDate(result);
				} catch (Exception e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					Toast.makeText(VideoHistoryActivity.this, R.string.json_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Intent intent = new Intent(VideoHistoryActivity.this,
						JobSearchMoreActivity.class);
				intent.putExtra("result", (String) msg.obj);
				VideoHistoryActivity.this.startActivity(intent);
			}
		};
	};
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
