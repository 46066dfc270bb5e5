/*
 * Third step of choosing a school. It parses the JSON array in the "json" extra into school names
 * and ids and shows the names. A tap returns the chosen school's "name" and "num" with result 70,
 * which step two forwards. If parsing stops partway, the schools read before the failure are kept.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择学校第三步：城市的学校列表，点击返回学校名称和编号
 */
public class SearchSchool3Activity extends Activity {
	private List<Map<String, ?>> list;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_search_city);
		list = new ArrayList<Map<String, ?>>();
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra("json"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject school = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", school.getString("SchoolName"));
				map.put("num", school.getString("SchoolId"));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers both an empty reply such as "[]" and a body that could not be parsed at all; the
		// screen still opens with an empty list.
		if (list.size() == 0) {
			Toast.makeText(this, R.string.search_school_error, Toast.LENGTH_SHORT).show();
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.listview_personal_search_city,
				new String[] { "name" }, new int[] { R.id.txt_search_city });
		listView = (ListView) findViewById(R.id.listview_search_city);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The class given here only labels the intent, which serves as result data;
				// nothing is started.
				Intent intent = new Intent(SearchSchool3Activity.this, ResumeEditEduActivity.class);
				intent.putExtra("name", (String) list.get(position).get("name"));
				intent.putExtra("num", (String) list.get(position).get("num"));
				// Must match the 70 that step two checks in onActivityResult together with request
				// code 7.
				setResult(70, intent);
				finish();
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
