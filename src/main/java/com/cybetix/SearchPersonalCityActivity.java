/*
 * Shows the cities passed in the "citys" extra and hands the tapped one back to the caller as an
 * activity result, with the "tag" extra choosing the result code and extra keys. onCreate turns
 * each City into a map with "name" and "num" keys for a SimpleAdapter. For the "addfriend" tag, a
 * background thread also sends the city name to the server as the user's live address and reports
 * the outcome through handler. The activity finishes after every click.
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
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPersonalCityActivity extends Activity{
	private List<Map<String, ?>> list;
	private ListView listView;
	private String name;
	private String num;
	private SharedPreferencesUtil preferencesUtil;
	private Intent intent;
	private String tag;
	private String result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_search_city);
		// The "userInfo" preferences supply the user id that setHome sends.
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		tag = this.getIntent().getStringExtra("tag");
		list = new ArrayList<Map<String, ?>>();
		// The extra is read as an Object array, and each element is cast to City, so every element
		// must be a City.
		Object[] citys = (Object[])this.getIntent().getSerializableExtra("citys");
		for(int i=0;i<citys.length;i++){
			Map<String, String> map = new HashMap<String, String>();
			City city = (City)citys[i];
			map.put("name", city.getName());
			map.put("num", city.getNumber());
			list.add(map);
		}
		// Only the "name" key is bound to the row text; "num" stays in each map for the click
		// handler.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.listview_personal_search_city, new String[]{"name"}, new int[]{R.id.txt_search_city});
		listView = (ListView)findViewById(R.id.listview_search_city);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				name =(String) list.get(position).get("name");
				num = (String) list.get(position).get("num");
				// Result codes tell the caller which field was picked: 50 for huji, 60 for home,
				// 10 for workplace and 70 for addfriend; only the last two also carry "num".
				if(tag.equals("huji")){
					intent = new Intent(SearchPersonalCityActivity.this,SearchPersonalProviceActivity.class);
					intent.putExtra("huji", name);
					SearchPersonalCityActivity.this.setResult(50, intent);
					System.out.println("huji:");
				}else if(tag.equals("home")){
					intent = new Intent(SearchPersonalCityActivity.this,SearchPersonalProviceActivity.class);
					intent.putExtra("home", name);
					SearchPersonalCityActivity.this.setResult(60, intent);
				}else if(tag.equals("workplace")){
					intent = new Intent(SearchPersonalCityActivity.this,ResumeEditIntentActivity.class);
					intent.putExtra("workplace", name);
					intent.putExtra("num", num);
					SearchPersonalCityActivity.this.setResult(10, intent);
				}else if(tag.equals("addfriend")){
					
					intent = new Intent(SearchPersonalCityActivity.this,SearchPersonalProviceActivity.class);
					intent.putExtra("home", name);
					intent.putExtra("num", num);
					SearchPersonalCityActivity.this.setResult(70, intent);
					// The request runs off the main thread; message 1 means a response was stored
					// in result, and -1 means any exception was thrown.
					new Thread(){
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
				}
				// The activity finishes right after the thread starts, so the request and its
				// toast can outlive the screen.
				SearchPersonalCityActivity.this.finish();
			}
		});
	}
	private void setHome() throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "updateliveaddress");
		// The name is URL-encoded as UTF-8 before it is sent along with the stored user id.
		map.put("LiveAddress", URLEncoder.encode(name, "UTF-8"));
		map.put("userid", preferencesUtil.getUserId());
		// The response bytes are decoded with the platform default charset and kept in result,
		// which handler reads for message 1.
		result = new String(StreamTool.read(GetWebDate.getDate(map)));
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(SearchPersonalCityActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Any response other than exactly "1" is treated as a failed save.
				if(!result.equals("1")){
					Toast.makeText(SearchPersonalCityActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// This pairs with the call in onPause so the analytics library can time the screen's
		// session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
