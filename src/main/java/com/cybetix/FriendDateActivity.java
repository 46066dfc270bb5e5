/*
 * Shows a friend's profile from the JSON string passed in the "json" extra. onCreate reads nine
 * text values and the photo name into fields and binds the text ones to the TextViews, with the
 * name also used as the title. It shows the avatar only if a matching file is already in the
 * external "cache" directory. Nothing is fetched here, so the screen depends wholly on the passed
 * JSON.
 */
package com.cybetix;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetix.utils.MD5Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/*好友详细资料展示*/
// name sex birth home college profession qq tel signature
public class FriendDateActivity extends Activity {
	// name sex birth home college profession qq tel signature 个人资料控件
	private TextView name_txt;
	private TextView sex_txt;
	private TextView birth_txt;
	private TextView home_txt;
	private TextView college_txt;
	private TextView profession_txt;
	private TextView qq_txt;
	private TextView tel_txt;
	private TextView signature_txt;
	private TextView title_txt;

	private ImageButton backbtn;
	private ImageView usericon;
	
	// 个人资料一部分
	private String name;
	private String sex;
	private String birth;
	private String home;
	private String college;
	private String profession;

	private String qq;
	private String tel;
	private String signature;
	
	private String photo;//头像
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_date);
		// 获取上个页面传来的json数据
		String json = getIntent().getStringExtra("json");
		// The keys are read in order inside one try, so the first missing key stops the rest: if
		// "Mobile" is absent, tel, qq, signature and photo stay null and those views show nothing.
		try {
			JSONObject object = new JSONObject(json);
			name = object.getString("UserName");
			sex = object.getString("Sex");
			birth = object.getString("Birthday");
			home = object.getString("LiveAddress");
			college = object.getString("SchoolName");
			profession = object.getString("Specialty");
			tel = object.getString("Mobile");
			qq = object.getString("QQ");
			signature = object.getString("SelfEvaluation");
			photo=object.getString("Photo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		name_txt = (TextView) findViewById(R.id.personal_date_name);
		sex_txt = (TextView) findViewById(R.id.personal_date_sex);
		birth_txt = (TextView) findViewById(R.id.personal_date_birth);
		home_txt = (TextView) findViewById(R.id.personal_date_home);
		college_txt = (TextView) findViewById(R.id.personal_date_college);
		profession_txt = (TextView) findViewById(R.id.personal_date_profession);
		tel_txt = (TextView) findViewById(R.id.personal_date_tel);
		qq_txt = (TextView) findViewById(R.id.personal_date_qq);
		signature_txt = (TextView) findViewById(R.id.personal_date_signature);
		title_txt = (TextView) findViewById(R.id.friend_title);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		usericon = (ImageView) findViewById(R.id.usericon);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		name_txt.setText(name);
		sex_txt.setText(sex);
		home_txt.setText(home);
		college_txt.setText(college);
		birth_txt.setText(birth);
		profession_txt.setText(profession);
		tel_txt.setText(tel);
		qq_txt.setText(qq);
		signature_txt.setText(signature);
		title_txt.setText(name);
		// An empty or unread photo name means no avatar is looked up, and the layout's default
		// image stays.
		if (photo != null && photo.length()>0) {
			// The file name is the MD5 of the fixed avatar URL prefix plus the photo name,
			// followed by the photo's extension from its last dot; photo "a.jpg" gives MD5(prefix
			// + "a.jpg") + ".jpg".
			File imageFile = new File(Environment.getExternalStorageDirectory()+"/cache", MD5Util.MD5("http://www.jobsite.example/Upload/personAvatar/" + photo) + photo.substring(photo.lastIndexOf(".")));
			System.out.println("===================地址"+imageFile.getAbsolutePath());
			// A file that is not there leaves the default icon; no download is attempted here.
			if (imageFile.exists()) {
				usericon.setImageURI(Uri.fromFile(imageFile));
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
