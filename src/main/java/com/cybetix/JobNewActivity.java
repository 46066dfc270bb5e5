/*
 * Lists the newest job posts with no filters, a page of 20 at a time. onCreate fetches page 1 on a
 * worker thread. Later pages are fetched when the user scrolls to the last row while fewer rows
 * are shown than the server's total count; a footer row shows during the load, and the loadfinish
 * flag blocks a second request. Workers hand results to the handler by message code: 1 for the
 * first page, 3 for a later page, 2 for one job's details and -1 for a failure. Tapping a row
 * fetches that job's details and opens JobSearchMoreActivity with them.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cybetix.adapter.JobSearchListAdapter;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  最新职位页
 *
 */
public class JobNewActivity extends Activity{
	
	private ListView listView;
	/**
	 * Rows shown by the adapter, each a map with id, comName, postName, publishTime, cityName and
	 * workYears; it is only changed on the main thread, in the handler.
	 */
	private List<Map<String, ?>> list;
	private JobSearchListAdapter adapter;
	
	private String result;
	private String json;
	/**
	 * Last page that has been added to list; it starts at 1 for the page loaded in onCreate and
	 * goes up by one after each later page arrives.
	 */
	private int currentPage = 1; // 搜索页码
	//标记是否已经加载完成,防止多次读取
	private boolean loadfinish = true;
	private View listviewFoot;
	/**
	 * Server's total number of matching jobs, taken from each row's TotalCount; it stays 0 until
	 * the first page arrives, which keeps paging off before then.
	 */
	private int count; // 搜索结果总数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_new);
		listviewFoot = getLayoutInflater().inflate(
				R.layout.listviewfoot, null);
		list = new ArrayList<Map<String, ?>>();
		listView = (ListView)findViewById(R.id.listview_job_new);
		//获取最新职位信息
		new Thread(){
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("action", "search");
				param.put("CityId", "");
				param.put("PostId", "");
				param.put("DateTime", "0");
				param.put("Keys", URLEncoder.encode(""));
				param.put("CurPageIndex", "1");
				param.put("pageSize", "20");
				try {
					result = new String(StreamTool.read(GetWebDate.getDate(param)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(-1));
					e.printStackTrace();
				}
			}
		}.start();
		adapter = new JobSearchListAdapter(this,list, R.layout.listview_job_new_item);
		listView.setOnScrollListener(new MyScrollListener());
		// The footer is added before setAdapter so that the ListView wraps the adapter and accepts
		// footers added later while paging. It is then removed at once, so it only shows during a
		// load.
		listView.addFooterView(listviewFoot);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		listView.removeFooterView(listviewFoot);
	}
	/**
	 * 处理上次访问完成后发送过来的消息
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// A response that is not a JSON array, or a row missing any of the keys read,
					// ends the loop; rows added before that point stay in the list.
					JSONArray joblist = new JSONArray(result);
					for (int i = 0; i < joblist.length(); i++) {
						JSONObject jsonObject = (JSONObject) joblist.get(i);
						String id =  jsonObject.getString("Id");
						String comname =  jsonObject.getString("ComName");
						String postname = jsonObject.getString("PostName");
						String postNameSelf = jsonObject.getString("PostNameSelf");
						// A non-blank PostNameSelf replaces PostName as the shown title.
						if(postNameSelf.trim().length() >0){
							postname = postNameSelf;
						}
						String publishtime = jsonObject.getString("UpdateTime");
						String cityname = jsonObject.getString("CityName");
						String workyears = jsonObject.getString("WorkYears");
						// Every row carries TotalCount, so the value from the last row parsed is
						// the one kept.
						count = Integer.parseInt(jsonObject.getString("TotalCount"));
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("comName",comname);
						map.put("postName", postname);
						map.put("publishTime", publishtime);
						map.put("cityName", cityname);
						map.put("workYears", workyears);
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					adapter.notifyDataSetChanged();
					Toast.makeText(JobNewActivity.this, R.string.json_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Intent intent = new Intent(JobNewActivity.this,JobSearchMoreActivity.class);
				intent.putExtra("result", json);
				startActivity(intent);
				break;
			case -1:
				Toast.makeText(JobNewActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				// A next page that failed (its rows list as obj) takes the loading row away; the
				// user's next scroll lets the end of the list ask for that page again.
				if (msg.obj != null) {
					listView.removeFooterView(listviewFoot);
				}
				break;
			case 3:
				list.addAll((List) msg.obj);
				adapter.notifyDataSetChanged();
				/*
				 * 如果FootView还显示在listview下面,要remove
				 */
				if (listView.getFooterViewsCount()>0) {
					listView.removeFooterView(listviewFoot);
				}
				loadfinish = true;
				// currentPage moves on only after a page is added, so a failed page is asked for
				// again with the same number.
				currentPage++;
				break;
			}
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Activity Resume 获取焦点 提供数据分析服务
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Activity Pause 失去焦点 提供数据分析服务
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private final class MyOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
				long arg3) {
			new Thread() {
				public void run() {
					// position equals the index in list because no header view is added.
					String jobId = (String) list.get(position).get("id");
					Map<String, String> param = new HashMap<String, String>();
					param.put("action", "serchjobbyid");
					param.put("JobId", jobId);
					try {
						json = new String(StreamTool.read(GetWebDate.getDate(param)));
						handler
								.sendMessage(handler.obtainMessage(2));
					} catch (Exception e) {
						// A failed detail request sends -1 with no obj, so the footer is left
						// alone.
						handler.sendMessage(handler.obtainMessage(-1));
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	/**
	 * 滚动条监听类
	 */
	private final class MyScrollListener implements
			AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No loading row means no page is on its way, so a page that failed may be asked for
			// again.
			if (listView.getFooterViewsCount() == 0) {
				loadfinish = true;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItemid = listView.getLastVisiblePosition();// 获得currentFirstVisibleItem + visibleItemCount - 1的值
			// Computed here and captured by the thread, so the page asked for is fixed when the
			// request starts.
			int nextPage = currentPage + 1;
			if (totalItemCount > 0 && lastItemid + 1 == totalItemCount) { // 如果最后一项已显示到屏幕上
				// Example: with count 45, page 1 gives 20 rows, so reaching row 20 asks for page
				// 2. That makes 40 rows and then page 3. At 45 rows, 45 < 45 fails and paging
				// stops.
				if (totalItemCount < count && loadfinish == true) {
					// The footer is added as not selectable, so it takes no item clicks.
					// loadfinish is cleared on the main thread before the worker starts, so later
					// scroll events cannot start a second request.
					listView.addFooterView(listviewFoot, null, false);
					final List<Map<String, ?>> pageList = new ArrayList<Map<String, ?>>();
					loadfinish = false;
					new Thread() {
						public void run() {
							Map<String, String> param = new HashMap<String, String>();
							param.put("action", "search");
							param.put("CityId", "");
							param.put("PostId", "");
							param.put("DateTime", "0");
							param.put("Keys", URLEncoder.encode(""));
							param.put("CurPageIndex", nextPage + "");
							param.put("pageSize", "20");
							try {
								String json = new String(StreamTool.read(GetWebDate.getDate(param)));
								JSONArray joblist = new JSONArray(json);
								for (int i = 0; i < joblist.length(); i++) {
									JSONObject jsonObject = (JSONObject) joblist.get(i);
									String id =  jsonObject.getString("Id");
									String comname =  jsonObject.getString("ComName");
									String postname = jsonObject.getString("PostName");
									String postNameSelf = jsonObject.getString("PostNameSelf");
									if(postNameSelf.trim().length() >0){
										postname = postNameSelf;
									}
									String publishtime = jsonObject.getString("UpdateTime");
									String cityname = jsonObject.getString("CityName");
									String workyears = jsonObject.getString("WorkYears");
									count = Integer.parseInt(jsonObject.getString("TotalCount"));					
									Map<String, String> map = new HashMap<String, String>();
									map.put("id", id);
									map.put("comName",comname);
									map.put("postName", postname);
									map.put("publishTime", publishtime);
									map.put("cityName", cityname);
									map.put("workYears", workyears);
									pageList.add(map);
								}
								// The rows are parsed here, off the main thread, and handed over
								// whole, so list itself is only changed in the handler.
								handler.sendMessage(handler
										.obtainMessage(3, pageList));
							} catch (Exception e) {
								// The partly filled pageList goes along only to mark this as a
								// paging failure; its rows are not added.
								handler.sendMessage(handler
										.obtainMessage(-1, pageList));
								e.printStackTrace();
							}
						};

					}.start();

				}
			}
		}
	}
	
}
