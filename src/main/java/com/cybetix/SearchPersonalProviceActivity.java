/*
 * Shows a list of provinces loaded from a bundled JSON asset and returns the user's choice to the
 * calling screen as an activity result. The launching intent's "tag" extra picks one of four
 * modes, and each mode has its own result key and result code. The first few positions return a
 * fixed name at once. Any later position opens SearchPersonalCityActivity with that province's
 * cities, and onActivityResult hands its result back unchanged. In the "addfriend" mode a choice
 * is also sent to the server on a background thread through setHome, which writes the reply text
 * to a shared field that the handler checks on the main thread.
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
import android.widget.Toast;

import com.cybetix.bean.City;
import com.cybetix.bean.Provice;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPersonalProviceActivity extends Activity {
	/**
	 * Parsed provinces in display order. After the workplace trim, their indices match the adapter
	 * rows, so one click position indexes both.
	 */
	private List<Provice> provicelist;
	private ListView listView;
	private Intent intent;
	/**
	 * Adapter rows, one map per province holding the name under the key "provice", bound to
	 * txt_search_provice.
	 */
	private List<Map<String, ?>> list;
	private String[] provices;
	private SharedPreferencesUtil preferencesUtil;
	/**
	 * Name picked in addfriend mode, written on the main thread before the worker thread starts
	 * and read there by setHome.
	 */
	private String name;
	/**
	 * Mode chosen by the caller; clicks only act when it is huji, home, workplace or addfriend.
	 */
	private String tag;
	/**
	 * Server reply from setHome, assigned on the worker thread before message 1 is sent, so the
	 * handler reads the new value.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_search_provice);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");
		tag = this.getIntent().getStringExtra("tag");
		InputStream is = null;
		// Created before the try so that if reading or parsing the asset throws, the list is empty
		// rather than null.
		provicelist = new ArrayList<Provice>();
		try {
			is = getAssets().open("aa.txt");
			byte[] data = StreamTool.read(is);
			String json = new String(data);
			provicelist = parseJSON(json);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the asset stream whether or not parsing succeeded.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
  
		list = new ArrayList<Map<String, ?>>();
		provices = new String[provicelist.size()];
		for (int i = 0; i < provicelist.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			provices[i] = provicelist.get(i).getName();
			map.put("provice", provices[i]);
			list.add(map);
		}
		// 工作地点去掉第一项
		if (tag.equals("workplace")) {
			// Both lists drop the same entry so a click position still indexes provicelist
			// correctly; in this mode position 0 is the asset's second province.
			list.remove(0);
			provicelist.remove(0);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.listview_personal_search_provice, new String[] { "provice" },
				new int[] { R.id.txt_search_provice });
		listView = (ListView) findViewById(R.id.listview_search_provice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			List<City> citys;

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The clicked province's cities are read on every click but used only by the
				// default branches that open the city screen.
				citys = provicelist.get(pos).getCitys();
				if (tag.equals("huji")) {
					// Positions 0–4 return a literal name chosen by the case, not read from the
					// row, with result code 50 and finish. Any other position opens the city list
					// with request code 5.
					switch (pos) {
					case 0:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("huji", "不限");
						SearchPersonalProviceActivity.this.setResult(50, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 1:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("huji", "北京");
						SearchPersonalProviceActivity.this.setResult(50, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 2:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("huji", "上海");
						SearchPersonalProviceActivity.this.setResult(50, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 3:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("huji", "天津");
						SearchPersonalProviceActivity.this.setResult(50, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 4:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("huji", "重庆");
						SearchPersonalProviceActivity.this.setResult(50, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					default:
						intent = new Intent(SearchPersonalProviceActivity.this,
								SearchPersonalCityActivity.class);
						intent.putExtra("citys", citys.toArray());
						intent.putExtra("tag", "huji");
						startActivityForResult(intent, 5);
						break;
					}
				} else if (tag.equals("home")) {
					// Same layout as huji, but the result key is "home", the result code is 60 and
					// the city list uses request code 6.
					switch (pos) {
					case 0:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("home", "不限");
						SearchPersonalProviceActivity.this.setResult(60, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 1:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("home", "北京");
						SearchPersonalProviceActivity.this.setResult(60, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 2:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("home", "上海");
						SearchPersonalProviceActivity.this.setResult(60, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 3:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("home", "天津");
						SearchPersonalProviceActivity.this.setResult(60, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 4:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("home", "重庆");
						SearchPersonalProviceActivity.this.setResult(60, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					default:
						intent = new Intent(SearchPersonalProviceActivity.this,
								SearchPersonalCityActivity.class);
						intent.putExtra("tag", "home");
						intent.putExtra("citys", citys.toArray());
						startActivityForResult(intent, 6);
						break;
					}
				} else if (tag.equals("workplace")) {
					// Because the first entry was removed, positions 0–3 here return the literals,
					// each with its fixed "num" string and result code 10. Position 4 onward opens
					// the city list with request code 1.
					switch (pos) {
					case 0:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("workplace", "北京");
						intent.putExtra("num", "100");
						SearchPersonalProviceActivity.this.setResult(10, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 1:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("workplace", "上海");
						intent.putExtra("num", "200");
						SearchPersonalProviceActivity.this.setResult(10, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 2:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("workplace", "天津");
						intent.putExtra("num", "500");
						SearchPersonalProviceActivity.this.setResult(10, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					case 3:
						intent = new Intent(SearchPersonalProviceActivity.this,
								ResumeEditIntentActivity.class);
						intent.putExtra("workplace", "重庆");
						intent.putExtra("num", "600");
						SearchPersonalProviceActivity.this.setResult(10, intent);
						SearchPersonalProviceActivity.this.finish();
						break;
					default:
						intent = new Intent(SearchPersonalProviceActivity.this,
								SearchPersonalCityActivity.class);
						intent.putExtra("tag", "workplace");
						intent.putExtra("citys", citys.toArray());
						startActivityForResult(intent, 1);
						break;
					}
				}else if (tag.equals("addfriend")) {
					// Positions 0–4 set name and a fixed "num", set result 70 for
					// AddFriendActivity, start the upload thread and finish without waiting, so a
					// toast from the handler may show after this screen has closed.
					switch (pos) {
					case 0:
						name="不限";
						intent = new Intent(SearchPersonalProviceActivity.this,
								AddFriendActivity.class);
						intent.putExtra("home", name);
						intent.putExtra("num", "0");
						SearchPersonalProviceActivity.this.setResult(70, intent);
						new Thread(){
							@Override
							public void run() {
								super.run();
								try {
									// setHome runs before message 1 is posted, so result is
									// already set when the handler compares it. Any exception,
									// network or encoding, posts -1 instead.
									setHome();
									handler.sendMessage(handler.obtainMessage(1));
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(-1));
								}
								
							}
							
						}.start();
						SearchPersonalProviceActivity.this.finish();
						break;
					case 1:
						name="北京";
						intent = new Intent(SearchPersonalProviceActivity.this,
								AddFriendActivity.class);
						intent.putExtra("home", name);
						intent.putExtra("num", "100");
						SearchPersonalProviceActivity.this.setResult(70, intent);
						new Thread(){
							@Override
							public void run() {
								super.run();
								try {
									setHome();
									handler.sendMessage(handler.obtainMessage(1));
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(-1));
								}
								
							}
							
						}.start();
						SearchPersonalProviceActivity.this.finish();
						break;
					case 2:
						name="上海";
						intent = new Intent(SearchPersonalProviceActivity.this,
								AddFriendActivity.class);
						intent.putExtra("home", name);
						intent.putExtra("num", "200");
						SearchPersonalProviceActivity.this.setResult(70, intent);
						new Thread(){
							@Override
							public void run() {
								super.run();
								try {
									setHome();
									handler.sendMessage(handler.obtainMessage(1));
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(-1));
								}
								
							}
							
						}.start();
						SearchPersonalProviceActivity.this.finish();
						break;
					case 3:
						name="天津";
						intent = new Intent(SearchPersonalProviceActivity.this,
								AddFriendActivity.class);
						intent.putExtra("home",name );
						intent.putExtra("num", "500");
						SearchPersonalProviceActivity.this.setResult(70, intent);
						new Thread(){
							@Override
							public void run() {
								super.run();
								try {
									setHome();
									handler.sendMessage(handler.obtainMessage(1));
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(-1));
								}
								
							}
							
						}.start();
						SearchPersonalProviceActivity.this.finish();
						break;
					case 4:
						name="重庆";
						intent = new Intent(SearchPersonalProviceActivity.this,
								AddFriendActivity.class);
						intent.putExtra("home", name);
						intent.putExtra("num", "600");
						SearchPersonalProviceActivity.this.setResult(70, intent);
						new Thread(){
							@Override
							public void run() {
								super.run();
								try {
									setHome();
									handler.sendMessage(handler.obtainMessage(1));
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(-1));
								}
								
							}
							
						}.start();
						SearchPersonalProviceActivity.this.finish();
						break;
					default:
						// A local intent is used here. Its result comes back through
						// onActivityResult as request 100 with result code 70.
						Intent intent=new Intent(SearchPersonalProviceActivity.this,SearchPersonalCityActivity.class);
						intent.putExtra("tag", "addfriend");
						intent.putExtra("citys",  citys.toArray());
						startActivityForResult(intent, 100);
						break;
					}
				}
				
			}
		
		});

	}
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * messages are handled there and toasts can be shown. what 1 means the request finished, and
	 * -1 means it threw.
	 */
	Handler  handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(SearchPersonalProviceActivity.this,
						 R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only the exact reply "1" counts as saved. For example, "0" or "1\n" both show
				// the save error.
				if (!result.equals("1")) {
					Toast.makeText(SearchPersonalProviceActivity.this,
							 R.string.save_error, Toast.LENGTH_SHORT).show();
					return;
				}			
				break;
			}
		}
	}; 
	/**
	 * Sends the chosen name as the user's live address: the action, the encoded name and the
	 * stored user id go to GetWebDate.getDate, and the response stream is read fully into result.
	 * It throws on any failure so the caller can post -1.
	 */
	private void setHome() throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "updateliveaddress");
		// The name is URL-encoded as UTF-8, so "北京" is sent as "%E5%8C%97%E4%BA%AC".
		params.put("LiveAddress", URLEncoder.encode(name,"UTF-8"));
		params.put("userid", preferencesUtil.getUserId());
		byte[] data = StreamTool.read(GetWebDate.getDate(params));
		// Decoded with the platform default charset.
		result = new String(data);
	}
	/**
	 * Builds one Provice per entry of the "城市代码" array, each with a City list holding every city's
	 * "CityName" and "id".
	 */
	private List<Provice> parseJSON(String json) throws Exception {
		List<Provice> provices = new ArrayList<Provice>();
		// Cuts anything before the first '{' and after the last '}', so "xx{...}yy" becomes
		// "{...}". With no '{', indexOf returns -1, substring throws, and onCreate's catch leaves
		// the list empty.
		String jsonString = json.substring(json.indexOf("{"),
				json.lastIndexOf("}") + 1);
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray provicearry = jsonObject.getJSONArray("城市代码");
		for (int i = 0; i < provicearry.length(); i++) {
			Provice provice = new Provice();
			List<City> citys = new ArrayList<City>();
			JSONObject object = provicearry.getJSONObject(i);
			// Each entry must hold a "省" string and a "市" array. A missing key throws
			// JSONException, which abandons the whole parse rather than skipping one province.
			String provicename = object.getString("省");
			JSONArray arr = object.getJSONArray("市");
			for (int j = 0; j < arr.length(); j++) {
				City city = new City();
				JSONObject jsoncity = arr.getJSONObject(j);
				String cityname = jsoncity.getString("CityName");
				String number = jsoncity.getString("id");
				city.setName(cityname);
				city.setNumber(number);
				citys.add(city);
			}
			provice.setCitys(citys);
			provice.setName(provicename);
			provices.add(provice);
		}
		return provices;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == 50) {
			System.out.println("xx" + data.getStringExtra("huji"));
			SearchPersonalProviceActivity.this.setResult(50, data);
			SearchPersonalProviceActivity.this.finish();
		} else if (requestCode == 6 && resultCode == 60) {
			SearchPersonalProviceActivity.this.setResult(60, data);
			SearchPersonalProviceActivity.this.finish();
		} else if (requestCode == 1 && resultCode == 10) {
			SearchPersonalProviceActivity.this.setResult(10, data);
			SearchPersonalProviceActivity.this.finish();
		} else if (requestCode == 100 && resultCode ==70) {
			System.out.println("home3:"+data.getStringExtra("home"));
			SearchPersonalProviceActivity.this.setResult(70, data);
			SearchPersonalProviceActivity.this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it, so the two calls must
		// stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
