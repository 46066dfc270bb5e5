/*
 * Shows a static about page from its layout; the only behaviour is the back button closing it,
 * plus reporting resume and pause to the MobclickAgent analytics agent.
 */
package com.cybetix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

/*
 * 功能：关于我们
 */
public class PersonalAboutusActivity extends Activity {

	private ImageButton backbtn;//返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_aboutus);
		backbtn = (ImageButton) findViewById(R.id.personal_aboutus_backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Resume and pause are reported in pairs so the agent can tell when this page is on screen.
	 */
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
