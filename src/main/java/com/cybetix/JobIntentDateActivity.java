/*
 * Offers five date ranges as tappable text and returns the tapped one to the caller. Each tap puts
 * the range label in the "date" extra, sets result code 20 and finishes. JobIntentActivity's
 * handleActivityResult reads that code, and its search maps the label to an index by matching it
 * against its own dates array. The labels here must therefore stay spelled exactly the same.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 更新日期Activity
 */
public class JobIntentDateActivity extends Activity {
	/**
	 * Reused for each tap; only the extras matter to the receiver shown, since the class set in
	 * the intent is not used to deliver the result.
	 */
	private Intent intent;
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private TextView txt4;
	private TextView txt5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_intent_date);
		txt1 = (TextView) findViewById(R.id.txt_intent_date1);
		txt2 = (TextView) findViewById(R.id.txt_intent_date2);
		txt3 = (TextView) findViewById(R.id.txt_intent_date3);
		txt4 = (TextView) findViewById(R.id.txt_intent_date4);
		txt5 = (TextView) findViewById(R.id.txt_intent_date5);

		txt1.setOnClickListener(new MyClickListener());
		txt2.setOnClickListener(new MyClickListener());
		txt3.setOnClickListener(new MyClickListener());
		txt4.setOnClickListener(new MyClickListener());
		txt5.setOnClickListener(new MyClickListener());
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

	private final class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The five rows map in order to the labels "不限" through "三个月内", which are indexes 0 to
			// 4 in the search.
			case R.id.txt_intent_date1:
				intent = new Intent(JobIntentDateActivity.this
						.getApplicationContext(), JobActivity.class);
				intent.putExtra("date", "不限");
				// Result code 20 is the one the receiver treats as a date choice; setResult comes
				// before finish so the result goes back with the finished activity.
				setResult(20, intent);
				JobIntentDateActivity.this.finish();
				break;
			case R.id.txt_intent_date2:
				intent = new Intent(JobIntentDateActivity.this
						.getApplicationContext(), JobActivity.class);
				intent.putExtra("date", "1-3天");
				setResult(20, intent);
				JobIntentDateActivity.this.finish();
				break;
			case R.id.txt_intent_date3:
				intent = new Intent(JobIntentDateActivity.this
						.getApplicationContext(), JobActivity.class);
				intent.putExtra("date", "一周内");
				setResult(20, intent);
				JobIntentDateActivity.this.finish();
				break;
			case R.id.txt_intent_date4:
				intent = new Intent(JobIntentDateActivity.this
						.getApplicationContext(), JobActivity.class);
				intent.putExtra("date", "一个月内");
				setResult(20, intent);
				JobIntentDateActivity.this.finish();
				break;
			case R.id.txt_intent_date5:
				intent = new Intent(JobIntentDateActivity.this
						.getApplicationContext(), JobActivity.class);
				intent.putExtra("date", "三个月内");
				setResult(20, intent);
				JobIntentDateActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
