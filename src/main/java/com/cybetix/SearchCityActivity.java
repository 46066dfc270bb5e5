/*
 * Lists the City objects passed in the "citys" extra and returns the tapped one to the caller.
 * Each City becomes a map with its name and number. Only the name is displayed, and on a tap both
 * go back with result code 30.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCityActivity extends Activity{
	private List<Map<String, ?>> list;
	private ListView listView;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		
		list = new ArrayList<Map<String,?>>();
		// The extra must be an array whose elements are City; a missing extra fails at the length
		// check, and another element type fails at the cast below.
		Object[] citys = (Object[]) getIntent().getSerializableExtra("citys");
		for(int i=0; i<citys.length; i++){
			Map<String, String> map = new HashMap<String, String>();
			City city = (City) citys[i];
			map.put("name", city.getName());
			map.put("num", city.getNumber());
			list.add(map);
		}
		// The adapter shows only "name"; "num" stays in the same map so the click handler can
		// return it.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.listview_search_city
				, new String[]{"name"}, new int[]{R.id.txt_search_city});
		listView = (ListView) findViewById(R.id.listview_search_city);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes list directly because list is the adapter's data, in the same
				// order.
				String num = (String) list.get(position).get("num");
				String name = (String) list.get(position).get("name");
				Intent intent = new Intent(SearchCityActivity.this, JobActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("num", num);
				// 30 is the code the caller checks to accept the chosen city.
				setResult(30, intent);
				SearchCityActivity.this.finish();
			}
		});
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
