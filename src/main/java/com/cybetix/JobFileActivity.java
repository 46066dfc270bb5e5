/*
 * Shows a menu screen with three text entries and a back button. The entries open the video
 * interview, video history and video collection activities, and the back button closes this
 * screen. initView wires all four views to one click listener that picks the action by view id.
 * The resume and pause hooks report the session to Umeng analytics.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class JobFileActivity extends Activity {
	private ImageButton backbtn;
	private TextView collecttxt;
	private TextView historytxt;
	private TextView interviewtxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobfile);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		collecttxt = (TextView) findViewById(R.id.video_collect);
		historytxt = (TextView) findViewById(R.id.video_history);
		interviewtxt = (TextView) findViewById(R.id.video_interview);
		backbtn = (ImageButton) findViewById(R.id.backbtn);

		// Each view gets its own listener instance, but the instances share no state, so they
		// behave exactly like one shared listener.
		historytxt.setOnClickListener(new MyOnClickListener());
		interviewtxt.setOnClickListener(new MyOnClickListener());
		collecttxt.setOnClickListener(new MyOnClickListener());
		backbtn.setOnClickListener(new MyOnClickListener());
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
		// MobclickAgent.onPause pairs with the onResume call above, so each visible period gives
		// the analytics session both a start and an end.
		MobclickAgent.onPause(this);
	}
	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				JobFileActivity.this.finish();
				break;
			case R.id.video_interview:
				Intent interviewintent = new Intent(JobFileActivity.this,
						VideoInterviewActivity.class);
				startActivity(interviewintent);
				break;
			case R.id.video_history:
				Intent historyintent = new Intent(JobFileActivity.this,
						VideoHistoryActivity.class);
				startActivity(historyintent);
				break;
			case R.id.video_collect:
				Intent collectintent = new Intent(JobFileActivity.this,
						VideoCollectActivity.class);
				startActivity(collectintent);
				break;
			default:
				break;
			}
		}
	}
}
