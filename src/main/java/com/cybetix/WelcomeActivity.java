/*
 * Shows the guide page, whose entry button closes it. When the launching intent carries flag
 * "first", the button also stores that the first run is done and starts MobileActivity.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cybetix.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/*引导页面*/
public class WelcomeActivity extends Activity {
	private SharedPreferencesUtil preferencesUtil;
	private Button entrybtn;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		flag = getIntent().getStringExtra("flag");
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		entrybtn = (Button) findViewById(R.id.entrybtn);
		entrybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With any other flag, or none, the button only finishes this activity.
				if ("first".equals(flag)) {
					preferencesUtil.setIsFirst(false);
					startActivity(new Intent(WelcomeActivity.this, MobileActivity.class));
				} 
				finish();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
