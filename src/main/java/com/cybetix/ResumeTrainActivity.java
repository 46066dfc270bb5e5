/*
 * Adds or edits one training entry of a résumé: a name, a start and end month, and a description.
 * The starting intent must carry "tag"; with "update" it also supplies the current values and the
 * entry id, and otherwise the fields start empty. Name and description are edited on
 * PersonalDateMoreActivity and come back through onActivityResult, while the two months come from
 * DatePickerDialogs. save validates the four fields and posts them on a worker thread. The handler
 * then either reports a "0" reply as a save error or returns the values, with the reply as
 * trainId, to the caller under result code 10.
 */
package com.cybetix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ResumeTrainActivity extends Activity{
	private ImageButton backbtn,savebtn;
	private TextView name_et,begintime_et,endtime_et,express_et;
	private LinearLayout namell,begintimell,endtimell,expressll;
	private Intent intent;
	/**
	 * name, begintime, endtime and express mirror the four text views; save re-reads them from the
	 * views before sending, and the handler copies them into the result.
	 */
	private String tag,name,begintime,endtime,express,result,trainId,userId;
	private String[] times;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_train);
		
		tag = getIntent().getStringExtra("tag");
		userId = getIntent().getStringExtra("userId");
		// tag is dereferenced without a null check, so the starting intent must supply it.
		if(tag.equals("update")){
			name = getIntent().getStringExtra("name");
			begintime = getIntent().getStringExtra("TimeBegin");
			endtime = getIntent().getStringExtra("TimeEnd");
			express = getIntent().getStringExtra("Description");
			trainId = getIntent().getStringExtra("trainId");
		}
		
		name_et = (TextView) findViewById(R.id.edit_train_name);
		begintime_et = (TextView) findViewById(R.id.edit_train_begintime);
		endtime_et = (TextView) findViewById(R.id.edit_train_endtime);
		express_et = (TextView) findViewById(R.id.edit_train_express);
		
		namell = (LinearLayout) findViewById(R.id.ll_edit_train_name);
		begintimell = (LinearLayout) findViewById(R.id.ll_job_experience_begintime);
		endtimell = (LinearLayout) findViewById(R.id.ll_job_experience_endtime);
		expressll = (LinearLayout) findViewById(R.id.ll_edit_train_express);
		
		namell.setOnClickListener(new MyOnClickListener());
		begintimell.setOnClickListener(new MyOnClickListener());
		endtimell.setOnClickListener(new MyOnClickListener());
		expressll.setOnClickListener(new MyOnClickListener());
		
		// For a new entry these fields are still null here, so each view starts empty.
		name_et.setText(name);
		begintime_et.setText(begintime);
		endtime_et.setText(endtime);
		express_et.setText(express);
		
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		backbtn.setOnClickListener(new MyOnClickListener());
		savebtn.setOnClickListener(new MyOnClickListener());
	}
	
	private final class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				ResumeTrainActivity.this.finish();
				break;
				
			case R.id.savebtn:
				
				save();
				break;
				
			//开始时间
			case R.id.ll_job_experience_begintime:
				
				// The picker opens at the month already chosen, or at the current one from
				// CommonUtil.getEdutime when none is set. The string must split on "-" into at
				// least a year and a month, or the indexing and parseInt below fail.
				if(begintime==null || begintime.length()==0){
					times = CommonUtil.getEdutime(System.currentTimeMillis()).split("-");
				}else{
					times = begintime.split("-");
				}
					
				new DatePickerDialog(ResumeTrainActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// DatePicker months count from zero, hence the -1 when opening and the +1
						// here: picking the fourth month gives monthOfYear 3 and a stored value
						// ending in "-4". The day is fixed at 1 and dropped, so only year and
						// month are kept.
						begintime = year + "-" + (monthOfYear + 1);
						begintime_et.setText(begintime);
					}
				}, Integer.parseInt(times[0]), Integer.parseInt(times[1]) - 1, 1).show();;
				
				break;
				
			//结束时间
			case R.id.ll_job_experience_endtime:
				
				// Same scheme as the start month, but it reads and writes endtime.
				if(endtime==null || endtime.length()==0){
					times = CommonUtil.getEdutime(System.currentTimeMillis()).split("-");
				}else{
					times = endtime.split("-");
				}
				new DatePickerDialog(ResumeTrainActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						endtime = year + "-" + (monthOfYear + 1);
						endtime_et.setText(endtime);
					}
				}, Integer.parseInt(times[0]), Integer.parseInt(times[1]) - 1, 1).show();;
				
				break;
				
			//培训名称
			case R.id.ll_edit_train_name:
				// Request codes 1 and 2 tell onActivityResult which field the returned text
				// belongs to.
				intent = new Intent(ResumeTrainActivity.this, PersonalDateMoreActivity.class);
				intent.putExtra("tag", "trainname");
				intent.putExtra("trainname", name);
				startActivityForResult(intent, 1);
				break;
				
			//培训描述
			case R.id.ll_edit_train_express:
				intent = new Intent(ResumeTrainActivity.this, PersonalDateMoreActivity.class);
				intent.putExtra("tag", "trainexpress");
				intent.putExtra("trainexpress", express);
				startActivityForResult(intent, 2);
				break;

			default:
				break;
			}
		}
		
	}
	
	private void save(){
		name = name_et.getText().toString().trim();
		begintime = begintime_et.getText().toString().trim();
		endtime = endtime_et.getText().toString().trim();
		express = express_et.getText().toString().trim();
		// Every field must be non-empty after trimming, and CommonUtil.RightDate must accept the
		// start/end pair; otherwise a toast explains the problem and nothing is sent.
		if(name.length() == 0 || begintime.length() == 0 || endtime.length() == 0 
				|| express.length() == 0){
			Toast.makeText(this, R.string.edit_train_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if(!CommonUtil.RightDate(begintime, endtime)){
			Toast.makeText(this, R.string.edit_time_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		new Thread(){
			public void run() {
				super.run();
				
				try {
					Map<String, String> params = new HashMap<String, String>();
					// Name and description are URL-encoded as UTF-8, while the months and user id
					// go as they are. EditID is added only for updates, and it is what marks the
					// request as an edit rather than a new entry.
					params.put("action", "AllEdu");
					params.put("AName", URLEncoder.encode(name, "UTF-8"));
					params.put("TimeB", begintime);
					params.put("TimeE", endtime);
					params.put("Desc", URLEncoder.encode(express, "UTF-8"));
					params.put("UserId", userId);
					if(tag.equals("update")){
						params.put("EditID", trainId);
					}
					
					result = new String(StreamTool.read(GetWebDate.getDate(params)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			};
		}.start();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ResumeTrainActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;

			case 1:
				// A reply of "0" means failure and the screen stays open; any other reply is
				// passed back as the entry's trainId.
				if(result.equals("0")){
					Toast.makeText(ResumeTrainActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ResumeTrainActivity.this, ResumeEditJobActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("begintime", begintime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("express", express);
				intent.putExtra("trainId", result);
				// Result code 10 is what the caller looks for. The class named in the intent does
				// not route it; the result goes back to the activity that started this one.
				setResult(10, intent);
				finish();
				
				break;
				
			}
			
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PersonalDateMoreActivity reports a finished edit with code 80 and the text in
		// "contexttxt". Any other code, such as the user backing out, leaves the field as it was.
		if(resultCode == 80){
			if(requestCode == 1){
				name = data.getStringExtra("contexttxt");
				name_et.setText(name);
			}else if (requestCode == 2) {
				express = data.getStringExtra("contexttxt");
				express_et.setText(express);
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
