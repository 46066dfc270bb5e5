/*
 * Shows the first page of job search results passed in through the intent, then loads further
 * pages from the server as the list is scrolled to its end. getDate builds the title and the row
 * maps from the intent's JSON. MyScrollListener starts one background thread per page, and that
 * thread posts its parsed rows to the handler, which merges them on the main thread and advances
 * currentPage. A new page request starts only while loadfinish is true, and loadfinish stays false
 * until the handler has taken the reply. Tapping a row fetches that job's details on another
 * thread, and the handler then opens JobSearchMoreActivity with the raw reply.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class JobSearchListActivity extends Activity {
	private TextView searchtxt, counttxt;
	private ImageButton backbtn;
	private ListView listView;
	/**
	 * json holds the last page reply read by the paging thread, and result holds the job-detail
	 * reply that message 1 forwards; citynum, jobnum, date and keywords come from the intent and
	 * are resent with each page request.
	 */
	private String json, keywords, cityName, jobName, citynum, jobnum, date,
			result;
	/**
	 * The TotalCount of the last row parsed, which is the number of matches the server reports;
	 * paging stops once the list holds this many rows.
	 */
	private int count;
	private JobSearchListAdapter adapter;
	private List<Map<String, ?>> items;
	private View listviewFoot, endFoot;
	/**
	 * The last page merged into items; the intent's JSON counts as page 1, so the first scroll to
	 * the end asks for page 2.
	 */
	private int currentPage = 1;
	private boolean loadfinish = true;

	/**
	 * Runs on the main thread and receives what the worker threads post: -1 for a failed request,
	 * 1 for a job detail now held in result, and 2 for the parsed rows of the next page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case -1:
				Toast.makeText(JobSearchListActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				// A next page that failed (its rows list as obj) takes the loading footer away; the
				// user's next scroll lets the end of the list ask for that page again.
				if (msg.obj != null) {
					listView.removeFooterView(listviewFoot);
				}
				break;
			case 1:
				Intent intent = new Intent(JobSearchListActivity.this,
						JobSearchMoreActivity.class);
				// The reply is forwarded as an unparsed string; the detail screen parses it as one
				// JSON object.
				intent.putExtra("result", result);
				startActivity(intent);
				break;

			case 2:
				// Appending to the same list the adapter was built on and then notifying refreshes
				// the rows in place.
				items.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();

				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(listviewFoot);
				}
				// Loading reopens after a page has been merged, or on the next scroll after a page
				// failed, and the page number advances only here.
				loadfinish = true;
				currentPage++;
				Log.i("JobSearchListActivity", "------------------------page:"
						+ currentPage);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_search_list);
		searchtxt = (TextView) findViewById(R.id.title_search);
		counttxt = (TextView) findViewById(R.id.title_count);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both footers are inflated once and reused; listviewFoot is the one shown while a page is
		// loading.
		listviewFoot = getLayoutInflater()
				.inflate(R.layout.listviewfoot, null);
		endFoot = getLayoutInflater().inflate(R.layout.listview_endfoot, null);
		try {

			// getDate creates items, so it has to run before the adapter is built on that list.
			getDate();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new JobSearchListAdapter(JobSearchListActivity.this, items,
				R.layout.listview_job_new_item);
		listView = (ListView) findViewById(R.id.listview_job_search);
		listView.setOnScrollListener(new MyScrollListener());
		// Adding footers before setAdapter makes ListView wrap the adapter for footers, so on
		// older Android versions the footer added later in onScroll can still show; both footers
		// are then removed until needed.
		listView.addFooterView(listviewFoot);
		listView.addFooterView(endFoot);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyItemClickListener());

		listView.removeFooterView(listviewFoot);
		listView.removeFooterView(endFoot);

	}

	/**
	 * 从前页拿到各个数据，并显示在textview里面；再将一结果遍历出来保存在items里面
	 * 
	 * @throws JSONException
	 */
	private void getDate() throws JSONException {
		// Title example: with empty keywords, city "A" and job "B", the builder holds "+A+B", and
		// the leading "+" is dropped to give "A+B".
		StringBuilder builder = new StringBuilder();
		String json = getIntent().getStringExtra("json");
		keywords = getIntent().getStringExtra("Keys");
		citynum = getIntent().getStringExtra("citynum");
		jobnum = getIntent().getStringExtra("jobnum");

		cityName = getIntent().getStringExtra("cityName");
		jobName = getIntent().getStringExtra("jobName");
		// The Keys extra must be present, since its length is read without a null check.
		if (keywords.length() > 0) {
			builder.append(keywords);
		}
		if (cityName != null) {
			builder.append("+" + cityName);
		}
		if (jobName != null && jobName.trim().length() > 0) {
			// A job name whose trimmed length is over six is cut to its first five characters.
			if (jobName.trim().length() > 6) {
				builder.append("+").append(jobName.substring(0, 5));
			} else {
				builder.append("+").append(jobName);
			}
		}
		if (builder.toString().length() != 0 && keywords.length() == 0) {
			builder.deleteCharAt(0);
		}
		searchtxt.setText(builder.toString());
		date = getIntent().getStringExtra("date");

		// Each element becomes one row map; every row carries a TotalCount, so count ends up with
		// the last row's value, and an empty array leaves it at 0.
		JSONArray array = new JSONArray(json);
		items = new ArrayList<Map<String, ?>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			String id = object.getString("Id");
			String comName = object.getString("ComName");
			String postName = object.getString("PostName");
			String publishTime = object.getString("UpdateTime");
			String cityName = object.getString("CityName");
			String postNameSelf = object.getString("PostNameSelf");
			String workYears = object.getString("WorkYears");
			// A non-blank PostNameSelf replaces PostName as the title shown for the row.
			if (postNameSelf.trim().length() > 0) {
				postName = postNameSelf;
			}

			count = Integer.parseInt(object.getString("TotalCount"));
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", id);
			item.put("comName", comName);
			item.put("postName", postName);
			item.put("publishTime", publishTime);
			item.put("cityName", cityName);
			item.put("workYears", workYears);
			items.add(item);

		}
		counttxt.setText("[共找到" + count + "个职位]");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 当前列表的滑动的监听
	 * 
	 */
	private final class MyScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No loading footer means no page is on its way, so a page that failed may be asked
			// for again.
			if (listView.getFooterViewsCount() == 0) {
				loadfinish = true;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A new page is considered only when the last visible position is the final item.
			int lastItemid = listView.getLastVisiblePosition();
			if (totalItemCount > 0) {
				System.out.println("执行到1");
				if ((lastItemid + 1) == totalItemCount) {
					System.out.println("执行到2");

					// nextPage is read now on the main thread, so the worker asks for the page
					// after the last merged one; with currentPage 1 it requests CurPageIndex 2.
					final int nextPage = currentPage + 1;

					// For example, after pages of 20, 20 and 5 rows against a count of 45, 45 is
					// not below 45 and no further request is made.
					if (totalItemCount < count && loadfinish) {
						System.out.println("执行到3");
						// The footer is added as not selectable, and its presence is what
						// onScrollStateChanged checks.
						listView.addFooterView(listviewFoot, null, false);
						// Rows collect in a fresh list that is handed to the handler, so items
						// itself changes only on the main thread.
						final List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
						loadfinish = false;
						new Thread() {
							public void run() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("action", "search");
								params.put("CityId", citynum);
								params.put("PostId", jobnum);
								params.put("DateTime", date);
								params.put("Keys",
										URLEncoder.encode(keywords));
								params.put("CurPageIndex",
										nextPage + "");
								params.put("pageSize", "20");
								try {
									json = new String(StreamTool
											.read(GetWebDate.getDate(params)));
									JSONArray array = new JSONArray(json);
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										String id = object.getString("Id");
										String comName = object
												.getString("ComName");
										String postName = object
												.getString("PostName");
										String publishTime = object
												.getString("UpdateTime");
										// Every row refreshes count, so the total follows the
										// server's latest answer.
										count = Integer.parseInt(object
												.getString("TotalCount"));

										String cityName = object
												.getString("CityName");
										String postNameSelf = object
												.getString("PostNameSelf");
										String workYears = object
												.getString("WorkYears");
										if (postNameSelf.trim().length() > 0) {
											postName = postNameSelf;
										}

										Map<String, String> item = new HashMap<String, String>();
										item.put("id", id);
										item.put("comName", comName);
										item.put("postName", postName);
										item.put("publishTime", publishTime);
										item.put("cityName", cityName);
										item.put("workYears", workYears);
										list.add(item);

									}
									handler.sendMessage(handler.obtainMessage(
											2, list));
								} catch (Exception e) {
									e.printStackTrace();
									// The partial list is still sent as obj, and that non-null obj
									// is what tells case -1 to take the loading footer away.
									handler.sendMessage(handler.obtainMessage(
											-1, list));
								}

							}
						}.start();

					}
				}
			}

		}
	}

	/**
	 * listview 监听器
	 * 
	 */
	private final class MyItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The reply is written to the shared result field before message 1 is sent, so the
			// handler reads it after it has been stored.
			new Thread() {
				public void run() {
					String jobId = ((Map<String, String>) items
							.get(position)).get("id");
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", "serchjobbyid");
					params.put("JobId", jobId);
					try {
						result = new String(StreamTool.read(GetWebDate
								.getDate(params)));
						handler.sendMessage(handler.obtainMessage(1));
					} catch (Exception e) {
						// A failed detail request carries no obj, so case -1 shows only the toast
						// and leaves the footers alone.
						handler.sendMessage(handler.obtainMessage(-1));
						e.printStackTrace();
					}
				}
			}.start();

		}

	}

}
