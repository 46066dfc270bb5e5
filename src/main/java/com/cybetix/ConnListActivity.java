/*
 * Shows the friends of the user whose id is read from the "userInfo" preferences. onCreate starts
 * a thread that asks for "getfriends" and parses the reply as a JSON array into Friend objects in
 * list. It then posts message 1 with that list, or 3 when the array is empty, which reveals the
 * no-friend text. Tapping a row fetches that friend's profile with "getperson" and opens
 * AddFriendActivity with the raw reply. Long-pressing a row offers a delete that sends "delfriend"
 * and, on reply "1", drops the row. Worker threads only fill result, frienddate or deldate and
 * post messages; every view change happens in the handler.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.adapter.FriendlistAdapter;
import com.cybetix.bean.Friend;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*朋友列表展示*/
public class ConnListActivity extends Activity {

	/**
	 * The same object becomes the adapter's data in case 1, so removing from it and calling
	 * notifyDataSetChanged updates the rows, and menu and click positions index straight into it.
	 */
	private List<Friend> list;//存放朋友list
	private ListView listView;
	private FriendlistAdapter adapter;
	private String result;//网络获取到的数据
	private String userId;
	private SharedPreferencesUtil preferencesUtil;
	private TextView textView;
	private String frienddate;// 跳转进朋友资料页面 返回的json数据
	private ImageButton backbtn;
	/**
	 * External "cache" directory, created here when missing and handed to FriendlistAdapter;
	 * FriendDateActivity looks for avatar files in the same place.
	 */
	private File cache;
	private String deldate;//删除朋友时的返回值 1成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conn_list);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		textView=(TextView) findViewById(R.id.nofriend);
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");
		userId = preferencesUtil.getUserId();

		listView = (ListView) findViewById(R.id.friendList);
		list=new ArrayList<Friend>();
		//获取该用户的所有朋友信息
		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getfriends");
					map.put("UserId", userId);
					InputStream in = GetWebDate.getDate(map);
					result = new String(StreamTool.read(in));
					System.out.println("朋友列表"+result);
					// Each element must carry userid, photo, logonname and username; a reply that
					// is not an array or lacks one of these keys ends in the catch and message -1.
					JSONArray array=new JSONArray(result);
					if (array.length()!=0) {
						for(int i=0;i<array.length();i++){
							JSONObject object=array.getJSONObject(i);
							Friend friend=new Friend();
							friend.id = object.getString("userid");
							friend.imagepath = object.getString("photo");
							friend.loginName = object.getString("logonname");
							friend.name = object.getString("username");
							System.out.println(friend.toString());
							list.add(friend);
						}
						handler.sendMessage(handler.obtainMessage(1,list));
					} else {
						handler.sendMessage(handler.obtainMessage(3));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}.start();
		listView.setOnItemClickListener(new MyItemClickListener());
		registerForContextMenu(listView);
	}
	//上下文菜单点击事件
	public boolean onContextItemSelected(MenuItem item) {
		// menuInfo.position is the long-pressed row's index into list.
		AdapterView.AdapterContextMenuInfo menuInfo=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The deleted friend goes with message 4, so case 4 removes that row once its delete
		// reply arrives.
		final Friend friend=list.get(menuInfo.position);
		switch (item.getItemId()) {
		case R.id.delete:
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						deleteFriend(friend);
						// deleteFriend has stored the reply in deldate before this message is
						// posted, so case 4 reads the answer to this delete.
						handler.sendMessage(handler.obtainMessage(4, friend));
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(-1));
					}
				}
			}.start();
			break;
		}
		return true;
	}
	//删除好友
	protected void deleteFriend(Friend friend) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "delfriend");
		map.put("MyPid", userId);
		// The keys here are MyPid for the user and FPid for the friend, unlike UserId used by
		// getfriends.
		map.put("FPid", friend.id);//朋友id
		InputStream in = GetWebDate.getDate(map);
		deldate = new String(StreamTool.read(in));// "1" 成功
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.delete_friend, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	private final class MyItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both values are read on the main thread before the thread starts, so the thread
			// itself never touches list.
			final String loginname = list.get(position).loginName;
			final String friendId=list.get(position).id;
			new Thread() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getperson");
					map.put("logonName", loginname);
					map.put("userId", friendId);
					InputStream in;
					try {
						in = GetWebDate.getDate(map);
						frienddate = new String(StreamTool.read(in));
						handler.sendMessage(handler.obtainMessage(2));
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(-1));
						e.printStackTrace();
					}

				}
			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ConnListActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The adapter is created only here; rows, and so the context menu that leads to
				// case 4, exist only after this runs.
				adapter=new FriendlistAdapter(ConnListActivity.this, (List<Friend>)msg.obj, R.layout.list_friend_item, cache);
				listView.setAdapter(adapter);
				break;
			case 2:
				Intent intent = new Intent(ConnListActivity.this,
						AddFriendActivity.class);// 跳转到朋友详细页面
				intent.putExtra("flag", "friend");
				// The raw getperson reply is passed on unparsed, with flag "friend" for the
				// receiving screen.
				intent.putExtra("json", frienddate);
				startActivity(intent);
				break;
			case 3:
				textView.setVisibility(View.VISIBLE);
				break;
				case 4:
					if (deldate.equals("1")) {
						// msg.obj is the very Friend taken from list when the menu item was
						// chosen, so remove(Object) finds that entry.
						list.remove(msg.obj);
						adapter.notifyDataSetChanged();
						Toast.makeText(ConnListActivity.this, R.string.delfriend_succ, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(ConnListActivity.this, R.string.delfriend_error, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		};
	};
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session calls; each onResume here is paired with the onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
