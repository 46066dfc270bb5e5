/*
 * Lets the user edit one profile value (name, qq or email, chosen by the "tag" extra) and send it
 * for the user given by "userId". onCreate sets the title and fills the editor from the matching
 * extra. On save, the click listener trims and checks the text and calls the matching save method.
 * That method sends an action, the user id and the value through GetWebDate, keeps the reply in
 * result, and then a message whose code names the field is posted. The handler reads result and,
 * on "1", hands the new text back as "contexttxt" with that same code as result code and finishes;
 * otherwise it shows an error toast.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AddFriendMoreActivity extends Activity {

	private ImageButton backbtn;
	private ImageButton savebtn;
	private EditText editText;
	/**
	 * Only "name", "qq" and "email" are acted on; any other value leaves the title and text as the
	 * layout sets them and makes the save button do nothing. Both onCreate and the listener call
	 * equals on it, so the caller must pass the extra.
	 */
	private String flag;// 区分标示
	private String name;
	private String qq;
	private String email;
	private String userId;
	private TextView titletxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_more);
		editText = (EditText) findViewById(R.id.more_context);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		titletxt = (TextView) findViewById(R.id.more_title);
		backbtn.setOnClickListener(new MyOnClickListener());
		savebtn.setOnClickListener(new MyOnClickListener());
		flag = getIntent().getStringExtra("tag");
		userId = getIntent().getStringExtra("userId");
		// 区分标示
		if (flag.equals("name")) {
			titletxt.setText(getResources().getString(R.string.edit_date_name));
			editText.setText(getIntent().getStringExtra("name"));
		} else if (flag.equals("qq")) {
			titletxt.setText(getResources().getString(R.string.edit_date_qq));
			editText.setText(getIntent().getStringExtra("qq"));
		} else if (flag.equals("email")) {
			titletxt.setText(getResources()
					.getString(R.string.edit_date_email));
			editText.setText(getIntent().getStringExtra("email"));
		}
	}

	/**
	 * Written by saveName, saveQQ or saveEmail and read by the handler right after; the save
	 * counts as done only when it is exactly "1".
	 */
	private String result;
	/**
	 * Codes: -1 means the request threw; 1, 2 and 3 mean the name, qq or email reply is now in
	 * result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(AddFriendMoreActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			case 1:// name
				if (result.equals("1")) {
					Intent intent = new Intent(AddFriendMoreActivity.this,
							AddFriendActivity.class);
					intent.putExtra("contexttxt", name);
					// The result code equals the message code, so the caller can tell which field
					// the returned text belongs to.
					setResult(1, intent);
					finish();
				} else {
					Toast.makeText(AddFriendMoreActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// qq
				if (result.equals("1")) {
					Intent intent = new Intent(AddFriendMoreActivity.this,
							AddFriendActivity.class);
					intent.putExtra("contexttxt", qq);
					setResult(2, intent);
					finish();
				}else {
					Toast.makeText(AddFriendMoreActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:// email
				if (result.equals("1")) {
					Intent intent = new Intent(AddFriendMoreActivity.this,
							AddFriendActivity.class);
					intent.putExtra("contexttxt", email);
					setResult(3, intent);
					finish();
				}else {
					Toast.makeText(AddFriendMoreActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}

		};
	};

	private final class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.savebtn:// save
				if (flag.equals("name")) {//修改姓名
					// Trimming before the length check turns input of only spaces into an empty
					// string, which is refused; "  abc " is saved as "abc".
					name = editText.getText().toString().trim();
					if (name.length() == 0) {
						Toast.makeText(AddFriendMoreActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						// The save call returns before the message is sent, so result already
						// holds this reply when the handler runs; if it throws, message 1 is
						// skipped and -1 is sent instead.
						saveName();
						handler.sendMessage(handler.obtainMessage(1));
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(-1));
					}
				} else if (flag.equals("qq")) {//修改qq
					qq = editText.getText().toString().trim();
					if (qq.length() == 0) {
						Toast.makeText(AddFriendMoreActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						saveQQ();
						handler.sendMessage(handler.obtainMessage(2));
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(-1));
					}
				} else if (flag.equals("email")) {//修改邮箱
					email = editText.getText().toString().trim();
					if (email.length()==0) {
						Toast.makeText(AddFriendMoreActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					// Only the email path checks format; an address that fails CommonUtil.isMail
					// gets a toast and no request.
					if (CommonUtil.isMail(email)) {
						try {
							saveEmail();
							handler.sendMessage(handler.obtainMessage(3));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(-1));
						}
					} else {
						Toast.makeText(AddFriendMoreActivity.this, R.string.email_error, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}
	public void saveName() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "updatepersoninfoname");
		map.put("userid", userId);
		// Only the name is URL-encoded as UTF-8, so "a b" goes out as "a+b"; qq and email are put
		// in as typed.
		map.put("UserName", URLEncoder.encode(name, "UTF-8"));
		InputStream in = GetWebDate.getDate(map);
		result = new String(StreamTool.read(in));
	}
	public void saveEmail() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "updateemail");
		map.put("userid", userId);
		map.put("email", email);
		InputStream in = GetWebDate.getDate(map);
		result = new String(StreamTool.read(in));
	}
	public void saveQQ() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "updatepersoninfoqq");
		map.put("userid", userId);
		map.put("qq", qq);
		InputStream in = GetWebDate.getDate(map);
		result = new String(StreamTool.read(in));
	}
}
