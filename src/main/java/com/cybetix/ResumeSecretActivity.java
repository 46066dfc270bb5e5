/*
 * Shows and edits the user's privacy settings: six check boxes and a free-text keyword field.
 * onCreate starts a worker thread that fetches the settings with action getprivacy into the string
 * fields, then posts message 1 so the main-thread handler ticks each box whose value is "0" and
 * fills the text field. The save button starts another worker that turns the boxes back into
 * "0"/"1" values, posts them with action saveprivacy and then posts message 2. On message 2 the
 * handler keeps the screen open on a "0" reply and closes it otherwise. An exception in either
 * worker posts -1, which shows a network-error toast.
 */
package com.cybetix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResumeSecretActivity extends Activity{
	private SharedPreferencesUtil preferencesUtil;
	private EditText editText;
	private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6;
	private ImageButton backbtn,savebtn;
	/**
	 * These are written on worker threads and read in handler only after the matching message has
	 * been posted.
	 */
	private String resume,phone,email,address,code,qq,comkeys,result,userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_secret);
		
		//隐藏软键盘 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		// The stored user id goes with both the fetch and the save request.
		userId = preferencesUtil.getUserId();
		
		initView();
		// Network I/O runs off the main thread; views are touched only from handler, once message
		// 1 or -1 arrives.
		new Thread(){	
			public void run() {
				try {
					getSecret();
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(-1));
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void initView(){
		editText = (EditText) findViewById(R.id.secrettxt);
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		checkBox1 = (CheckBox) findViewById(R.id.personal_secret_1);
		checkBox2 = (CheckBox) findViewById(R.id.personal_secret_2);
		checkBox3 = (CheckBox) findViewById(R.id.personal_secret_3);
		checkBox4 = (CheckBox) findViewById(R.id.personal_secret_4);
		checkBox5 = (CheckBox) findViewById(R.id.personal_secret_5);
		checkBox6 = (CheckBox) findViewById(R.id.personal_secret_6);
		
		savebtn.setOnClickListener(new MyOnClickListener());
		backbtn.setOnClickListener(new MyOnClickListener());
		
	}
	
	private void getSecret() throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getprivacy");
		params.put("UserId", userId);
		
		String result = new String(StreamTool.read(GetWebDate.getDate(params)));
		JSONObject jsonObject = new JSONObject(result);
		// An empty JSON object means the user has no saved settings: every flag becomes "0", so
		// all six boxes end up ticked, and the keyword text is empty. A non-empty object missing
		// any of the seven keys makes getString throw, which leads to the -1 branch.
		if (jsonObject.length() == 0) {
			resume = "0";
			phone = "0";
			email = "0";
			address = "0";
			code = "0";
			qq = "0";
			comkeys = "";
		} else {
			resume = jsonObject.getString("Resume");
			phone = jsonObject.getString("Phone");
			email = jsonObject.getString("Email");
			address = jsonObject.getString("Address");
			code = jsonObject.getString("Code");
			qq = jsonObject.getString("QQ");
			comkeys = jsonObject.getString("ComKeys");
			
		}
	}
	
	/**
	 * Created while the activity instance is built on the main thread, so handleMessage runs there
	 * and may touch views. Message codes: -1 is a network failure, 1 means settings loaded, 2
	 * means the save got a reply.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ResumeSecretActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;

			case 1:
				// A box is ticked for value "0". This branch only ticks, so a box whose value is
				// "1" keeps the state the layout gave it.
				if(resume.equals("0")){
					checkBox1.setChecked(true);
				}
				if(phone.equals("0")){
					checkBox2.setChecked(true);
				}
				if(email.equals("0")){
					checkBox3.setChecked(true);
				}
				if(address.equals("0")){
					checkBox4.setChecked(true);
				}
				if(code.equals("0")){
					checkBox5.setChecked(true);
				}
				if(qq.equals("0")){
					checkBox6.setChecked(true);
				}
				editText.setText(comkeys);
				break;
				
			case 2:
				// A reply of exactly "0" means the save was refused and the screen stays open; any
				// other reply counts as success.
				if(result.equals("0")){
					Toast.makeText(ResumeSecretActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
					return;
				}
				finish();
				
				break;
				
			}
			
		}
		
	};
	
	private final class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				ResumeSecretActivity.this.finish();
				break;
				
			case R.id.savebtn:
				new Thread(){
					public void run() {
						// This reverses the load mapping: a ticked box sends "0" and an unticked
						// one sends "1". For example, with only boxes 1 and 3 ticked, Resume=0,
						// Phone=1, email=0 and the other three are 1.
						if(checkBox1.isChecked()==true){
							resume = "0";
						}else{
							resume = "1";
						}
						if(checkBox2.isChecked()==true){
							phone = "0";
						}else{
							phone = "1";
						}
						if(checkBox3.isChecked()==true){
							email = "0";
						}else{
							email = "1";
						}
						if(checkBox4.isChecked()==true){
							address = "0";
						}else{
							address = "1";
						}
						if(checkBox5.isChecked()==true){
							code = "0";
						}else{
							code = "1";
						}
						if(checkBox6.isChecked()==true){
							qq = "0";
						}else{
							qq = "1";
						}
						comkeys = editText.getText().toString();
						
						Map<String, String> params = new HashMap<String, String>();
						params.put("action", "saveprivacy");
						params.put("Resume", resume);
						params.put("Phone", phone);
						params.put("email", email);
						params.put("address", address);
						params.put("code", code);
						params.put("qq", qq);
						params.put("qq", qq);
						// Only the free text is URL-encoded, with the single-argument encoder and
						// so the platform default charset; the flags are plain digits.
						params.put("comkeys", URLEncoder.encode(comkeys));
						params.put("userId", userId);
						
						try {
							result = new String(StreamTool.read(GetWebDate.getDate(params)));
							
							handler.sendMessage(handler.obtainMessage(2));
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(-1));
							e.printStackTrace();
						}
					};
				}.start();
				
				break;
			}
			
		}
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Each MobclickAgent.onResume here is paired with the onPause call below, so the analytics
	    // session spans only the time this screen is in front.
	    MobclickAgent.onResume(this);
	}
	    
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

}
