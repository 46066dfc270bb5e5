/*
 * Shows six contact fields for a resume, lets the user change each one in another screen, and
 * saves them to the server. initDate reads the starting values from the JSON string in the "json"
 * intent extra. initView then copies them into the text views, so it has to run second. Each row
 * opens PersonalDateMoreActivity with its own request code, and onActivityResult writes the
 * returned text back into the matching field. save() posts every field with action UpdateLink on a
 * worker thread, and the handler then closes the screen or shows a toast on the main thread.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResumeEditConnActivity extends Activity{
	private TextView addresstxt,codetxt,teltxt,phonetxt,qqtxt,emailtxt;
	private ImageButton savebtn,backbtn;
	private LinearLayout ll_conn_address,ll_conn_code,ll_conn_tel,ll_conn_phone,ll_conn_qq,ll_conn_email;
	private String address,code,tel,qq,phone,email,userId,loginName,result;
	private Intent intent;//意图
	/**
	 * Created with the activity, so its messages are handled on the main thread. Message -1 means
	 * the request or the read failed. Message 1 means the worker has stored the response in
	 * result.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ResumeEditConnActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only a response that is exactly "1" counts as saved. Any other text, such as "1"
				// with a trailing newline, shows the save error and leaves the screen open.
				if (result.equals("1")) {
					finish();
				}else {
					Toast.makeText(ResumeEditConnActivity.this, R.string.save_error,Toast.LENGTH_SHORT).show();
				}
				break;

			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_conn);
		// A missing or malformed json extra, or a missing key, is only printed, so the screen
		// still opens. Fields that initDate had not reached before it threw keep no value.
		try {
			initDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must follow initDate, because initView copies the loaded fields into the text views.
		initView();
	}
	/**
	 * 初始化数据
	 * @throws Exception 
	 */
	private void initDate() throws Exception {
		// The user id and login name are not shown on screen. They are only sent back with the
		// save request.
		userId = getIntent().getStringExtra("UserId");
		loginName = getIntent().getStringExtra("loginName");
		JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("json"));
		address = jsonObject.getString("ConAddress");
		code = jsonObject.getString("Coding");
		tel = jsonObject.getString("Telephone");
		phone = jsonObject.getString("Mobile");
		qq = jsonObject.getString("QQ");
		email = jsonObject.getString("Email");
	}
	/**
	 * 初始化视图组件
	 */
	private void initView() {
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		
		ll_conn_address = (LinearLayout) findViewById(R.id.ll_conn_address);
		ll_conn_code = (LinearLayout) findViewById(R.id.ll_conn_code);
		ll_conn_tel = (LinearLayout) findViewById(R.id.ll_conn_tel);
		ll_conn_phone = (LinearLayout) findViewById(R.id.ll_conn_phone);
		ll_conn_qq = (LinearLayout) findViewById(R.id.ll_conn_qq);
		ll_conn_email = (LinearLayout) findViewById(R.id.ll_conn_email);
		
		addresstxt = (TextView) findViewById(R.id.edit_conn_address);
		codetxt = (TextView) findViewById(R.id.edit_conn_code);
		teltxt = (TextView) findViewById(R.id.edit_conn_tel);
		phonetxt = (TextView) findViewById(R.id.edit_conn_phone);
		qqtxt = (TextView) findViewById(R.id.edit_conn_qq);
		emailtxt = (TextView) findViewById(R.id.edit_conn_email);
		
		addresstxt.setText(address);
		codetxt.setText(code);
		teltxt.setText(tel);
		phonetxt.setText(phone);
		qqtxt.setText(qq);
		emailtxt.setText(email);
		
		// Each view gets its own listener instance, but all of them pick their action from the
		// clicked view's id.
		savebtn.setOnClickListener(new MyClickListener());
		backbtn.setOnClickListener(new MyClickListener());
		ll_conn_address.setOnClickListener(new MyClickListener());
		ll_conn_code.setOnClickListener(new MyClickListener());
		ll_conn_tel.setOnClickListener(new MyClickListener());
		ll_conn_phone.setOnClickListener(new MyClickListener());
		ll_conn_qq.setOnClickListener(new MyClickListener());
		ll_conn_email.setOnClickListener(new MyClickListener());
	}
	
	/**
	 * 子线程访问网络保存数据
	 */
	private void save() {
		// The network call runs off the main thread. The only way back to the UI is the handler
		// message sent at the end.
		new Thread(){
			public void run() {
				super.run();
				Map<String,String> params = new HashMap<String, String>();
				params.put("action", "UpdateLink");
				params.put("LogonName", loginName);
				params.put("UserId", userId);
				try {
					// Only the address is URL-encoded. The other values go into the map as they
					// are. If encoding fails, as for an address the json extra did not give,
					// ConAddress is left out of the map.
					params.put("ConAddress", URLEncoder.encode(address, "UTF-8"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				params.put("Coding", code);
				params.put("Telephone", tel);
				params.put("Mobile", phone);
				params.put("QQ", qq);
				params.put("Email", email);
				try {
					// The response bytes are decoded with the platform default charset. result is
					// assigned before message 1 is sent, so the handler always reads this
					// response.
					result = new String(StreamTool.read(GetWebDate.getDate(params)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in fetching or reading the response is reported to the user as a
					// network error.
					handler.sendMessage(handler.obtainMessage(-1));
				}
			};
		}.start();
	}
	/**
	 * Maps each row to a request code: address 7, code 2, tel 3, phone 4, qq 5, email 6. The child
	 * gets a "tag" naming the field and the current value under the same key, and onActivityResult
	 * relies on these same codes.
	 */
	private final class MyClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();//关闭本Activity
				break;
			case R.id.savebtn:
				save();
				break;
			case R.id.ll_conn_address:
				intent = new Intent(ResumeEditConnActivity.this,PersonalDateMoreActivity.class);
				intent.putExtra("tag", "address");
				intent.putExtra("address", address);
				startActivityForResult(intent,7);
				break;
			case R.id.ll_conn_code:
				intent = new Intent(ResumeEditConnActivity.this,PersonalDateMoreActivity.class);
				intent.putExtra("tag", "code");
				intent.putExtra("code", code);
				startActivityForResult(intent,2);
				break;
			case R.id.ll_conn_tel:
				intent = new Intent(ResumeEditConnActivity.this,PersonalDateMoreActivity.class);
				intent.putExtra("tag", "tel");
				intent.putExtra("tel", tel);
				startActivityForResult(intent,3);
				break;
			case R.id.ll_conn_phone:
				intent = new Intent(ResumeEditConnActivity.this,PersonalDateMoreActivity.class);
				intent.putExtra("tag", "phone");
				intent.putExtra("phone", phone);
				startActivityForResult(intent,4);
				break;
			case R.id.ll_conn_qq:
				intent = new Intent(ResumeEditConnActivity.this,PersonalDateMoreActivity.class);
				intent.putExtra("tag", "qq");
				intent.putExtra("qq", qq);
				startActivityForResult(intent,5);
				break;
			case R.id.ll_conn_email:
				Intent emailIntent = new Intent(ResumeEditConnActivity.this,PersonalDateMoreActivity.class);
				emailIntent.putExtra("tag", "email");
				emailIntent.putExtra("email", email);
				startActivityForResult(emailIntent,6);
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
		// Only result code 70 is applied. Any other code, for example when the child is closed
		// with back, leaves the fields unchanged. For example, tapping the phone row sends request
		// 4; if the child returns 70 with contexttxt "123", then phone becomes "123" and the next
		// save sends it as Mobile.
		if (resultCode==70) {
			switch (requestCode) {
			case 2:
				code = data.getStringExtra("contexttxt");
				codetxt.setText(code);
				break;
			case 3:
				tel = data.getStringExtra("contexttxt");
				teltxt.setText(tel);
				break;
			case 4:
				phone = data.getStringExtra("contexttxt");
				phonetxt.setText(phone);
				break;
			case 5:
				qq = data.getStringExtra("contexttxt");
				qqtxt.setText(qq);
				break;
			case 6:
				email = data.getStringExtra("contexttxt");
				emailtxt.setText(email);
				break;
			case 7:
				address = data.getStringExtra("contexttxt");
				addresstxt.setText(address);
				break;

			}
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
