/*
 * Lists users near the device's current position. onCreate asks MyLocationManager for a fix and
 * passes it the shared handler. The first fix, what 1 with the Location in obj, cancels the
 * location callback and calls getNear, which sends the coordinates and fills two parallel lists:
 * NearFriend objects for lookups and name/distance rows for display. A tap or long press calls
 * getPerson, which stores that person's profile JSON in frienddate and then posts 4 or 5, so the
 * handler opens AddFriendActivity or FriendDateActivity. Every background result reaches the UI
 * only through the handler's what codes.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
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

import com.cybetix.bean.NearFriend;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.MyLocationManager;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*附近的人*/
public class ConnNearActivity extends Activity {

	/**
	 * Filled in the same loop and in the same order as rows, so a list-view position indexes both
	 * lists.
	 */
	private List<NearFriend> list;
	private List<Map<String, String>> rows;// 列表显示的姓名和距离
	private ListView listView;
	private TextView textView;
	private ImageButton backbtn;
	private MyLocationManager locationManager;
	private String userId;
	private String result;
	/**
	 * Overwritten by each getPerson call and read by handler cases 4 and 5 after that call posts
	 * its code.
	 */
	private String frienddate;// 点击的人的资料json

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conn_near);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		textView = (TextView) findViewById(R.id.nonear);
		listView = (ListView) findViewById(R.id.nearList);
		userId = new SharedPreferencesUtil(getApplicationContext(), "userInfo").getUserId();
		list = new ArrayList<NearFriend>();
		rows = new ArrayList<Map<String, String>>();
		// 点击打开名片，长按打开详细资料
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position comes from the adapter built on rows, and list has the same order,
				// so it picks the matching NearFriend.
				getPerson(list.get(position), 4);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				getPerson(list.get(position), 5);
				// Returning true marks the long press as consumed, so the framework does not also
				// deliver it as a click.
				return true;
			}
		});
		// 定位结果: -1 没有可用的定位, 1 得到位置
		locationManager = new MyLocationManager(this);
		locationManager.getMeLocation(handler);
	}

	/**
	 * 把自己的位置告诉服务器，取回附近的人（由近到远）
	 */
	private void getNear(final Location location) {
		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getnear");
					map.put("UserId", userId);
					// Appending to "" turns each double into its decimal string form for the
					// request map.
					map.put("Longitude", location.getLongitude() + "");
					map.put("Latitude", location.getLatitude() + "");
					result = new String(StreamTool.read(GetWebDate.getDate(map)));
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						NearFriend friend = new NearFriend(object.getString("userid"), object.getString("username"),
								object.getString("logonname"), object.getString("photo"), object.getString("distance"));
						list.add(friend);
						Map<String, String> row = new HashMap<String, String>();
						row.put("name", friend.name);
						// The distance string is shown with a metre suffix, for example "350"
						// becomes "350米".
						row.put("distance", friend.distance + "米");
						rows.add(row);
					}
					// Code 2 binds the rows and code 3 shows the nonear text when the server
					// returned no one.
					handler.sendMessage(handler.obtainMessage(array.length() != 0 ? 2 : 3));
				} catch (Exception e) {
					e.printStackTrace();
					// Network and parsing failures use code 0 because -1 is already taken by the
					// location error.
					handler.sendMessage(handler.obtainMessage(0));
				}
			}
		}.start();
	}

	/**
	 * 取得这个人的资料，what: 4 打开名片, 5 打开详细资料
	 */
	private void getPerson(final NearFriend friend, final int what) {
		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getperson");
					map.put("logonName", friend.loginName);
					map.put("userId", friend.id);
					frienddate = new String(StreamTool.read(GetWebDate.getDate(map)));
					// The what value chosen by the caller is passed back unchanged, so the same
					// fetch serves both the card view and the detail view.
					handler.sendMessage(handler.obtainMessage(what));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0));
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ConnNearActivity.this, R.string.location_error, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ConnNearActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 只取一次位置
				locationManager.cancleCallBack();
				// The location manager puts the fix in msg.obj, so the cast relies on code 1
				// always carrying a Location.
				getNear((Location) msg.obj);
				break;
			case 2:
				listView.setAdapter(new SimpleAdapter(ConnNearActivity.this, rows, R.layout.list_friend_near_item,
						new String[] { "name", "distance" }, new int[] { R.id.friend_name, R.id.friend_distance }));
				break;
			case 3:
				textView.setVisibility(View.VISIBLE);
				break;
			case 4:
				// 不是好友也不是自己，可以加好友
				Intent intent = new Intent(ConnNearActivity.this, AddFriendActivity.class);
				intent.putExtra("flag", "near");
				intent.putExtra("json", frienddate);
				startActivity(intent);
				break;
			case 5:
				Intent dateintent = new Intent(ConnNearActivity.this, FriendDateActivity.class);
				dateintent.putExtra("json", frienddate);
				startActivity(dateintent);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels the location request again here as well, since case 1 is never reached if no fix
		// arrives.
		locationManager.cancleCallBack();
		super.onDestroy();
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
