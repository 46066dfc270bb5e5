/*
 * Lets the user edit a job-seeking intent made of work type, salary, place and position, then
 * sends it to the server. onCreate reads the JSON extra into display strings and their ids, and
 * initView then shows them. Type and salary are picked by index from local arrays in dialogs,
 * while place and position come back from two search activities through onActivityResult. Saving
 * sends only the ids with the user id, and the handler closes the screen when the reply text is
 * "1" or shows an error toast otherwise. The string fields are state shared by the dialogs, the
 * activity results and the save.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑求职意向
 */
public class ResumeEditIntentActivity extends Activity {
	private String userId;// 联系人ID
	private String result;
	private ImageButton savebtn;
	private ImageButton backbtn;
	private String type;
	private String place;
	private String position;
	private String salary;
	private String placeId;// 地点的id
	private String positionId;// 职位的id
	/**
	 * Kept as a decimal string index into salarys. The salary dialog parses it to preselect that
	 * row, so "0" selects "面议".
	 */
	private String salaryId = "0";// 薪资的id
	/**
	 * Index into types, kept the same way as salaryId.
	 */
	private String typeId = "0";
	private LinearLayout ll_job_position;
	private LinearLayout ll_job_salary;
	private LinearLayout ll_job_place;
	private LinearLayout ll_job_type;
	private TextView typetxt;
	private TextView placetxt;
	private TextView positiontxt;
	private TextView salarytxt;
	/**
	 * A dialog position becomes typeId directly: choosing "兼职" at index 2 stores typeId "2". The
	 * order of this array therefore fixes what is sent as JobType.
	 */
	private String[] types = { "不限", "全职", "兼职", "临时工", "合同工" };

	/**
	 * Order matters here too, because the selected index is what is sent as Reward.
	 */
	private String[] salarys = { "面议", "500以下", "500-1000", "1000-2000", "2000-3000", "3000-5000", "5000-8000", "8000-10000",
			"10000-20000", "20000以上" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_intent);

		// initDate must run before initView, which copies these fields into the text views. If
		// parsing throws, every other field not yet assigned stays null, and the two ids stay "0".
		try {
			initDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();

	}

	/**
	 * An empty JSON object gets defaults: the first entry of each array with ids "0", and empty
	 * place and position, so saving is refused until both are chosen. Otherwise each key is read
	 * with getString, which throws if the key is missing and leaves the later fields unset.
	 */
	private void initDate() throws Exception {
		userId = getIntent().getStringExtra("UserId");
		System.out.println(userId + "aaa");
		String json = getIntent().getStringExtra("json");
		JSONObject job = new JSONObject(json);
		if (job.length() == 0) {
			type = "不限";
			salary = "面议";
			position = "";
			place = "";
			placeId = "";
			positionId = "";
			salaryId = "0";
			typeId = "0";
		} else {
			type = job.getString("PostTypeName");
			salary = job.getString("Reward");
			position = job.getString("PostName");
			place = job.getString("Address");
			placeId = job.getString("PostAddress");
			positionId = job.getString("PostId");
			salaryId = job.getString("PostReward");
			typeId = job.getString("PostType");
		}

	}

	// 初始化视图
	private void initView() {
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		savebtn.setOnClickListener(new MyOnClickListener());
		backbtn.setOnClickListener(new MyOnClickListener());
		ll_job_type = (LinearLayout) findViewById(R.id.ll_job_type);
		ll_job_place = (LinearLayout) findViewById(R.id.ll_job_place);
		ll_job_position = (LinearLayout) findViewById(R.id.ll_job_position);
		ll_job_salary = (LinearLayout) findViewById(R.id.ll_job_salary);
		ll_job_salary.setOnClickListener(new MyOnClickListener());
		ll_job_type.setOnClickListener(new MyOnClickListener());
		ll_job_place.setOnClickListener(new MyOnClickListener());
		ll_job_position.setOnClickListener(new MyOnClickListener());

		/************ 编辑求职意向 ***************/
		typetxt = (TextView) findViewById(R.id.edit_job_type);
		placetxt = (TextView) findViewById(R.id.edit_job_place);
		positiontxt = (TextView) findViewById(R.id.edit_job_position);
		salarytxt = (TextView) findViewById(R.id.edit_job_salary);
		typetxt.setText(type);// 工作类型
		placetxt.setText(place);// 期望就业地点
		positiontxt.setText(position);// 期望从事职业
		salarytxt.setText(salary);

	}

