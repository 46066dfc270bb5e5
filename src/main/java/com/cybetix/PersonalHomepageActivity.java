/*
 * Lets the user pick which section opens as the home page, stored as a number from 1 to 5 in the
 * "userInfo" preferences. onCreate checks the radio button that matches the stored value, then
 * saves each new choice as soon as it changes. The save and back buttons only close the screen.
 */
package com.cybetix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.cybetix.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/*
 * 功能：首页设置
 */
public class PersonalHomepageActivity extends Activity {
	
	private ImageButton savebtn;//保存按钮
	
	private ImageButton backbtn;//返回按钮
	
	private SharedPreferencesUtil sharedPreferencesUtil;//本地享元
	
	private RadioGroup group;//单选按钮集合
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_homepage);
		
		sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		group = (RadioGroup) findViewById(R.id.radiogroup_homepage);
		// A stored value outside 1 to 5 leaves every radio button unchecked.
		switch (sharedPreferencesUtil.getHomepage()) {
		    case 1:
		        group.check(R.id.radiobtn_homepage_interview);
			    break;
		    case 2:
			    group.check(R.id.radiobtn_homepage_job);
			    break;
		    case 3:
			    group.check(R.id.radiobtn_homepage_resume);
			    break;
		    case 4:
			    group.check(R.id.radiobtn_homepage_connections);
			    break;
		    case 5:
			    group.check(R.id.radiobtn_homepage_personal);
			    break;
		}
		
		
		// Attached after the initial check, so restoring the saved choice does not write it back.
		// Each later change is stored at once; for example, choosing the job button stores 2.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobtn_homepage_interview:
					sharedPreferencesUtil.setHomepage(1);//1代表面试首页
					break;
				case R.id.radiobtn_homepage_job:
					sharedPreferencesUtil.setHomepage(2);//职位首页
					break;
				case R.id.radiobtn_homepage_resume:
					sharedPreferencesUtil.setHomepage(3);//简历首页
					break;
				case R.id.radiobtn_homepage_connections:
					sharedPreferencesUtil.setHomepage(4);//人脉首页
					break;
				case R.id.radiobtn_homepage_personal:
					sharedPreferencesUtil.setHomepage(5);//个人主页
					break;
				}
			}
		});
		// 控件初始化
		savebtn = (ImageButton) findViewById(R.id.personal_homepage_savebtn);
		
        // Save only finishes, because the choice was already written when it changed. Back does
        // the same, so leaving either way keeps the new choice.
        savebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backbtn = (ImageButton) findViewById(R.id.personal_homepage_backbtn);
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.personal_homepage_backbtn:
					finish();
					
					break;

				default:
					break;
				}
			}
		});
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
