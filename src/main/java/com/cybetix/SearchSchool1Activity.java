/*
 * Lists the provinces from aa.txt, minus the first entry, and lets the user drill down to a school
 * list. The first four rows start a background thread that requests schools for a fixed CityId,
 * stores the response text in the json field and posts a message to handler. On the main thread,
 * handler then either shows a network error dialog or opens SearchSchool3Activity with that text.
 * Other rows open SearchSchool2Activity with the row's City list. Both child screens use request
 * code 7, and a 70 result from either is relayed to this activity's caller.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cybetix.bean.City;
import com.cybetix.bean.Provice;
import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSchool1Activity extends Activity {
	private List<Provice> provicelist;
	private List<Map<String, ?>> list;
	private String provices[];
	private ListView listView;
	/**
	 * Written by the worker thread and read by handler once message 1 arrives; each new request
	 * overwrites it.
	 */
	private String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_search_provice);
		InputStream input = null;
		this.provicelist = new ArrayList<Provice>();

		try {
			input = getAssets().open("aa.txt");
			String json = new String(StreamTool.read(input));
			this.provicelist = parseJSON(json);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Drops the first parsed entry, so row 0 is the second entry of aa.txt and the switch
		// below counts positions in this trimmed list.
		this.provicelist.remove(0);
		// 使用数组处理
		list = new ArrayList<Map<String, ?>>();
		provices = new String[this.provicelist.size()];
		for (int i = 0; i < this.provicelist.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			provices[i] = provicelist.get(i).getName();
			item.put("provice", provices[i]);
			list.add(item);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, list,
				R.layout.listview_personal_search_provice,
				new String[] { "provice" }, new int[] { R.id.txt_search_provice });

		listView = (ListView) findViewById(R.id.listview_search_provice);
		listView.setAdapter(listItemAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				List<City> citylist = provicelist.get(position).getCitys();
					// 直辖市直接按城市编号查询学校，其余进入城市列表
					switch (position) {
					case 0:
								// The request runs off the main thread because it waits on the
								// network; the result is handed back through handler instead of
								// touching views here.
								new Thread() {					
									public void run() {
										Map<String, String> map = new HashMap<String, String>();
										map.put("action", "getschool");
										map.put("CityId", "100");
										try {
											// The response bytes are decoded with the platform
											// default charset, and message 1 is sent only after
											// json has been assigned.
											json = new String(StreamTool.read(GetWebDate.getDate(map)));
											handler.sendMessage(handler.obtainMessage(1));
										} catch (Exception e) {
											// Any exception from the request or the read posts -1,
											// which makes handler show the error dialog.
											handler.sendMessage(handler.obtainMessage(-1));
											e.printStackTrace();
										}
									}
								}.start();			
						break;
					case 1:
								new Thread() {					
									public void run() {
										Map<String, String> map = new HashMap<String, String>();
										map.put("action", "getschool");
										map.put("CityId", "200");
										try {
											json = new String(StreamTool.read(GetWebDate.getDate(map)));
											handler.sendMessage(handler.obtainMessage(1));
										} catch (Exception e) {
											handler.sendMessage(handler.obtainMessage(-1));
											e.printStackTrace();
										}
									}
								}.start();	
						break;
					case 2:
								new Thread() {					
									public void run() {
										Map<String, String> map = new HashMap<String, String>();
										map.put("action", "getschool");
										map.put("CityId", "500");
										try {
											json = new String(StreamTool.read(GetWebDate.getDate(map)));
											handler.sendMessage(handler.obtainMessage(1));
										} catch (Exception e) {
											handler.sendMessage(handler.obtainMessage(-1));
											e.printStackTrace();
										}
									}
								}.start();	
						break;
					case 3:
								new Thread() {					
									public void run() {
										Map<String, String> map = new HashMap<String, String>();
										map.put("action", "getschool");
										map.put("CityId", "600");
										try {
											json = new String(StreamTool.read(GetWebDate.getDate(map)));
											handler.sendMessage(handler.obtainMessage(1));
										} catch (Exception e) {
											handler.sendMessage(handler.obtainMessage(-1));
											e.printStackTrace();
										}
									}
								}.start();	
						break;
					default:
						// Reached for positions 4 and above.
						Intent intent = new Intent(SearchSchool1Activity.this,SearchSchool2Activity.class);
						intent.putExtra("citys", citylist.toArray());
						startActivityForResult(intent, 7);
						break;
				}	
			}
		});
	}

	/**
	 * Same layout as aa.txt in SearchProviceActivity: "城市代码" holds provinces with "省" and a "市"
	 * array of items with "CityName" and "id". Any missing key throws, and onCreate catches it.
	 */
	private List<Provice> parseJSON(String json) throws Exception {
		List<Provice> provicelist = new ArrayList<Provice>();
		// Keeps only the span from the first '{' to the last '}' inclusive, so text wrapped around
		// the object is ignored.
		String jsonstring = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
		JSONObject citycode = new JSONObject(jsonstring);
		JSONArray provicearry = citycode.getJSONArray("城市代码");
		for (int i = 0; i < provicearry.length(); i++) {
			Provice provice = new Provice();
			List<City> citylist = new ArrayList<City>();
			JSONObject jsonprovice = provicearry.getJSONObject(i);
			String provicename = jsonprovice.getString("省");
			
			JSONArray cityarry = jsonprovice.getJSONArray("市");
			for (int j = 0; j < cityarry.length(); j++) {
				City city = new City();
				JSONObject jsoncity = cityarry.getJSONObject(j);
				String cityname = jsoncity.getString("CityName");
				String cityid = jsoncity.getString("id");
				city.setName(cityname);
				city.setNumber(cityid);
				citylist.add(city);
			}
			provice.setCitys(citylist);
			provice.setName(provicename);
			provicelist.add(provice);
		}
		return provicelist;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7 covers both SearchSchool2Activity and SearchSchool3Activity, so a 70 from
		// either ends this screen and passes on the child's data.
		if (requestCode == 7 && resultCode == 70) {
			setResult(70, data);
			finish();
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * messages run there and may show dialogs and start activities. Message -1 shows the neterror
	 * string, and message 1 passes json under "json".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				CommonUtil.showDialog(SearchSchool1Activity.this,
						getString(R.string.neterror));
				break;
			case 1:
				Intent intent = new Intent(SearchSchool1Activity.this,
						SearchSchool3Activity.class);
				intent.putExtra("json", json);
				startActivityForResult(intent, 7);
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can track time on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
