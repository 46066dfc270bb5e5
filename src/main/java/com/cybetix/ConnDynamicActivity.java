/*
 * Shows the private letters the logged-in user has received. onCreate reads the user id from the
 * userInfo preferences and starts a background thread that sends a getmessages request and parses
 * the JSON array reply into one string map per letter. The thread then posts a what code to the
 * handler, which runs on the main thread and either binds the list or reveals the empty-state
 * text. Tapping a row copies every key of that letter's map into the extras of a
 * SendLetterActivity intent.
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

import com.cybetix.utils.CommonUtil;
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

/*收到的私信列表*/
public class ConnDynamicActivity extends Activity {

	private List<Map<String, String>> list;// 私信，键即SendLetterActivity读取的extra名
	private ListView listView;
	private TextView textView;
	private ImageButton backbtn;
	private String userId;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conn_dynamic);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		textView = (TextView) findViewById(R.id.noletter);
		listView = (ListView) findViewById(R.id.messageList);
		// Read once here; the worker thread below captures this value, so it must be set before
		// the thread starts.
		userId = new SharedPreferencesUtil(getApplicationContext(), "userInfo").getUserId();
		list = new ArrayList<Map<String, String>>();
		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getmessages");
					map.put("UserId", userId);
					// The whole reply is read into one string before parsing; a network or stream
					// failure throws and jumps to the catch below.
					result = new String(StreamTool.read(GetWebDate.getDate(map)));
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, String> letter = new HashMap<String, String>();
						letter.put("sendid", object.getString("SendId"));
						letter.put("sendname", object.getString("SendName"));
						letter.put("sendPhoto", object.getString("SendPhoto"));
						letter.put("sendcontent", object.getString("Content"));
						// SendTime arrives as a string holding a long, which
						// CommonUtil.getSendtime formats; a non-numeric value throws
						// NumberFormatException and ends in the catch with code -1.
						letter.put("sendtime", CommonUtil.getSendtime(Long.parseLong(object.getString("SendTime"))));
						list.add(letter);
					}
					// Code 1 binds the list and code 3 shows the noletter text; for example a
					// reply of "[]" has length 0, so it sends 3.
					handler.sendMessage(handler.obtainMessage(array.length() != 0 ? 1 : 3));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in the request, in JSON parsing or in time parsing ends here and
					// shows the neterror toast.
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}.start();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ConnDynamicActivity.this, SendLetterActivity.class);
				Map<String, String> letter = list.get(position);
				// Every stored key (sendid, sendname, sendPhoto, sendcontent, sendtime) becomes an
				// extra with the same name and value.
				for (String key : letter.keySet()) {
					intent.putExtra(key, letter.get(key));
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * The handler is created as a field initializer during construction on the main thread, so
	 * handleMessage runs on that thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ConnDynamicActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only three of the five keys are displayed; the from and to arrays pair up by
				// position, so sendname goes to msgname.
				listView.setAdapter(new SimpleAdapter(ConnDynamicActivity.this, list, R.layout.list_message_item,
						new String[] { "sendname", "sendtime", "sendcontent" },
						new int[] { R.id.msgname, R.id.msgtime, R.id.msgcontent }));
				break;
			case 3:
				textView.setVisibility(View.VISIBLE);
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
