/*
 * Second step of choosing a school. It lists the cities passed in the "citys" extra, and a tap
 * fetches that city's schools from the web service on a background thread. The thread stores the
 * reply in json and signals the handler, which passes it to SearchSchool3Activity with request
 * code 7, or shows a network-error dialog. When step three returns result 70, onActivityResult
 * forwards the same data with 70 and finishes, so the chosen school travels back through this
 * screen to the one that opened it.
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
import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择学校第二步：省内的城市，点击城市按城市编号查询学校
 */
public class SearchSchool2Activity extends Activity {
	/**
	 * One map per city: the adapter shows "name", and "num" is the city number sent as CityId.
	 */
	private List<Map<String, ?>> list;
	private ListView listView;
	private String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_search_city);
		list = new ArrayList<Map<String, ?>>();
		// The extra must be present and must hold City objects, because each element is cast
		// without a check.
		Object[] citys = (Object[]) getIntent().getSerializableExtra("citys");
		for (int i = 0; i < citys.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			City city = (City) citys[i];
			map.put("name", city.getName());
			map.put("num", city.getNumber());
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.listview_personal_search_city,
				new String[] { "name" }, new int[] { R.id.txt_search_city });
		listView = (ListView) findViewById(R.id.listview_search_city);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copied into a final local so the worker thread sends the tapped city's number
				// rather than reading the list later.
				final String num = (String) list.get(position).get("num");
				new Thread() {
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("action", "getschool");
						map.put("CityId", num);
						try {
							// Kept in a field because the handler reads it after the message
							// arrives; each tap overwrites it.
							json = new String(StreamTool.read(GetWebDate.getDate(map)));
							handler.sendMessage(handler.obtainMessage(1));
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(-1));
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a pick from step three (request 7, result 70) is passed on; backing out of step
		// three leaves this list open for another choice.
		if (requestCode == 7 && resultCode == 70) {
			setResult(70, data);
			finish();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				CommonUtil.showDialog(SearchSchool2Activity.this,
						getString(R.string.neterror));
				break;
			case 1:
				Intent intent = new Intent(SearchSchool2Activity.this,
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
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
