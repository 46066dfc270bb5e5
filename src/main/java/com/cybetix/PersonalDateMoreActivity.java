/*
 * Edits one text field of the user's resume. The caller names the field in a "tag" extra and
 * passes its current value under an extra with the same name. onCreate picks the title and preset
 * text for that tag, and switches to a number keypad for the postal code, landline and QQ fields.
 * The save button checks phone, email and ID card entries through CommonUtil, then returns the
 * text under "contexttxt" with a result code that depends on the field group and finishes. The
 * back button and back key finish without a result.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

/*
 * 功能：弹出可编辑的界面
 */
public class PersonalDateMoreActivity extends Activity {
	
	private ImageButton backbtn;//回退按钮
	
	private ImageButton savebtn;//保存按钮
	
	private TextView titletxt;//标题
	
	private TextView contexttxt;//内容
	
	/**
	 * Set once in onCreate from the launching intent and read again on save to choose the
	 * validation and result code. The intent must carry it, because equals is called on it
	 * directly.
	 */
	private String tag;//标签
	
	/**
	 * Result intent built on save. Only its "contexttxt" extra carries data; setResult hands the
	 * intent back to whichever activity started this one, not to the class named in it.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_date_more);
		
		titletxt = (TextView) findViewById(R.id.more_title);
		contexttxt = (TextView) findViewById(R.id.more_context);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		
		backbtn.setOnClickListener(new MyClickListener());
		savebtn.setOnClickListener(new MyClickListener());

		// Example: tag "qq" sets the QQ title, fills the text from the "qq" extra and limits input
		// to digits. A tag that matches no branch leaves the title and text as the layout defines
		// them.
		tag = getIntent().getStringExtra("tag");
		if (tag.equals("name")) {// 姓名
			titletxt.setText(getResources().getString(R.string.edit_date_name));
			contexttxt.setText(getIntent().getStringExtra("name"));
		} else if (tag.equals("card")) {// 身份证
			titletxt.setText(getResources().getString(R.string.edit_date_card));
			contexttxt.setText(getIntent().getStringExtra("card"));
		} else if (tag.equals("profession")) {// 专业
			titletxt.setText(getResources().getString(
					R.string.edit_edu_profession));
			contexttxt.setText(getIntent().getStringExtra("profession"));
		} else if (tag.equals("code")) {// 邮政编码
			titletxt.setText(getResources().getString(R.string.edit_conn_code));
			contexttxt.setText(getIntent().getStringExtra("code"));
			contexttxt.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (tag.equals("address")) {// 地址
			titletxt.setText(getResources().getString(R.string.edit_conn_address));
			contexttxt.setText(getIntent().getStringExtra("address"));
		} else if (tag.equals("tel")) {// 固定电话
			titletxt.setText(getResources().getString(R.string.edit_conn_tel));
			contexttxt.setText(getIntent().getStringExtra("tel"));
			contexttxt.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (tag.equals("phone")) {// 手机
			titletxt.setText(getResources().getString(R.string.edit_conn_phone));
			contexttxt.setText(getIntent().getStringExtra("phone"));
		} else if (tag.equals("qq")) {// QQ
			titletxt.setText(getResources().getString(R.string.edit_conn_qq));
			contexttxt.setText(getIntent().getStringExtra("qq"));
			contexttxt.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (tag.equals("email")) {// 邮箱
			titletxt.setText(getResources().getString(R.string.edit_conn_email));
			contexttxt.setText(getIntent().getStringExtra("email"));
		} else if (tag.equals("trainname")) {// 培训课程名称
			titletxt.setText(getResources().getString(R.string.edit_train_name));
			contexttxt.setText(getIntent().getStringExtra("trainname"));
		} else if (tag.equals("trainexpress")) {// 培训经验的描述
			titletxt.setText(getResources().getString(
					R.string.edit_train_express));
			contexttxt.setText(getIntent().getStringExtra("trainexpress"));
		}else if(tag.equals("jobname")){//公司名称
			titletxt.setText(getResources().getString(
					R.string.job_experience_name));
			contexttxt.setText(getIntent().getStringExtra("jobname"));
		}else if(tag.equals("jobplace")){//工作地点
			titletxt.setText(getResources().getString(
					R.string.job_experience_place));
			contexttxt.setText(getIntent().getStringExtra("jobplace"));
		}else if(tag.equals("jobposition")){//担任职位
			titletxt.setText(getResources().getString(
					R.string.job_experience_position));
			contexttxt.setText(getIntent().getStringExtra("jobposition"));
		}else if(tag.equals("jobexpress")){//工作经验描述
			titletxt.setText(getResources().getString(
					R.string.job_experience_express));
			contexttxt.setText(getIntent().getStringExtra("jobexpress"));
		}

	}

	/*
	 * 功能：按键监听事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets RESULT_CANCELED and no data. super
		// is still called after finish.
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: // 点击返回键
        	finish();
            break;
        default:
            break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 功能：控件点击事件监听器类
	 */
	private final class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn://返回
				finish();
				break;
			case R.id.savebtn://保存			
				// Result codes by field group: 10 for profession, 70 for contact fields, 90 for
				// job history, 80 for training, and 20 for card, name and any other tag. Example:
				// tag "tel" returns code 70 with the typed digits.
				if(tag.equals("profession")){//专业
					intent = new Intent(PersonalDateMoreActivity.this, ResumeEditEduActivity.class);
					intent.putExtra("contexttxt", contexttxt.getText().toString());
					setResult(10, intent);
					finish();
				} else if (tag.equals("address") || tag.equals("tel")
						|| tag.equals("code") || tag.equals("qq")) {
					intent = new Intent(
							PersonalDateMoreActivity.this,
							ResumeEditConnActivity.class);
					intent.putExtra("contexttxt", contexttxt
							.getText().toString());
					setResult(70, intent);
					finish();
				} else if (tag.equals("phone")) {// 手机
					// The check runs on the trimmed text, but the untrimmed text is what gets
					// returned. On failure a toast is shown and the screen stays open for
					// correction.
					if (CommonUtil.isPhone(contexttxt.getText()
							.toString().trim())) {
						intent = new Intent(
								PersonalDateMoreActivity.this,
								ResumeEditConnActivity.class);
						intent.putExtra("contexttxt", contexttxt
								.getText().toString());
						setResult(70, intent);
						finish();
					} else {
						Toast.makeText(PersonalDateMoreActivity.this,
								R.string.phone_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else if (tag.equals("email")) {// 邮箱
					if (CommonUtil.isMail(contexttxt.getText().toString()
							.trim())) {
						intent = new Intent(
								PersonalDateMoreActivity.this,
								ResumeEditConnActivity.class);
						intent.putExtra("contexttxt", contexttxt
								.getText().toString());
						setResult(70, intent);
						finish();
					} else {
						Toast.makeText(PersonalDateMoreActivity.this,
								R.string.email_error, Toast.LENGTH_SHORT).show();
					}
				} else if (tag.equals("jobname")
						|| tag.equals("jobplace")
						|| tag.equals("jobposition")
						|| tag
						        .equals("jobexpress")) {// 工作经历
					intent = new Intent(
							PersonalDateMoreActivity.this,
							ResumeJobExperience.class);
					intent.putExtra("contexttxt", contexttxt
							.getText().toString());
					setResult(90, intent);
					finish();
				} else if (tag.equals("trainname")
						|| tag.equals("trainexpress")) {// 实训经历
					intent = new Intent(
							PersonalDateMoreActivity.this,
							ResumeTrainActivity.class);
					intent.putExtra("contexttxt", contexttxt
							.getText().toString());
					setResult(80, intent);
					finish();
				}else if(tag.equals("card")){
					// An ID card number that CommonUtil.isID rejects keeps the screen open with a
					// toast. An accepted one returns code 20.
					if(CommonUtil.isID(contexttxt.getText().toString().trim())){
						intent = new Intent(PersonalDateMoreActivity.this, ResumeEditDateActivity.class);
						intent.putExtra("contexttxt", contexttxt.getText().toString());
						setResult(20, intent);
						finish();
					}else{
						Toast.makeText(PersonalDateMoreActivity.this, R.string.card_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					// Reached by "name" and any tag not matched above. These return code 20
					// without validation.
					intent = new Intent(PersonalDateMoreActivity.this, ResumeEditDateActivity.class);
					intent.putExtra("contexttxt", contexttxt.getText().toString());
					setResult(20, intent);
					finish();
				}
				break;
			}
		}
		
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with MobclickAgent.onPause below so the analytics library can track each visit to
	    // this page.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