	// 保存求职意向
	private void saveIntent() throws Exception {
		// Only the ids are posted, not the display texts, and "action" names the server operation.
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "savejobtarget");
		map.put("UserId", userId);
		map.put("JobType", typeId);// 工作性质
		map.put("Reward", salaryId);// 薪资待遇
		map.put("JobId", positionId);// 期望从事职业
		map.put("City", placeId);// 期望就业地点
		// The stream returned for this map is read in full into result, which the handler later
		// compares with "1".
		InputStream inStream = GetWebDate.getDate(map);
		result = new String(StreamTool.read(inStream));
	}

	// 按钮事件的监听
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.savebtn:
				try {
					// Once the JSON is loaded, place and position are not refilled locally. Saving
					// is refused when either is null, empty or "不限". Any exception from saveIntent
					// becomes message -1.
					if (position == null || place == null || position.equals("不限") || place.equals("不限") || place.equals("")
							|| position.equals("")) {
						Toast.makeText(ResumeEditIntentActivity.this, "请填写具体的信息", Toast.LENGTH_SHORT).show();
					} else {
						saveIntent();
						// Message 1 makes the handler test result, and it is only sent after
						// saveIntent has filled result.
						handler.sendMessage(handler.obtainMessage(1));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
				break;

				/**************** 选择意向职位及输入 *************/
			case R.id.ll_job_type:
				new AlertDialog.Builder(ResumeEditIntentActivity.this).setTitle("请选择工作类型")
						.setSingleChoiceItems(types, Integer.parseInt(typeId), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										type = types[which];
										typeId = which + "";
										typetxt.setText(type);
										dialog.dismiss();
									}
								}).create().show();
				break;
			case R.id.ll_job_place:
				Intent intenthome = new Intent(ResumeEditIntentActivity.this, SearchPersonalProviceActivity.class);
				intenthome.putExtra("tag", "workplace");
				// Request code 1 is paired with result code 10 in onActivityResult.
				startActivityForResult(intenthome, 1);
				break;
			case R.id.ll_job_position:
				Intent intentjob = new Intent(ResumeEditIntentActivity.this, SearchPostActivity.class);
				intentjob.putExtra("tag", "resumeJob");
				// Request code 2 is paired with result code 20 in onActivityResult.
				startActivityForResult(intentjob, 2);
				break;
			case R.id.ll_job_salary:
				new AlertDialog.Builder(ResumeEditIntentActivity.this).setTitle("请选择薪资待遇")
						.setSingleChoiceItems(salarys, Integer.parseInt(salaryId), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										salary = salarys[which];
										salaryId = which + "";
										salarytxt.setText(salary);
										dialog.dismiss();
									}
								}).create().show();

				break;

			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request and result pair leaves the fields unchanged. The place search returns
		// its id as "num" and its label as "workplace"; the post search also uses "num" for the id
		// but "name" for the label.
		if (requestCode == 1 && resultCode == 10) {
			placeId = data.getStringExtra("num");// 地址ID
			place = data.getStringExtra("workplace");
			placetxt.setText(place);
			System.out.println(placeId + "地点id");
		} else if (requestCode == 2 && resultCode == 20) {
			position = data.getStringExtra("name");
			positiontxt.setText(position);
			positionId = data.getStringExtra("num");// 职位ID
			System.out.println(positionId + "职位id");

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 用Handler在主线程中更新UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				// Only an exact reply of "1" counts as success and closes the screen.
				if (result.equals("1")) {
					finish();
				} else {
					Toast.makeText(ResumeEditIntentActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(ResumeEditIntentActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
