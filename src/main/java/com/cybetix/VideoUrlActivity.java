/*
 * Shows the user's video address, read as urlName from the JSON in the "json" extra; the back
 * button closes the screen.
 */
package com.cybetix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/*我的视频地址*/
public class VideoUrlActivity extends Activity {

	private ImageButton backbtn;
	private TextView urltxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_url);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		urltxt = (TextView) findViewById(R.id.video_url);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// If the extra is missing, is not valid JSON or has no urlName, the failure is only logged
		// and the text view keeps its layout text.
		try {
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("json"));
			urltxt.setText(jsonObject.getString("urlName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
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
