/*
 * Lists provinces parsed from the bundled asset aa.txt and returns a place name and code to the
 * caller with result code 30. The first five rows return a fixed name/num pair straight away. Any
 * later row opens SearchCityActivity with that row's City list and relays a code-30 result from
 * it. Adapter rows and provicelist are built in the same order, so a row position indexes the
 * matching Provice.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cybetix.bean.City;
import com.cybetix.bean.Provice;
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

public class SearchProviceActivity extends Activity {
	private List<Provice> provicelist ;
	private List<Map<String, ?>> list;
	private String provices[];
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_provice);
		InputStream input = null;
		// Empty default so a failed read or parse yields an empty list instead of null.
		this.provicelist = new ArrayList<Provice>();

		try {
			input = getAssets().open("aa.txt");
			String json = new String(StreamTool.read(input));
			this.provicelist = parseJSON(json);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(input!=null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		

		// 使用数组处理
		list = new ArrayList<Map<String, ?>>();
		// One row map per Provice, keyed "provice", which the adapter binds to txt_search_provice.
		provices = new String[this.provicelist.size()];
		for (int i = 0; i < this.provicelist.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			provices[i] = provicelist.get(i).getName();
			item.put("provice", provices[i]);
			list.add(item);
		}
		

		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				list,
				R.layout.listview_search_provice,
				new String[] { "provice" }, new int[] { R.id.txt_search_provice });

		listView = (ListView) findViewById(R.id.listview_search_provice);
		listView.setAdapter(listItemAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Fetched on every click, though only the final else branch uses it.
				List<City> citylist = provicelist.get(position).getCitys();
					// 前五项（不限及直辖市）直接返回结果，其余进入城市列表
					if(position == 0){
						Intent intent = new Intent(SearchProviceActivity.this,JobActivity.class);
						intent.putExtra("name", "不限");
						intent.putExtra("num", "0");
						setResult(30, intent);
						finish();
					}else if(position == 1){
						Intent intent = new Intent(SearchProviceActivity.this,JobActivity.class);
						intent.putExtra("name", "北京");
						intent.putExtra("num", "100");
						setResult(30, intent);
						finish();
					}else if(position == 2){
						Intent intent = new Intent(SearchProviceActivity.this,JobActivity.class);
						intent.putExtra("name", "上海");
						intent.putExtra("num", "200");
						setResult(30, intent);
						finish();
					}else if(position == 3){
						Intent intent = new Intent(SearchProviceActivity.this,JobActivity.class);
						intent.putExtra("name", "天津");
						intent.putExtra("num", "500");
						setResult(30, intent);
						finish();
					}else if(position == 4){
						Intent intent = new Intent(SearchProviceActivity.this,JobActivity.class);
						intent.putExtra("name", "重庆");
						intent.putExtra("num", "600");
						setResult(30, intent);
						finish();
					}
					else{
						Intent intent = new Intent(SearchProviceActivity.this,SearchCityActivity.class);
						// Forwarded as an Object array under "citys". Request code 1 is what
						// onActivityResult checks to recognise this launch.
						intent.putExtra("citys", citylist.toArray());
						startActivityForResult(intent, 1);
					}
					
			}
		});
	}
	
	/**
	 * Reads the "城市代码" array: each element gives a province name under "省" and a "市" array whose
	 * items supply "CityName" and "id" for each City. A missing key makes the get call throw, and
	 * onCreate catches that, leaving the list empty.
	 */
	private List<Provice> parseJSON(String json) throws Exception {
		List<Provice> provicelist = new ArrayList<Provice>();
		// Trims any text before the first '{' and after the last '}' so only the JSON object is
		// parsed; for example, "ab{...}\n" becomes "{...}". If no '{' is present, substring
		// throws.
		String jsonstring = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
		JSONObject citycode = new JSONObject(jsonstring);
		JSONArray provicearry = citycode.getJSONArray("城市代码");
		// Prints the number of parsed provinces to standard output.
		System.out.println(provicearry.length()+"json的长度");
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
		// Only a code-30 result from the SearchCityActivity launch is passed back, with its intent
		// unchanged. Anything else, such as a cancel, leaves this list showing.
		if(requestCode == 1 && resultCode == 30){
			setResult(30, data);
			finish();
		}
	}
		

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent; the two calls are kept paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
