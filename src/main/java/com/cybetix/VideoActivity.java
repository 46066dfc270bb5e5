/*
 * Shows six tappable text views; three open other screens directly, and three first fetch data
 * from the server and then pick a screen from the reply. Those three run getDate or getSecret
 * inside the click handler, which store the reply in result and urlName. Only after the fetch
 * returns do they post a message to handler, which reads those fields to build the next Intent.
 * Any exception from a fetch becomes message -1, which shows a network error toast.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoActivity extends Activity {

	private TextView videotxt;
	private TextView addresstxt;
	private TextView secrettxt;
	private TextView listtxt;
	private TextView lettertxt;
	private TextView neartxt;
	
	private SharedPreferencesUtil preferencesUtil;
	/**
	 * Raw reply text of the latest fetch, passed on as the "json" extra; each getDate or getSecret
	 * call overwrites it.
	 */
	private String result;
	/**
	 * Set only by getSecret; messages 1 and 2 check whether it is blank after trimming.
	 */
	private String urlName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// Must exist before any click, since every fetch and the Intents for messages 1 and 2 read
		// the user id from it.
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),"userInfo");
		initView();
	}
	
	private void initView() {
		
		videotxt = (TextView) this.findViewById(R.id.video_video);
		addresstxt = (TextView) this.findViewById(R.id.video_address);
		listtxt = (TextView) this.findViewById(R.id.video_friendlist);
		lettertxt = (TextView) this.findViewById(R.id.video_letter);
		neartxt = (TextView) this.findViewById(R.id.video_near);
		secrettxt = (TextView) this.findViewById(R.id.video_secret);
		
		// Each view gets its own listener instance, but all of them share the one switch on the
		// view id.
		videotxt.setOnClickListener(new MyOnClickListener());
		addresstxt.setOnClickListener(new MyOnClickListener());
		listtxt.setOnClickListener(new MyOnClickListener());
		lettertxt.setOnClickListener(new MyOnClickListener());
		secrettxt.setOnClickListener(new MyOnClickListener());
		neartxt.setOnClickListener(new MyOnClickListener());

	}
	
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// Message 3 is posted only after getDate has returned, so the handler sees the new
			// result; on failure, -1 is posted instead and nothing opens.
			case R.id.video_video:
				try {
					getDate();
					handler.sendMessage(handler.obtainMessage(3));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
				break;
			// The address and secret cases make the same getSecret request and differ only in the
			// message number, which decides the screen to open.
			case R.id.video_address:
				try {
					getSecret();
					handler.sendMessage(handler.obtainMessage(2));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
				break;
			case R.id.video_secret://查看私密
				try {
					getSecret();
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
				break;
			case R.id.video_friendlist://朋友列表
				Intent listintent = new Intent(VideoActivity.this, ConnListActivity.class);
				VideoActivity.this.startActivity(listintent);
				break;
			case R.id.video_letter:
				Intent letterintent = new Intent(VideoActivity.this, ConnDynamicActivity.class);
				VideoActivity.this.startActivity(letterintent);
				break;
			case R.id.video_near://附近的人
				Intent nearintent = new Intent(VideoActivity.this, ConnNearActivity.class);
				VideoActivity.this.startActivity(nearintent);
				break;
						
			}
		}
	}
	
	/**
	 * Builds a GetShowURL request for the current user, reads the whole reply as text in the
	 * platform default charset and parses it as a JSON object. getString throws when urlName is
	 * absent, so the caller posts -1 rather than opening a screen.
	 */
	private void getSecret() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "GetShowURL");
		map.put("UserId",preferencesUtil.getUserId());
		InputStream in = GetWebDate.getDate(map);
		byte[] data = StreamTool.read(in);
		result = new String(data);
		
		JSONObject object = new JSONObject(result);
		urlName = object.getString("urlName");
	}
	
	/**
	 * Sends a getperson request with both the user id and the login name, and keeps the reply
	 * unparsed in result; urlName is left as it was.
	 */
	public void getDate() throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getperson");
		map.put("UserId",preferencesUtil.getUserId());
		map.put("logonName",preferencesUtil.getLoginname());
		InputStream in = GetWebDate.getDate(map);
		byte[] data = StreamTool.read(in);
		result = new String(data);

	}
	
	// 消息处理
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
					// urlName is the value getSecret just parsed; a blank or all-space name such
					// as "  " trims to length 0, which shows the no-address toast instead of
					// opening the room.
					if(urlName.trim().length()>0) {
						Intent intent = new Intent( VideoActivity.this,VideoSecretActivity.class);
						intent.putExtra("json", result);
						intent.putExtra("userId", preferencesUtil.getUserId());
						VideoActivity.this.startActivity(intent);
					}
					else {
						Toast.makeText(VideoActivity.this,
								R.string.video_no_url, Toast.LENGTH_SHORT)
								.show();//没有地址不能开启自己的私密房间
					}
				
				break;
			case 2:
				// A blank address sends the user to the screen that writes one, and a non-blank
				// one to the screen that shows it; both get the same json and userId extras.
				if(urlName.trim().length()>0) {
					Intent intent = new Intent(VideoActivity.this, VideoUrlActivity.class);
					intent.putExtra("json", result);
					intent.putExtra("userId", preferencesUtil.getUserId());
					VideoActivity.this.startActivity(intent);
				}
				else {
					Intent intent = new Intent(VideoActivity.this,VideoWriteUrlActivity.class);
					intent.putExtra("json", result);
					intent.putExtra("userId", preferencesUtil.getUserId());
					VideoActivity.this.startActivity(intent);
				}
				break;
			case 3:
				Intent intent = new Intent( VideoActivity.this,AddFriendActivity.class);
				// AddFriendActivity receives the flag "self" together with the unparsed getperson
				// reply.
				intent.putExtra("flag", "self");
				intent.putExtra("json", result);
				VideoActivity.this.startActivity(intent);
				break;
			case -1:
				Toast.makeText(VideoActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass, so the default back handling in
        // Activity.onKeyDown does not run for it; other keys still go through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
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
