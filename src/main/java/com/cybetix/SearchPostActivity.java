/*
 * Shows a list of groups read from the bundled asset bb.txt and, depending on the caller's "tag"
 * extra, either returns a result at once or opens SearchJobActivity with the chosen group's
 * sub-entries. onCreate parses the asset into Provice objects and builds one adapter row per
 * Provice in the same order. The click handler indexes provicelist by row position, so the rows
 * and provicelist must stay aligned. Results from SearchJobActivity under request code 2 with
 * result code 40 or 20 are passed on unchanged to this activity's caller.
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

public class SearchPostActivity extends Activity {
	/**
	 * Read from the launching intent; only "intentjob" and "resumeJob" change what a row click
	 * does, and any other value makes clicks do nothing.
	 */
	private String tag;
	private List<Provice> provicelist;
	private List<Map<String, ?>> list;
	private String provices[];
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_post);

		this.tag = getIntent().getStringExtra("tag");
		InputStream input = null;
		// Starts empty so that a failed read or parse leaves an empty list rather than null.
		this.provicelist = new ArrayList<Provice>();

		try {
			input = getAssets().open("bb.txt");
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
		provices = new String[this.provicelist.size()];
		for (int i = 0; i < this.provicelist.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			provices[i] = provicelist.get(i).getName();
			item.put("provice", provices[i]);
			list.add(item);
		}

		// In resumeJob mode the first entry is dropped from both the row data and provicelist, so
		// a row position still selects the matching Provice.
		if(tag.equals("resumeJob")){
			list.remove(0);
			this.provicelist.remove(0);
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
				// Looked up before the tag check, so position must be a valid index into
				// provicelist.
				List<City> citylist = provicelist.get(position).getCitys();
				if (tag.equals("intentjob")) {
					// In intentjob mode row 0 returns the fixed name "不限" with num "0" and result
					// code 40, and closes without opening a sub-list.
					if(position == 0){
						Intent intent = new Intent(SearchPostActivity.this,JobActivity.class);
						intent.putExtra("name", "不限");
						intent.putExtra("num", "0");
						setResult(40, intent);
						finish();
					}else{
					Intent intent = new Intent(SearchPostActivity.this,SearchJobActivity.class);
					// The City list travels as an Object array under "citys", and the mode is
					// forwarded under "tag".
					intent.putExtra("citys", citylist.toArray());
					intent.putExtra("tag", "intentjob");;
					startActivityForResult(intent, 2);
					}
				}else if(tag.equals("resumeJob")){
					Intent intent = new Intent(SearchPostActivity.this,SearchJobActivity.class);
					intent.putExtra("citys", citylist.toArray());
					intent.putExtra("tag", "resumeJob");;
					startActivityForResult(intent, 2);
				}
			}
		});
	}
	
	/**
	 * Each element of the top-level "Table" array gives a group name under "PostName" and a nested
	 * "Table" array whose items supply "PostName" and "id" for each City. Any missing key or
	 * malformed text throws, and onCreate catches it.
	 */
	private List<Provice> parseJSON(String json) throws Exception {
		List<Provice> provicelist = new ArrayList<Provice>();
		// Keeps only the text from the first '{' through the last '}'. For x({"a":1}), indexOf
		// gives 2 and lastIndexOf gives 8, so substring(2, 9) yields {"a":1}.
		String jsonstring = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
		JSONObject citycode = new JSONObject(jsonstring);
		JSONArray provicearry = citycode.getJSONArray("Table");
		for (int i = 0; i < provicearry.length(); i++) {
			Provice provice = new Provice();
			List<City> citylist = new ArrayList<City>();
			JSONObject jsonprovice = provicearry.getJSONObject(i);
			String provicename = jsonprovice.getString("PostName");
			
			JSONArray cityarry = jsonprovice.getJSONArray("Table");
			for (int j = 0; j < cityarry.length(); j++) {
				City city = new City();
				JSONObject jsoncity = cityarry.getJSONObject(j);
				String cityname = jsoncity.getString("PostName");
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
		// Request code 2 is the SearchJobActivity launch; result codes 40 and 20 are relayed with
		// the same data and this screen closes, so the selection reaches the original caller in
		// one step. Any other result leaves this screen open.
		if(requestCode == 2 && resultCode == 40){
			setResult(40, data);
			finish();
		}else if(requestCode == 2 && resultCode == 20){
			setResult(20, data);
			finish();
		}
	}
		

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent sees each time this screen is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
