/*
 * Final interview step. It lists the job's video questions and starts UploadvideoActivity with
 * request code 8. When that returns result code 80, the record button is swapped for the confirm
 * button. Confirm sends a "candidateadd" request with the candidate id, person id and stored video
 * id. The handler then shows an error on reply "0", a network error on -1, or otherwise a success
 * dialog that returns to MobileActivity.
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class InterviewVideoActivity extends Activity {

	private TextView jobNametxt;
	private TextView jobDesctxt;
	
	private Button videobtn;
	private Button okbtn;
	private String videoDesc;
	private String jobName;
	private String cid;
	private String personid;
	/**
	 * Reply of the candidateadd request, set before message 1 is sent.
	 */
	private String result;
	
	private SharedPreferencesUtil preferencesUtil;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case 1:
				// Only "0" counts as failure; any other reply text is treated as success.
				if (result.equals("0")) {
					CommonUtil.showDialog(InterviewVideoActivity.this, getString(R.string.addjob_error));
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							InterviewVideoActivity.this);
					builder.setTitle(R.string.dialog_message)
							.setMessage(getString(R.string.addjob_succ_video))
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The success dialog cannot be cancelled, so OK is the
											// only way on: it clears the stack back to
											// MobileActivity with tag "interviewOK" and finishes
											// this screen.
											Intent intent = new Intent(InterviewVideoActivity.this, MobileActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("tag", "interviewOK");
											startActivity(intent);
											InterviewVideoActivity.this.finish();
										}
									});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			// The -1 case has no break and falls into default, which only breaks.
			case -1:
				CommonUtil.showDialog(InterviewVideoActivity.this, getString(R.string.neterror));
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_video);
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		// The login flag is set again here as well as on the job screen.
		preferencesUtil.setIsLogin(true);
		jobNametxt = (TextView) findViewById(R.id.jobname);
		jobDesctxt = (TextView) findViewById(R.id.job_desc);
		videobtn = (Button) findViewById(R.id.videobtn);
		okbtn = (Button) findViewById(R.id.okbtn);
		videobtn.setOnClickListener(new MyClickListener());
		okbtn.setOnClickListener(new MyClickListener());
		jobName = getIntent().getStringExtra("jobName");
		videoDesc = getIntent().getStringExtra("videoDesc");
		// Questions are split on "&" and numbered from 1 with "、" and CRLF; for example "A&B"
		// becomes "1、A\r\n2、B\r\n". A null or empty value shows a fixed prompt instead.
		if (videoDesc != null && videoDesc.length()!=0) {
			String[] desc = videoDesc.split("&");
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < desc.length; i++) {
				builder.append((i+1)+"、"+desc[i]+"\r\n");
			}
			jobDesctxt.setText(builder.toString());	
		}else {
			jobDesctxt.setText("本职位暂无视频问卷，请直接录制，介绍一下自己");
		}
			
		cid = getIntent().getStringExtra("cid");
		personid = getIntent().getStringExtra("personid");
		jobNametxt.setText(jobName);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 8 returning result code 80 reveals the confirm button; any other result
		// keeps the record button.
		if (requestCode==8&&resultCode==80) {
			videobtn.setVisibility(View.GONE);
			okbtn.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private final class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.videobtn:
				Intent intent = new Intent(InterviewVideoActivity.this, UploadvideoActivity.class);
				// The recorder is started with extras videoshow "0" and interview "1".
				intent.putExtra("videoshow", "0");
				intent.putExtra("interview", "1");
				startActivityForResult(intent, 8);
				break;
			case R.id.okbtn:
				// The stored id is cleared before the request; a request that fails puts it back
				// for the next try.
				String videoid = preferencesUtil.getVideoId();
				System.out.println(preferencesUtil.getVideoId()+"videoid+++++++++++++++++++++++");
				preferencesUtil.setVideoId("");
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "candidateadd");
				map.put("CandId", cid);
				map.put("PersonId", personid);
				map.put("VideoId", videoid);
				try {
					// The request runs in onClick on the UI thread; the message posted here is
					// handled only after onClick returns.
					result = new String(StreamTool.read(GetWebDate.getDate(map)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
					preferencesUtil.setVideoId(videoid);
					handler.sendMessage(handler.obtainMessage(-1));
				}
				
				break;
			default:
				break;
			}	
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
