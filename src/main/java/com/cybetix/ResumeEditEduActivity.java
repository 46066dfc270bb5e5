/*
 * Edits a resume's education entry and saves it to the server. The fields are the school, the
 * graduation year and month, the specialty and the highest level of study. The school comes from
 * SearchSchool1Activity as a name and an id. The month comes from a date picker, the specialty
 * from PersonalDateMoreActivity, and the level from a single-choice dialog. Starting values come
 * from the "json" intent extra, where a SchoolId of "0" means no entry is stored yet. Save is
 * allowed only once all four fields are filled. It then posts UpdateEditEx on a worker thread, and
 * the handler closes the screen when the response is "1".
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import org.json.JSONObject;

public class ResumeEditEduActivity extends Activity{
	/**
	 * time holds the graduation date as "year-month" with a 1-based month, and collegeId holds the
	 * school id, where "0" means no school has been chosen.
	 */
	private TextView collegetxt,timetxt,professiontxt,bgtxt;//院校，毕业时间，专业;最高学历//
	private ImageButton backbtn,savebtn;
	private LinearLayout edu_college,edu_time,edu_profession,edu_bg;
	private String userId,loginName,result,collegeId,name,time,profession,bg;
	/**
	 * The level dialog lists these entries in order, and the chosen text itself is what gets sent
	 * as ZG.
	 */
	private String[] levels = new String[]{"初中","高中","中技","中专","大专","本科","硕士","博士"};
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ResumeEditEduActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only an exact "1" counts as success; any other response keeps the screen open
				// with an error.
				if (result.equals("1")) {
					finish();
				}else {
					Toast.makeText(ResumeEditEduActivity.this, R.string.save_error,Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_edu);
		try {
			initDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}
	/**
	 * 初始化数据
	 * @throws Exception 
	 */
	private void initDate() throws Exception {
		userId = getIntent().getStringExtra("UserId");
		loginName = getIntent().getStringExtra("loginName");
		JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("json"));
		collegeId = jsonObject.getString("SchoolId");
		// With no stored school, every field starts empty, so the save check makes the user fill
		// in all four.
		if (collegeId.equals("0")) {
			name="";
			time="";
			profession="";
			bg="";
		}else {
			name = jsonObject.getString("SchoolName");
			String graduateTime = jsonObject.getString("GraduateTime");
			// Drops the last "-" part, the day, so "2015-6-1" becomes "2015-6".
			time = graduateTime.substring(0,graduateTime.lastIndexOf("-"));
			profession = jsonObject.getString("Specialty");
			bg = jsonObject.getString("EduLevel");
		}
	}
	/**
	 * 初始化布局和视图组件
	 */
	private void initView() {
		
		edu_college = (LinearLayout) findViewById(R.id.ll_edu_college);
		edu_time = (LinearLayout) findViewById(R.id.ll_edu_time);
		edu_profession = (LinearLayout) findViewById(R.id.ll_edu_profession);
		edu_bg = (LinearLayout) findViewById(R.id.ll_edu_bg);
		
		collegetxt = (TextView) findViewById(R.id.edit_edu_college);
		timetxt = (TextView) findViewById(R.id.edit_edu_time);
		professiontxt = (TextView) findViewById(R.id.edit_edu_profession);
		bgtxt = (TextView) findViewById(R.id.edit_edu_bg);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		collegetxt.setText(name);
		timetxt.setText(time);
		professiontxt.setText(profession);
		bgtxt.setText(bg);
		edu_college.setOnClickListener(new MyOnClickListener());
		edu_time.setOnClickListener(new MyOnClickListener());
		edu_profession.setOnClickListener(new MyOnClickListener());
		edu_bg.setOnClickListener(new MyOnClickListener());
		backbtn.setOnClickListener(new MyOnClickListener());
		savebtn.setOnClickListener(new MyOnClickListener());
	}
	/**
	 * 子线程访问网络保存数据
	 */
	private void save() {
		new Thread(){
			public void run() {
				super.run();
				try {
					Map<String,String> params = new HashMap<String, String>();
					params.put("action", "UpdateEditEx");
					// School id and time go in unencoded, while specialty and level are
					// URL-encoded as UTF-8. Because everything shares one try, an encoding failure
					// cancels the whole request and shows the network error toast.
					params.put("SchoolID", collegeId);
					params.put("GraduateTime", time);
					params.put("Spec", URLEncoder.encode(profession,"UTF-8"));//专业
					params.put("ZG", URLEncoder.encode(bg,"UTF-8"));//最高学历
					params.put("LogonName", loginName);
					params.put("UserId", userId);
					result = new String(StreamTool.read(GetWebDate.getDate(params)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			};
		}.start();
	}
	private final class MyOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();//关闭本Activity
				break;
			case R.id.savebtn:
				// A school id of "0" or any empty field blocks the save and shows a toast instead.
				if (collegeId.equals("0")||time.equals("")||profession.equals("")||bg.equals("")) {
					Toast.makeText(ResumeEditEduActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
				}else {
					save();
				}
				break;
			case R.id.ll_edu_college:
				Intent intent7 = new Intent(ResumeEditEduActivity.this,SearchSchool1Activity.class);
				startActivityForResult(intent7, 7);
				break;
			case R.id.ll_edu_time:
				String[] times;
				// When no date is set, the picker starts from the current time formatted by
				// CommonUtil.getEdutime. Its first two "-" parts are read as year and month.
				if (time.equals("")) {
					String date = CommonUtil.getEdutime(System.currentTimeMillis());
					times = date.split("-");
				}else {
					times = time.split("-");
				}
				// DatePicker months are 0-based, so the stored month is lowered by 1 here and
				// raised by 1 in onDateSet. For example, "2015-6" opens June 2015 on day 1, and
				// picking July 2016 stores "2016-7". The day is thrown away.
				new DatePickerDialog(ResumeEditEduActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						time = year + "-" + (monthOfYear + 1);
						timetxt.setText(time);
					}
				},Integer.parseInt(times[0]),Integer.parseInt(times[1])-1,1).show();	
				break;
			case R.id.ll_edu_profession:
				Intent intent = new Intent(ResumeEditEduActivity.this,PersonalDateMoreActivity.class);
				intent.putExtra("tag", "profession");
				intent.putExtra("profession", profession);
				startActivityForResult(intent,1);
				break;
			case R.id.ll_edu_bg:
				// The dialog always preselects the first level, not the current one. Tapping any
				// item stores it and closes the dialog at once.
				new AlertDialog.Builder(ResumeEditEduActivity.this).setTitle("请选择最高学历").setSingleChoiceItems(levels,0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bg = levels[which];
						bgtxt.setText(bg);
						dialog.dismiss();
					}
				}).create().show();
				break;
			}
		}
		
		
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The school picker must answer with result code 70 and the extras "name" and "num" (the
		// id). The specialty editor must answer with 10 and "contexttxt". Any other combination of
		// codes is ignored.
		if (requestCode==7&&resultCode==70) {
			name = data.getStringExtra("name");
			collegeId = data.getStringExtra("num");
			collegetxt.setText(name);
		}else if (requestCode==1&&resultCode==10) {
			profession = data.getStringExtra("contexttxt");
			professiontxt.setText(profession);
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can track when this screen is
		// in front.
		MobclickAgent.onResume(this);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
