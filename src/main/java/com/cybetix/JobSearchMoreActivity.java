/*
 * Shows one job's details from the JSON passed in the "result" extra and lets a logged-in user
 * collect the job, apply without a video, or record a video and then apply with it.
 * MyClickListener sends each request through GetWebDate, stores the reply in the shared result
 * field and posts a code to the handler. The handler dismisses any progress dialog and turns the
 * reply into a dialog or a toast. Recording is a round trip: UploadvideoActivity is started with
 * request code 7, and a result code of 70 swaps the video button for the apply button, whose
 * request sends the stored video id. Users who are not logged in are sent to OtherLoginActivity
 * instead.
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobSearchMoreActivity extends Activity {

	private TextView jobnametxt, jobtypetxt, pubtimetxt, jobplacetxt,
			jobedutxt, jobyearstxt, jobsalarytxt, jobdutytxt, companynametxt;
	private ImageView imageView;
	private Button videobtn, okbtn;
	private ImageButton backbtn;
	private LinearLayout ll_collect, ll_add;
	/**
	 * Taken from the Id of the detail JSON and sent with every collect and apply request.
	 */
	private String jobId;
	/**
	 * Only the apply-without-video path shows this dialog, but the handler dismisses it on any
	 * message.
	 */
	private ProgressDialog dialog;
	private String result;
	/**
	 * Login state, user id and video id are read through this "userInfo" preferences wrapper.
	 */
	private SharedPreferencesUtil preferencesUtil;

	/**
	 * Message codes: -1 means a request failed, 1 an application with a video was answered, 2 an
	 * application without a video was answered, and 3 a collect request was answered; each reads
	 * the reply from result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				CommonUtil.showDialog(JobSearchMoreActivity.this,
						getString(R.string.neterror));
				break;
			case 1:
				// A reply of "0" means the application was refused, and any other reply counts as
				// success.
				if (result.equals("0")) {
					CommonUtil.showDialog(JobSearchMoreActivity.this,
							getString(R.string.addjob_error));
				} else {
					CommonUtil.showDialog(JobSearchMoreActivity.this,
							getString(R.string.addjob_succ));
				}
				break;
			case 2:
				if (result.equals("0")) {
					CommonUtil.showDialog(JobSearchMoreActivity.this,
							getString(R.string.addjob_error));
				} else if (result.equals("9")) {
					// Reply "9" opens a dialog that cannot be cancelled, and its OK button opens
					// MobileActivity tagged "resume" and closes this screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							JobSearchMoreActivity.this);
					builder.setTitle(R.string.dialog_message)
							.setMessage(getString(R.string.addjob_context))
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent intent = new Intent(
													JobSearchMoreActivity.this,
													MobileActivity.class);
											intent.putExtra("tag", "resume");
											startActivity(intent);
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					CommonUtil.showDialog(JobSearchMoreActivity.this,
							getString(R.string.addjob_succ));
				}
				break;
			case 3:
				// Reply "1" means collected, "2" means already collected, and anything else is
				// reported as a failure.
				if (result.equals("1")) {
					Toast.makeText(JobSearchMoreActivity.this,
							R.string.job_collect_succ, Toast.LENGTH_SHORT)
							.show();
				} else if (result.equals("2")) {
					Toast.makeText(JobSearchMoreActivity.this,
							R.string.job_collect_twice, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(JobSearchMoreActivity.this,
							R.string.job_collect_error, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_search_more);

		try {
			// A missing key or unreadable JSON stops getDate at that point, and only the views
			// filled before it show data.
			getDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拿到数据并显示在各个textview里面
	 * 
	 * @throws Exception
	 */
	private void getDate() throws Exception {
		preferencesUtil = new SharedPreferencesUtil(
				getApplicationContext(), "userInfo");
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);

		ll_collect.setOnClickListener(new MyClickListener());
		ll_add.setOnClickListener(new MyClickListener());

		imageView = (ImageView) findViewById(R.id.school_icon);
		jobnametxt = (TextView) findViewById(R.id.job_name);
		jobtypetxt = (TextView) findViewById(R.id.job_type);
		pubtimetxt = (TextView) findViewById(R.id.job_pubtime);
		jobplacetxt = (TextView) findViewById(R.id.job_place);
		jobedutxt = (TextView) findViewById(R.id.job_edu);
		jobyearstxt = (TextView) findViewById(R.id.job_years);
		jobsalarytxt = (TextView) findViewById(R.id.job_salary);
		jobdutytxt = (TextView) findViewById(R.id.job_duty);
		companynametxt = (TextView) findViewById(R.id.job_company_name);
		String json = getIntent().getStringExtra("result");
		JSONObject jsonObject = new JSONObject(json);
		jobnametxt.setText(jsonObject.getString("JobName"));
		jobtypetxt.setText(jsonObject.getString("JobType"));
		pubtimetxt.setText(jsonObject.getString("UpdateTime"));
		jobplacetxt.setText(jsonObject.getString("CityName"));
		jobedutxt.setText(jsonObject.getString("EduLevel"));
		String workYears = jsonObject.getString("WorkYears");
		// The icon is shown only when WorkYears equals exactly this fresh-graduate string.
		if (workYears.equals("应届毕业生")) {
			imageView.setVisibility(View.VISIBLE);
		}
		jobyearstxt.setText(workYears);
		jobsalarytxt.setText(jsonObject.getString("Salary"));
		jobdutytxt.setText(jsonObject.getString("Require"));
		companynametxt.setText(jsonObject.getString("ComName"));
		jobId = jsonObject.getString("Id");
		// One listener class handles every button and row and branches on the view id.
		videobtn = (Button) findViewById(R.id.videobtn);
		okbtn = (Button) findViewById(R.id.okbtn);
		videobtn.setOnClickListener(new MyClickListener());
		okbtn.setOnClickListener(new MyClickListener());
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new MyClickListener());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 7 returning result 70 from the video screen reveals okbtn; any other result
		// leaves videobtn in place.
		if (requestCode == 7 && resultCode == 70) {
			videobtn.setVisibility(View.GONE);
			okbtn.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	 * 按钮点击事件的监听
	 * 
	 */
	private final class MyClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.videobtn:
				System.out.println("录制视频:"
						+ preferencesUtil.getIsLogin());
				// A logged-in user goes to UploadvideoActivity with videoshow and interview set to
				// "0", and the result returns to onActivityResult.
				if (preferencesUtil.getIsLogin()) {
					Intent intent = new Intent(JobSearchMoreActivity.this,
							UploadvideoActivity.class);
					intent.putExtra("videoshow", "0");
					intent.putExtra("interview", "0");
					startActivityForResult(intent, 7);
				} else {
					Intent intent = new Intent(JobSearchMoreActivity.this,
							OtherLoginActivity.class);
					intent.putExtra("tag", "searchjob");
					startActivity(intent);
				}
				break;
			case R.id.okbtn:
				System.out.println(preferencesUtil
						.getVideoId()
						+ "videoid+++++++++++++++++++++++");
				// This request runs on the calling thread, so the reply is already in result when
				// message 1 is posted.
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "addjobcoll");
				params.put("userID", preferencesUtil.getUserId());
				params.put("jobId", jobId);
				params.put("VideoId", preferencesUtil.getVideoId());
				try {
					result = new String(StreamTool.read(GetWebDate
							.getDate(params)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
					break;
				}
				// The stored video id is cleared once the server has answered, so it goes with at
				// most one application; a request that fails keeps it for the next try.
				preferencesUtil.setVideoId("");
				break;
			case R.id.backbtn:
				finish();
				break;
			case R.id.ll_collect:
				if (preferencesUtil.getIsLogin()) {
					// The collect request runs on a worker thread, and its reply is reported
					// through message 3.
					new Thread() {
						public void run() {
							super.run();
							Map<String, String> params = new HashMap<String, String>();
							params.put("action", "postcollect");
							params.put("Pid", preferencesUtil.getUserId());
							params.put("JobId", jobId);
							try {
								result = new String(StreamTool
										.read(GetWebDate.getDate(params)));
								handler.sendMessage(handler.obtainMessage(3));
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(-1));
							}
						}
					}.start();

				} else {
					Intent intent = new Intent(JobSearchMoreActivity.this,
							OtherLoginActivity.class);
					intent.putExtra("tag", "searchjob");
					startActivity(intent);
				}
				break;
			case R.id.ll_add:
				if (preferencesUtil.getIsLogin()) {
					// The progress dialog cannot be cancelled and stays up until the handler
					// receives message 2 or -1.
					dialog = ProgressDialog.show(JobSearchMoreActivity.this,
							"", "正在申请...", true, false);
					new Thread() {
						public void run() {
							super.run();
							Map<String, String> params = new HashMap<String, String>();
							params.put("action", "addjobcoll");
							params.put("userID", preferencesUtil.getUserId());
							params.put("jobId", jobId);
							// A VideoId of "0" sends the application without a video.
							params.put("VideoId", "0");
							try {
								result = new String(StreamTool.read(GetWebDate
										.getDate(params)));
								handler.sendMessage(handler.obtainMessage(2));
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(-1));
							}
						}
					}.start();
					// This runs right after the thread starts, before any reply, so the stored
					// video id is cleared whether or not the request succeeds.
					preferencesUtil.setVideoId("");
				} else {

					Intent intent = new Intent(JobSearchMoreActivity.this,
							OtherLoginActivity.class);
					intent.putExtra("tag", "searchjob");
					startActivity(intent);
				}
				break;
			default:
				break;
			}

		}

	};

}
