/*
 * Shows the job for the logged-in candidate from the JSON passed in the "result" extra and marks
 * the stored login flag true. The next button forwards cid, personid, the job name and the raw
 * video questions to InterviewVideoActivity. Back asks for confirmation; confirming clears the
 * login flag and finishes.
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybetix.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewJobActivity extends Activity {

	private TextView usernametxt;
	private TextView jobcomptxt;
	private TextView jobnametxt;
	private TextView jobsalarytxt;
	private TextView jobdescribetxt;
	private String username;
	private String cid;
	private String personid;
	/**
	 * Raw "VideoDesc" text from the job JSON, passed on unchanged; InterviewVideoActivity splits
	 * it on "&".
	 */
	private String videoDesc;
	private String jobName;
	
	private Button nextbtn;
	private SharedPreferencesUtil preferencesUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_job);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		// Entering this screen sets the login flag, and InterviewActivity then refuses a different
		// logonName until it is cleared.
		preferencesUtil.setIsLogin(true);
		System.out.println("loginname"+preferencesUtil.getLoginname());
		System.out.println("userid"+preferencesUtil.getUserId());
		System.out.println("isLogin"+preferencesUtil.getIsLogin());
		usernametxt = (TextView) findViewById(R.id.user_name);
		jobcomptxt = (TextView) findViewById(R.id.job_comp);
		jobnametxt = (TextView) findViewById(R.id.job_name);
		jobsalarytxt = (TextView) findViewById(R.id.job_salary);
		jobdescribetxt = (TextView) findViewById(R.id.job_describe);
		nextbtn = (Button) findViewById(R.id.nextbtn);
		nextbtn.setOnClickListener(new MyClickListener());
		username = getIntent().getStringExtra("username");
		cid = getIntent().getStringExtra("cid");
		personid = getIntent().getStringExtra("personid");
		String json = getIntent().getStringExtra("result");
		// Keys are read in order, so a missing key stops at that point. For example, with no
		// "Salary" key, jobName is set but the salary, the requirement and videoDesc are not, and
		// videoDesc is forwarded as null.
		try {
			JSONObject jsonObject = new JSONObject(json);
			usernametxt.setText(username);
			jobcomptxt.setText(jsonObject.getString("ComName"));
			jobName = jsonObject.getString("JobName");
			jobnametxt.setText(jobName);
			jobsalarytxt.setText(jsonObject.getString("Salary"));
			jobdescribetxt.setText(jsonObject.getString("Require"));
			videoDesc= jsonObject.getString("VideoDesc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always opens the confirm dialog and returns true, so the key never reaches super.
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_message)
					.setMessage(getString(R.string.exit_interview))
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming clears the login flag before finishing, so a
									// later invite login is no longer bound to this logonName.
									preferencesUtil.setIsLogin(false);
									InterviewJobActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								// Cancel leaves the flag set and stays on this screen.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private final class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nextbtn:
				// Only the values read in onCreate are passed; a field left null by a parse error
				// goes as a null extra.
				Intent intent = new Intent(InterviewJobActivity.this, InterviewVideoActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("personid", personid);
				intent.putExtra("videoDesc", videoDesc);
				intent.putExtra("jobName", jobName);
				startActivity(intent);
				break;

			default:
				break;
			}
			
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired analytics session calls for this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
