/*
 * Edits one work-experience entry (company, department, start and end month, position,
 * description), submits it to the server and returns the saved values to the caller. A launch with
 * tag "update" pre-fills the fields and the entry id. Any other tag starts with empty fields.
 * Tapping a text row opens PersonalDateMoreActivity with request codes 1–4, and the text it
 * returns under contexttxt with result code 90 fills the matching field. The date rows open a
 * DatePickerDialog that stores a "year-month" string. save() validates the fields and posts them
 * on a background thread, keeping the response in result. The handler then, on the main thread,
 * either shows an error or returns result code 10 and finishes.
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

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ResumeJobExperience extends Activity {
	/* 返回 */
	private ImageButton backbtn;
	/* 保存 */
	private ImageButton savebtn;
	/* 公司名称 */
	private TextView name_et;
	/* 部门 */
	private TextView place_et;
	/* 开始时间 */
	private TextView begintime_et;
	/* 结束时间 */
	private TextView endtime_et;
	/* 所属职位 */
	private TextView position_et;
	/* 工作内容 */
	private TextView express_et;

	/* 名称 */
	private LinearLayout namell;
	/* 部门 */
	private LinearLayout placell;
	/* 开始时间 */
	private LinearLayout beginll;
	/* 结束时间 */
	private LinearLayout endll;
	/* 所属职位 */
	private LinearLayout positionll;
	/* 工作内容 */
	private LinearLayout expressll;

	/* 公司名称 */
	private String name;
	/* 部门 */
	private String place;
	/* 开始时间 */
	private String begintime;
	/* 结束时间 */
	private String endtime;
	/* 所属职位 */
	private String position;
	/* 工作内容 */
	private String express;
	/* intent */
	private Intent intent;
	/* 返回值 */
	private String result;
	/* 标识 */
	private String tag;
	/* jobId */
	private String jobId;
	/* 用户名 */
	private String loginName;
	/* 用户ID */
	private String userId;
	/* 时间 */
	private String[] times;

	/* handler */
	private Handler handler = new Handler() {

		// Message 1 means the server replied and result holds its body; -1 means the request threw
		// before a reply was read.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				/* 0 为提交失败 */
				if (result.equals("0")) {
					Toast.makeText(ResumeJobExperience.this,
							R.string.save_error, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(ResumeJobExperience.this,
							ResumeEditJobActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("place", place);
					intent.putExtra("begintime", begintime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("position", position);
					intent.putExtra("express", express);
					intent.putExtra("jobId", result);
					// Result code 10 carries the saved values, including place, back to the
					// launching screen.
					setResult(10, intent);
					finish();
				}
				break;
			case -1:
				Toast.makeText(ResumeJobExperience.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_jobexperience);
		// The tag extra is required, because both this method and save() call equals on it.
		tag = this.getIntent().getStringExtra("tag");
		userId = this.getIntent().getStringExtra("userId");
		loginName = this.getIntent().getStringExtra("loginName");
		// Update-mode extra keys differ from the field names, for example CompanyPost for place
		// and Position for position; in add mode the fields stay null, and setText below shows
		// them as empty.
		if (tag.equals("update")) {
			/* 公司名称 */
			name = this.getIntent().getStringExtra("name");
			/* 部门 */
			place = this.getIntent().getStringExtra("CompanyPost");
			/* 开始时间 */
			begintime = this.getIntent().getStringExtra("TimeBegin");
			/* 结束时间 */
			endtime = this.getIntent().getStringExtra("TimeEnd");
			/* 所属职位 */
			position = this.getIntent().getStringExtra("Position");
			/* 工作内容 */
			express = this.getIntent().getStringExtra("Description");
			jobId = this.getIntent().getStringExtra("jobId");
		}

		/* 公司名称 */
		name_et = (TextView) this.findViewById(R.id.job_experience_name);
		/* 部门 */
		place_et = (TextView) this.findViewById(R.id.job_experience_place);
		/* 开始时间 */
		begintime_et = (TextView) this
				.findViewById(R.id.job_experience_begintime);
		/* 结束时间 */
		endtime_et = (TextView) this.findViewById(R.id.job_experience_endtime);
		/* 所属职位 */
		position_et = (TextView) this
				.findViewById(R.id.job_experience_position);
		/* 工作内容 */
		express_et = (TextView) this.findViewById(R.id.job_experience_express);
		/* 公司名称 */
		namell = (LinearLayout) this
				.findViewById(R.id.ll_job_experience_name);
		/* 部门 */
		placell = (LinearLayout) this
				.findViewById(R.id.ll_job_experience_place);
		/* 开始时间 */
		beginll = (LinearLayout) this
				.findViewById(R.id.ll_job_experience_begintime);
		/* 结束时间 */
		endll = (LinearLayout) this
				.findViewById(R.id.ll_job_experience_endtime);
		/* 所属职位 */
		positionll = (LinearLayout) this
				.findViewById(R.id.ll_job_experience_position);
		/* 工作内容 */
		expressll = (LinearLayout) this
				.findViewById(R.id.ll_job_experience_express);
		// All rows and buttons share the same listener class, which dispatches on the clicked
		// view's id.
		namell.setOnClickListener(new MyOnClickListener());
		placell.setOnClickListener(new MyOnClickListener());
		beginll.setOnClickListener(new MyOnClickListener());
		endll.setOnClickListener(new MyOnClickListener());
		positionll.setOnClickListener(new MyOnClickListener());
		expressll.setOnClickListener(new MyOnClickListener());
		/* 公司名称 */
		name_et.setText(name);
		/* 部门 */
		place_et.setText(place);
		/* 开始时间 */
		begintime_et.setText(begintime);
		/* 结束时间 */
		endtime_et.setText(endtime);
		/* 所属职位 */
		position_et.setText(position);
		/* 工作内容 */
		express_et.setText(express);
		/* 返回 */
		backbtn = (ImageButton) this.findViewById(R.id.backbtn);
		/* 保存 */
		savebtn = (ImageButton) this.findViewById(R.id.savebtn);
		backbtn.setOnClickListener(new MyOnClickListener());
		savebtn.setOnClickListener(new MyOnClickListener());

	}

	/**
	 * 按钮监听
	 * 
	 * 
	 */
	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				ResumeJobExperience.this.finish();
				break;
			case R.id.savebtn:
				save();
				break;
			// Request codes 1 to 4 map to name, place, position and express in onActivityResult;
			// the current value is sent under a key equal to the tag.
			case R.id.ll_job_experience_name:
				/* 公司名称 */
				intent = new Intent(ResumeJobExperience.this,
						PersonalDateMoreActivity.class);
				intent.putExtra("tag", "jobname");
				intent.putExtra("jobname", name);
				ResumeJobExperience.this.startActivityForResult(intent, 1);
				break;
			case R.id.ll_job_experience_place:
				/* 部门 */
				intent = new Intent(ResumeJobExperience.this,
						PersonalDateMoreActivity.class);
				intent.putExtra("tag", "jobplace");
				intent.putExtra("jobplace", place);
				ResumeJobExperience.this.startActivityForResult(intent, 2);
				break;
			case R.id.ll_job_experience_begintime:
				/* 开始时间 */
				if (begintime == null || begintime.length() == 0) {
					times = CommonUtil.getEdutime(System.currentTimeMillis())
							.split("-");
				} else {
					times = begintime.split("-");
				}
				// DatePicker months are zero-based, hence the minus one; the day is fixed at 1
				// because only year and month are kept.
				new DatePickerDialog(ResumeJobExperience.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The month is stored one-based without padding, so picking March
								// 2015 gives "2015-3", the same format the split above parses and
								// the server receives.
								begintime = year + "-" + (monthOfYear + 1);
								begintime_et.setText(begintime);
							}
						}, Integer.parseInt(times[0]),
						Integer.parseInt(times[1]) - 1, 1).show();
				break;
			case R.id.ll_job_experience_endtime:
				/* 结束时间 */
				if (endtime == null || endtime.length() == 0) {
					times = CommonUtil.getEdutime(System.currentTimeMillis())
							.split("-");
				} else {
					times = endtime.split("-");
				}
				new DatePickerDialog(ResumeJobExperience.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								endtime = year + "-" + (monthOfYear + 1);
								endtime_et.setText(endtime);
							}
						}, Integer.parseInt(times[0]),
						Integer.parseInt(times[1]) - 1, 1).show();
				break;
			case R.id.ll_job_experience_position:
				/* 所属职位 */
				intent = new Intent(ResumeJobExperience.this,
						PersonalDateMoreActivity.class);
				intent.putExtra("tag", "jobposition");
				intent.putExtra("jobposition", position);
				ResumeJobExperience.this.startActivityForResult(intent, 3);
				break;
			case R.id.ll_job_experience_express:
				/* 工作内容 */
				intent = new Intent(ResumeJobExperience.this,
						PersonalDateMoreActivity.class);
				intent.putExtra("tag", "jobexpress");
				intent.putExtra("jobexpress", express);
				ResumeJobExperience.this.startActivityForResult(intent, 4);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 保存
	 */
	private void save() {
		/* 公司名称 */
		name = name_et.getText().toString().trim();
		/* 开始时间 */
		begintime = begintime_et.getText().toString().trim();
		/* 结束时间 */
		endtime = endtime_et.getText().toString().trim();
		/* 所属职位 */
		position = position_et.getText().toString().trim();
		/* 工作内容 */
		express = express_et.getText().toString().trim();
		// Place is optional; an empty value in any of the other five fields blocks the save with a
		// single error toast.
		if (name.length() == 0 || begintime.length() == 0
				|| endtime.length() == 0 || position.length() == 0
				|| express.length() == 0) {
			Toast.makeText(ResumeJobExperience.this, R.string.edit_job_error,
					Toast.LENGTH_SHORT).show();
		} else {
			// CommonUtil.RightDate decides whether the begin and end months are acceptable; when
			// it returns false, a time error is shown and nothing is sent.
			if (!CommonUtil.RightDate(begintime, endtime)) {
				Toast.makeText(ResumeJobExperience.this,
						R.string.edit_time_error, Toast.LENGTH_SHORT).show();
			} else {
				// The network call runs off the main thread, and its outcome reaches the UI only
				// through handler messages.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							Map<String, String> paraMap = new HashMap<String, String>();
							paraMap.put("action", "InsertOrUpdateWorkEx");
							// Free-text fields are URL-encoded as UTF-8; the dates and ids are
							// sent as they are.
							paraMap.put("ComName",
									URLEncoder.encode(name, "UTF-8"));
							// Place is read from its text view here, inside the thread, because
							// the reads at the top of save() skip it.
							place = place_et.getText().toString().trim();
							paraMap.put("ComPlace",
									URLEncoder.encode(place, "UTF-8"));
							paraMap.put("DateTimeBegin", begintime);
							paraMap.put("DateTimeEnd", endtime);
							paraMap.put("Site",
									URLEncoder.encode(position, "UTF-8"));
							paraMap.put("Descript",
									URLEncoder.encode(express, "UTF-8"));
							paraMap.put("UserId", userId);
							paraMap.put("LogonName", loginName);
							// Only update mode sends the existing entry id as WId; add mode leaves
							// it out.
							if (tag.equals("update")) {
								paraMap.put("WId", jobId);
							}
							InputStream inputStream = GetWebDate
									.getDate(paraMap);
							// The whole response body is read into result before message 1 is
							// posted, so the handler sees the finished value.
							result = new String(StreamTool.read(inputStream));
							handler.sendMessage(handler.obtainMessage(1));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(-1));
						}
					};
				}.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 90 marks text returned from PersonalDateMoreActivity, and the request code
		// selects which field receives it.
		if (resultCode == 90) {
			if (requestCode == 1) {
				/* 公司名称 */
				name = data.getStringExtra("contexttxt");
				name_et.setText(name);
			} else if (requestCode == 2) {
				/* 部门 */
				place = data.getStringExtra("contexttxt");
				place_et.setText(place);
			} else if (requestCode == 3) {
				/* 所属职位 */
				position = data.getStringExtra("contexttxt");
				position_et.setText(position);
			} else if (requestCode == 4) {
				/* 工作内容 */
				express = data.getStringExtra("contexttxt");
				express_et.setText(express);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume is paired with MobclickAgent.onPause in onPause so this screen's
		// session is tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
