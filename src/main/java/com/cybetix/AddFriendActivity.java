/*
 * Shows a person's profile from a JSON intent extra and lets the signed-in user edit their own
 * profile or, for someone else, send a friend request or a letter. initDate must fill the fields
 * before initView binds them to views. Edits go either through child activities under request code
 * 100 or through server calls, some on worker threads. Those calls leave their reply in the shared
 * result or resupload fields and report through handler message codes. An avatar change chains
 * gallery or camera, a crop, a JPEG cache file and a multipart upload, and the personal video
 * plays locally, in an external viewer, or streamed into surfaceView.
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.MD5Util;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The flag extra decides the mode: "self" allows editing and video recording, any other value
 * makes the rows read-only and shows the add-friend area instead.
 */
public class AddFriendActivity extends Activity {

	// 从服务器获取数据
	private String name;
	private String birth;
	private String qq;
	private String sex;
	private String home;
	private String icon;
	private String email;
	/**
	 * Server ID of the profile shown; initDate also copies the same "ID" value into receiveId.
	 */
	private String userId;
	// 开始加好友时的参数
	private String sendId;
	/**
	 * Target of AddFriend and of a new letter; always the shown profile's "ID".
	 */
	private String receiveId;
	/**
	 * Shared reply text from setSex, setBirth or addFriend, read later by handler cases 1, 3 and
	 * 4; "1" means success in each of them.
	 */
	private String result;
	// 编辑item
	private LinearLayout edit_ll_icon;
	private LinearLayout edit_ll_name;
	private LinearLayout edit_ll_sex;
	private LinearLayout edit_ll_birth;
	private LinearLayout edit_ll_home;
	private LinearLayout edit_ll_qq;
	private LinearLayout edit_ll_email;
	private TextView nametxt;
	private TextView sextxt;
	private TextView birthtxt;
	private TextView hometxt;
	private TextView emailtxt;
	private TextView qqtxt;
	private ImageView userIcon;
	private TextView titletxt;
	private LinearLayout ll_add;
	private LinearLayout ll_add_friend;
	private LinearLayout ll_send_letter;
	// 视频内容
	private String videoName;
	private LinearLayout gonell; // 放图片的faview
	private Button playbtn;
	private Button recordbtn;
	private Button pausebtn;
	private Button pause_playbtn;
	private Button replaybtn;
	private Button stopbtn;
	private LinearLayout playtool_ll; // 播放按钮ll
	private LinearLayout videoll; // 录制个人视频ll
	// 设置头像
	private Button takepicbtn; // 拍照
	private Button fromsdbtn; // 从sd卡选取
	private Button cancelbtn; // 取消
	private Bitmap photo; // 照相的Bitmap
	/**
	 * JPEG bytes of the cropped avatar, written once to cacheFile for upload and again to the
	 * final icon file after a successful upload.
	 */
	private byte[] photoBytes;
	/**
	 * Upload source named userId + "iconcache.jpg" on external storage; uploadPic sends this file,
	 * not photoBytes.
	 */
	private File cacheFile; // 临时缓存文件
	/**
	 * Local avatar file read only in initView; it is never downloaded here, so nothing shows if it
	 * is absent.
	 */
	private File iconFile;
	/**
	 * Set from gallery or camera results but not read again in this class.
	 */
	private String picDir;
	private PopupWindow popupWindow; // 弹出的pop
	private View parent; // popupwindow依赖的view
	/**
	 * Endpoint for the multipart avatar POST in uploadPic.
	 */
	private String actionPicUrl = "http://www.jobsite.example/WebService/Mobile/Mobile_UploadHandler.ashx";
	// 上传图片成功之后在服务器的返回值
	private String resupload;
	/**
	 * Choices for the sex dialog; the dialog's which index selects the value that is then sent to
	 * the server.
	 */
	private final String[] arraySex = { "男", "女" };

	/**
	 * Created in initView, released and nulled in onDestroy; onPause and the stop button
	 * null-check it, but other handlers do not.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * True only between a pause click and the next resume click, so pause_playbtn cannot start a
	 * player that was stopped or never prepared.
	 */
	private boolean pause;
	/**
	 * Stream address; stays null until playbtn streams a video, which keeps replay and surface
	 * recreation from calling play without a source.
	 */
	private String path;
	/**
	 * Playback position in milliseconds saved when the surface is destroyed, consumed and reset to
	 * 0 when it is recreated.
	 */
	private int location;
	private SurfaceView surfaceView;
	private ProgressDialog progressDialog;
	/**
	 * Mode string from the intent, compared with "self" and "friend"; it is never null-checked.
	 */
	private String flag;
	private SharedPreferencesUtil preferencesUtil;

	/**
	 * initDate runs first because initView reads name, icon, flag and preferencesUtil. A parse
	 * failure is only printed, so initView still runs with those fields possibly unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		try {
			initDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();

	}

	/**
	 * Finds every view, fills the text rows and attaches one shared click listener type. It then
	 * switches the screen between self and other mode, and prepares the media player, the video
	 * surface and the avatar popup.
	 */
	private void initView() {
		// 编辑LL
		edit_ll_icon = (LinearLayout) findViewById(R.id.edit_ll_icon);
		edit_ll_name = (LinearLayout) findViewById(R.id.edit_ll_name);
		edit_ll_sex = (LinearLayout) findViewById(R.id.edit_ll_sex);
		edit_ll_birth = (LinearLayout) findViewById(R.id.edit_ll_birth);
		edit_ll_home = (LinearLayout) findViewById(R.id.edit_ll_home);
		edit_ll_qq = (LinearLayout) findViewById(R.id.edit_ll_qq);
		edit_ll_email = (LinearLayout) findViewById(R.id.edit_ll_email);
		gonell = (LinearLayout) findViewById(R.id.gonell);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		playtool_ll = (LinearLayout) findViewById(R.id.playtool_ll);
		videoll = (LinearLayout) findViewById(R.id.ll_video);
		playbtn = (Button) findViewById(R.id.playbtn);
		recordbtn = (Button) findViewById(R.id.recordbtn);
		pausebtn = (Button) findViewById(R.id.pausebtn);
		pause_playbtn = (Button) findViewById(R.id.pause_playbtn);
		replaybtn = (Button) findViewById(R.id.replaybtn);
		stopbtn = (Button) findViewById(R.id.stopbtn);
		userIcon = (ImageView) findViewById(R.id.usericon);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		nametxt = (TextView) findViewById(R.id.edit_date_name);
		sextxt = (TextView) findViewById(R.id.edit_date_sex);
		birthtxt = (TextView) findViewById(R.id.edit_date_birth);
		hometxt = (TextView) findViewById(R.id.edit_date_home);
		emailtxt = (TextView) findViewById(R.id.edit_date_email);
		qqtxt = (TextView) findViewById(R.id.edit_date_qq);
		titletxt = (TextView) findViewById(R.id.add_friend_title);
		ll_add_friend = (LinearLayout) findViewById(R.id.ll_add_friend);
		ll_send_letter = (LinearLayout) findViewById(R.id.ll_send_letter);
		// 添加监听
		backbtn.setOnClickListener(new MyOnClickListener());
		// Each row gets its own MyOnClickListener instance; all of them dispatch on the clicked
		// view's id.
		ll_add_friend.setOnClickListener(new MyOnClickListener());
		ll_send_letter.setOnClickListener(new MyOnClickListener());
		edit_ll_icon.setOnClickListener(new MyOnClickListener());
		edit_ll_sex.setOnClickListener(new MyOnClickListener());
		edit_ll_birth.setOnClickListener(new MyOnClickListener());
		edit_ll_home.setOnClickListener(new MyOnClickListener());
		edit_ll_email.setOnClickListener(new MyOnClickListener());
		edit_ll_qq.setOnClickListener(new MyOnClickListener());
		edit_ll_name.setOnClickListener(new MyOnClickListener());
		im1 = (ImageView) findViewById(R.id.im1);
		im2 = (ImageView) findViewById(R.id.im2);
		im3 = (ImageView) findViewById(R.id.im3);
		im4 = (ImageView) findViewById(R.id.im4);
		im5 = (ImageView) findViewById(R.id.im5);
		im6 = (ImageView) findViewById(R.id.im6);

		nametxt.setText(name);
		birthtxt.setText(birth);
		qqtxt.setText(qq);
		sextxt.setText(sex);
		titletxt.setText(name);
		hometxt.setText(home);
		emailtxt.setText(email);
		// An empty Photo value means no avatar, so the default image from the layout stays.
		if (icon.length() > 0) {
			// Your own avatar lives at the name that handler case 2 writes after an upload.
			if (flag.equals("self")) {
				iconFile = new File(Environment.getExternalStorageDirectory(), preferencesUtil.getUserId()+"icon.jpg");
			} else {
				// Another user's avatar is looked up in the cache folder under the MD5 of its
				// server address plus the original extension; for example "a.png" gives that hash
				// followed by ".png".
				iconFile = new File(Environment.getExternalStorageDirectory()
						+ "/cache", MD5Util.MD5("http://www.jobsite.example/Upload/personAvatar/"+icon)
						+ icon.substring(icon.lastIndexOf(".")));
			}
			// A missing file leaves the layout's default image.
			if (iconFile.exists()) {
				userIcon.setImageURI(Uri.fromFile(iconFile));
			}
		}
		// Storing videoName here lets playbtn read it back later through
		// preferencesUtil.getVideoName.
		if(flag.equals("self")){
			ll_add.setVisibility(View.GONE);
			preferencesUtil.setVideoName(videoName);
		}else{
			// Other profiles are view-only: rows stop taking clicks and the arrow icons are
			// hidden.
			videoll.setVisibility(View.GONE);
			edit_ll_icon.setClickable(false);
			edit_ll_name.setClickable(false);
			edit_ll_sex.setClickable(false);
			edit_ll_email.setClickable(false);
			edit_ll_birth.setClickable(false);
			edit_ll_home.setClickable(false);
			edit_ll_qq.setClickable(false);
			// 隐藏小箭头	
			im1.setVisibility(View.GONE);
			im2.setVisibility(View.GONE);
			im3.setVisibility(View.GONE);
			im4.setVisibility(View.GONE);
			im5.setVisibility(View.GONE);
			im6.setVisibility(View.GONE);
			
		}
		
		recordbtn.setOnClickListener(new MyOnClickListener());
		playbtn.setOnClickListener(new MyOnClickListener());
		replaybtn.setOnClickListener(new MyOnClickListener());
		stopbtn.setOnClickListener(new MyOnClickListener());
		pausebtn.setOnClickListener(new MyOnClickListener());
		pause_playbtn.setOnClickListener(new MyOnClickListener());
		// One player serves the whole activity; play resets it before each new source.
		mediaPlayer = new MediaPlayer();
		// At the end of a video the player is stopped and the controls swap back to the thumbnail
		// area, as the stop button does.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.stop();
				playtool_ll.setVisibility(View.GONE);
				gonell.setVisibility(View.VISIBLE);
			}
		});
		// 获得视频展示的载体对象
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		// 使用该方法，不需要自己管理缓冲区了，会自动刷新的
		surfaceView
				.getHolder()
				.setType(
						android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Fixes the surface buffer at 176 by 144 pixels whatever the view's size on screen.
		surfaceView.getHolder().setFixedSize(176, 144); // 设置分辨率
		surfaceView.getHolder().setKeepScreenOn(true);
		// SurfaceCallback saves the position when the surface goes away and resumes from it when
		// the surface returns.
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		// 初始化popupwindow
		View v = getLayoutInflater().inflate(R.layout.popu_takepicture, null);
		// The popup offers camera, gallery or cancel; it is full width and sized to its content.
		popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable with a background so that touches outside and the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
		popupWindow.setAnimationStyle(R.style.popuwindow_anim);
		parent = findViewById(R.id.parent);
		takepicbtn = (Button) v.findViewById(R.id.takepicture);
		fromsdbtn = (Button) v.findViewById(R.id.takepicture_fromsd);
		cancelbtn = (Button) v.findViewById(R.id.cancel);
		takepicbtn.setOnClickListener(new MyOnClickListener());
		fromsdbtn.setOnClickListener(new MyOnClickListener());
		cancelbtn.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * Reads the profile from the "json" extra. Every key is read with getString, so a missing key
	 * throws, and onCreate only prints the exception.
	 */
	private void initDate() throws Exception {
		 preferencesUtil = new SharedPreferencesUtil(
				getApplicationContext(), "userInfo");
		// The signed-in user's ID, sent as MyPid in addFriend.
		sendId = preferencesUtil.getUserId();
		// 判断是从朋友还是自己的
		flag = getIntent().getStringExtra("flag");
		// The extra is parsed here; a missing or malformed extra throws before any field below is
		// set.
		JSONObject jsonObject = new JSONObject(getIntent().getStringExtra(
				"json"));
		name = jsonObject.getString("UserName");
		videoName = jsonObject.getString("VideoName");
		birth = jsonObject.getString("Birthday");
		sex = jsonObject.getString("Sex");
		userId = jsonObject.getString("ID");
		qq = jsonObject.getString("QQ");
		home = jsonObject.getString("LiveAddress");
		icon = jsonObject.getString("Photo");
		email = jsonObject.getString("Email");
		// Same value as userId, kept under a separate name for the friend and letter actions.
		receiveId = jsonObject.getString("ID");
		
		// Keeps everything up to and including the first dot, then appends "3gp". For example
		// "clip.mp4" becomes "clip.3gp", and a name without a dot, such as "", becomes just "3gp",
		// which playbtn treats as no video.
		videoName = videoName.substring(0, videoName.indexOf(".") + 1)
		+ "3gp";
		

	}

	/**
	 * 更改性别，Thread调用
	 * 
	 * @throws Exception
	 */
	private void setSex() throws Exception {
		// 从服务器请求数据
		Map<String, String> map = new HashMap<String, String>();
		// setSex is called from the dialog's worker thread, and handler case 3 reads the reply
		// from result.
		map.put("action", "updatepersoninfosex");
		map.put("userid", userId);
		// Only the sex value is URL-encoded because it holds Chinese text; userId is sent as-is.
		map.put("sex", URLEncoder.encode(sex, "UTF-8"));
		// The map becomes the request to the shared web service; a network error throws to the
		// caller, which posts message -1.
		InputStream inputStream = GetWebDate.getDate(map);
		result = new String(StreamTool.read(inputStream));
	}

	/**
	 * 更改生日
	 * 
	 * @throws Exception
	 */
	private void setBirth() throws Exception {
		// 从服务器请求数据
		Map<String, String> map = new HashMap<String, String>();
		// birth is already the unpadded "y-m-d" string built in onDateSet.
		map.put("action", "updatebirthday");
		map.put("userid", userId);
		map.put("birthday", birth);
		InputStream inputStream = GetWebDate.getDate(map);
		// handler case 4 updates birthtxt only when this reply is "1".
		result = new String(StreamTool.read(inputStream));
	}

	/**
	 * Sends a friend request from sendId to receiveId. The reply in result is "1" for added, "2"
	 * for already friends, and anything else counts as an error in handler case 1.
	 */
	private void addFriend() throws Exception {
		// 从服务器请求数据
		Map<String, String> map = new HashMap<String, String>();
		// Called straight from the click handler, not from a worker thread.
		map.put("action", "AddFriend");
		map.put("MyPid", sendId);
		map.put("FPid", receiveId);

		InputStream inputStream = GetWebDate.getDate(map);
		// The reply bytes are decoded with the platform default charset.
		result = new String(StreamTool.read(inputStream));
	}

	/**
	 * 处理资料编辑的返回结果，以及更换头像（拍照或从相册选取后裁剪）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 covers every edit screen, which use the result code to say which field changed.
		// Any other request code is a media step, 1001 gallery, 1002 camera or 1003 crop, and is
		// skipped when cancelled.
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("到达onActivityResult");
		// Code 100 is handled before the cancel check, so an unexpected result code simply falls
		// to default and changes nothing.
		if (requestCode == 100) {
			switch (resultCode) {
			// Result codes 1, 2 and 3 return the edited text as "contexttxt", while 70 returns the
			// address as "home".
			case 1:
				name = data.getStringExtra("contexttxt");
				nametxt.setText(name);
				break;
			case 2:
				qq = data.getStringExtra("contexttxt");
				qqtxt.setText(qq);
				break;
			case 3:
				email = data.getStringExtra("contexttxt");
				emailtxt.setText(email);
				break;

			case 70:
				home = data.getStringExtra("home");
				System.out.println("第二个home++" + home);
				hometxt.setText(home);
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
		} else {
			// 从sd卡更换头像
			if (requestCode == 1001 && data != null) {
				// The gallery result is queried for its first row, and its second column is kept
				// in picDir before the same Uri is sent on to cropping.
				Uri uri = data.getData();
				// 获得游标
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// If the query returns no rows or null, the calls that follow fail.
				cursor.moveToFirst();
				picDir = cursor.getString(1);
				cursor.close();
				System.out.println("================sd地址:" + picDir);
				// 裁剪
				startPhotoZoom(data.getData());

			}
			// 相机
			else if (requestCode == 1002) {
				// The camera writes to this exact file because the takepicture case passed the
				// same name as EXTRA_OUTPUT.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/usericon_temp"+preferencesUtil.getUserId()+".jpg");
				picDir = temp.getPath();
				System.out.println("相機地址：" + picDir);
				// 裁剪
				startPhotoZoom(Uri.fromFile(temp));
			}
			// 取得裁剪后的图片
			else if (requestCode == 1003) {

				// A crop that returns no intent leaves the avatar unchanged.
				if (null != data) {
					setPicToView(data);
				}

			}

		}
	}

	/**
	 * 启动裁剪程序
	 * 
	 * @param uri 原始图片Uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a square 150 by 150 image. Its result comes back as
		// request 1003.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// return-data true makes the crop hand the bitmap back inside the result extras under
		// "data", which setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1003);
	}

	private ImageButton backbtn;
	private ImageView im1;
	private ImageView im2;
	private ImageView im3;
	private ImageView im4;
	private ImageView im5;
	private ImageView im6;

	/**
	 * Turns the cropped bitmap into JPEG bytes at quality 60 and saves them to cacheFile. It then
	 * uploads on a worker thread while a modal dialog is showing. handler case 2 later shows the
	 * result and stores the final icon file.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// No extras means no bitmap, so nothing is saved or uploaded.
		if (extras != null) {
			// 这就是我们要的图片
			photo = (Bitmap) extras.get("data");
			// 使用ByteArrayOutputStream获取数据
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// photo stays in the field so that handler case 2 can show it after the upload.
			photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			photoBytes = baos.toByteArray();
			cacheFile = new File(Environment.getExternalStorageDirectory(),
					preferencesUtil.getUserId()+"iconcache.jpg");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(cacheFile);
				fos.write(photoBytes, 0, photoBytes.length);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AddFriendActivity.this, R.string.upload_error, Toast.LENGTH_SHORT).show();
				// If the write fails, the upload is not started and no progress dialog is shown.
				return;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Indeterminate and not cancellable; handler dismisses it on whatever message comes
			// back.
			progressDialog = ProgressDialog.show(AddFriendActivity.this, "",
					getString(R.string.uploading), true, false);
			// 上传
			new Thread() {
				public void run() {
					try {
						uploadPic();
						// Message 2 is sent even when resupload is "0"; handler case 2 decides
						// between success and failure text.
						handler.sendMessage(handler.obtainMessage(2));

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(-1));
					}
				};
			}.start();

		}
	}

	/**
	 * Runs in two steps: a multipart POST of cacheFile, then, only if the reply is exactly "1", a
	 * "savephoto" request whose body becomes resupload. Any other first reply sets resupload to
	 * "0". Exceptions go to the caller, which posts -1.
	 */
	private void uploadPic() throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		// 使用HTTP/1.1协议
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(actionPicUrl);
		MultipartEntity entity = new MultipartEntity();
		// The "folder" part carries the login name.
		ContentBody cbUserName = new StringBody(preferencesUtil.getLoginname());
		// 图片
		System.out.println(cacheFile.getPath() + "=========Upload "
				+ " picdir");
		// The file is sent as the "fileData" part with the content type "image/jpg".
		ContentBody cbFileData = new FileBody(cacheFile, "image/jpg");
		entity.addPart("folder", cbUserName);
		entity.addPart("fileData", cbFileData);
		httpPost.setEntity(entity);
		HttpResponse response = httpClient.execute(httpPost);
		String uploadresult = EntityUtils.toString(response.getEntity());
		// Shuts down the client's connections after each upload, since a new client is created for
		// every call.
		httpClient.getConnectionManager().shutdown();
		// On success resupload holds whatever the server sent back, and handler only treats "0" as
		// failure.
		if ("1".equals(uploadresult)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "savephoto");
			map.put("LogonName", preferencesUtil.getLoginname());
			map.put("UserID", preferencesUtil.getUserId());
			resupload = new String(StreamTool.read(GetWebDate
					.getDate(map)));
		} else {
			resupload = "0";
		}

	}

	/**
	 * One listener handles the profile rows, the video controls and the popup buttons, chosen by
	 * view id.
	 */
	private final class MyOnClickListener implements OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			// Plays the personal video in one of three ways: a "3gp" name means none exists, a
			// matching file on external storage opens in an external viewer, and anything else
			// streams from the video server into surfaceView.
			case R.id.playbtn:
				// Your own name is read back from preferences, so a newer value stored there since
				// initView is used.
				if(flag.equals("self")){
					videoName = preferencesUtil.getVideoName();
				}
				// "3gp" alone is what initDate produces from a name without a dot.
				if (videoName.trim().equals("3gp")) {
					Toast.makeText(AddFriendActivity.this,
							R.string.personal_video_noshow, Toast.LENGTH_LONG)
							.show();
				} else if (new File(Environment.getExternalStorageDirectory(),
						videoName).exists()) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(),
							videoName)), "video/*");
					startActivity(intent);
				} else {
					// Shows the playback controls in place of the thumbnail area before streaming
					// starts.
					playtool_ll.setVisibility(View.VISIBLE);
					gonell.setVisibility(View.GONE);
					// 加上视频服务器的路径
					path = "http://video.jobsite.example/person/movie/" + videoName;
					System.out.println(path);
					System.out.println("这里是耗时?");
					// Streaming always starts from position 0 here.
					play(0);
				}
				break;
			// Opens UploadvideoActivity with the "videoshow" and "interview" extras set to "1".
			case R.id.recordbtn:
				Intent intent1 = new Intent(AddFriendActivity.this,
						UploadvideoActivity.class);
				intent1.putExtra("videoshow", "1");
				intent1.putExtra("interview", "1");
				startActivity(intent1);
				break;
			case R.id.pausebtn:
				System.out.println("pause点击");
				// Pausing is only possible while playing; pause = true is what lets pause_playbtn
				// resume it.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					pause = true;
					pausebtn.setVisibility(View.GONE);
					pause_playbtn.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.pause_playbtn:
				System.out.println("play点击");
				// Resumes only after a pause from this screen, so a stopped player is never
				// started here.
				if (pause) {
					mediaPlayer.start();
					pause = false;
					pausebtn.setVisibility(View.VISIBLE);
					pause_playbtn.setVisibility(View.GONE);
				}
				break;
			// Rewinds a playing video, and otherwise restarts the stream when one was opened
			// before. Either way the pause button is shown again.
			case R.id.replaybtn:
				System.out.println("replay点击");
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(0);
				} else {
					System.out.println("replay点击，没有播放的情况下");
					if (path != null) {
						play(0);
					}
				}
				pausebtn.setVisibility(View.VISIBLE);
				pause_playbtn.setVisibility(View.GONE);
				break;
			// Swaps the controls for the thumbnail area, then stops the player.
			case R.id.stopbtn:
				pausebtn.setVisibility(View.VISIBLE);
				pause_playbtn.setVisibility(View.GONE);
				playtool_ll.setVisibility(View.GONE);
				gonell.setVisibility(View.VISIBLE);
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				break;

			// Opens a new letter to the shown profile.
			case R.id.ll_send_letter:
				Intent intent = new Intent(AddFriendActivity.this,
						SendNewLetterActivity.class);
				intent.putExtra("receiveId", receiveId);
				startActivity(intent);
				break;
			case R.id.ll_add_friend:
				// A "friend" flag means the profile is already a friend, so no request is sent.
				if (flag.equals("friend")) {
					Toast.makeText(AddFriendActivity.this,
							R.string.add_friend_friend, Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						// On success it posts message 1 so handler can read result; a failure
						// posts -1.
						addFriend();
						handler.sendMessage(handler.obtainMessage(1));
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(-1));
						e.printStackTrace();
					}

				}

				break;
			// The popup opens at the bottom of parent to choose camera or gallery.
			case R.id.edit_ll_icon:
				popupWindow
						.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				break;
			// Name, QQ and email all open AddFriendMoreActivity under request code 100 with a
			// "tag" naming the field; its result codes 1, 2 or 3 come back to onActivityResult.
			case R.id.edit_ll_name:
				Intent intent_name = new Intent(AddFriendActivity.this,
						AddFriendMoreActivity.class);
				intent_name.putExtra("tag", "name");
				intent_name.putExtra("userId", userId);
				intent_name.putExtra("name", nametxt.getText());
				startActivityForResult(intent_name, 100);
				break;
			// Item 0 is always preselected, whatever the current value.
			case R.id.edit_ll_sex:
				new AlertDialog.Builder(AddFriendActivity.this).setTitle(
						"请选择性别")
						.setSingleChoiceItems(arraySex, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										// The server call runs off the UI thread, and its reply is
										// applied through handler message 3.
										new Thread() {
											public void run() {
												try {
													// sex is set before the request so that setSex sends
													// the new value.
													sex = arraySex[which];
													dialog.dismiss();
													setSex();
													handler.sendMessage(handler
															.obtainMessage(3));
												} catch (Exception e) {
													e.printStackTrace();
													handler.sendMessage(handler
															.obtainMessage(-1));
												}
											}
										}.start();
									}
								}).create().show();
				break;
			// birth must look like "y-m-d" with numeric parts. For example "1990-5-3" opens the
			// picker at 1990, month index 4, day 3, because the picker's months start at zero.
			case R.id.edit_ll_birth:
				String[] births = birth.split("-");
				String year = births[0];
				String month = births[1];
				String day = births[2];
				new DatePickerDialog(AddFriendActivity.this,
						new OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Adds 1 to turn the picker's zero-based month back into a
								// calendar month, with no zero padding: 2001, month index 0, day 9
								// becomes "2001-1-9".
								birth = year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth;
								try {
									setBirth();
									handler.sendMessage(handler.obtainMessage(4));
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendMessage(handler
											.obtainMessage(-1));
								}
							}
						}, Integer.parseInt(year), Integer.parseInt(month) - 1,
						Integer.parseInt(day)).show();
				break;
			// The address picker also returns under code 100, using result code 70 and the "home"
			// extra.
			case R.id.edit_ll_home:
				Intent intenthome = new Intent(AddFriendActivity.this,
						SearchPersonalProviceActivity.class);
				intenthome.putExtra("tag", "addfriend");
				startActivityForResult(intenthome, 100);
				break;
			case R.id.edit_ll_qq:
				Intent intent_qq = new Intent(AddFriendActivity.this,
						AddFriendMoreActivity.class);
				intent_qq.putExtra("userId", userId);
				intent_qq.putExtra("tag", "qq");
				intent_qq.putExtra("qq", qqtxt.getText());
				startActivityForResult(intent_qq, 100);
				break;
			case R.id.edit_ll_email:
				Intent intent_email = new Intent(AddFriendActivity.this,
						AddFriendMoreActivity.class);
				intent_email.putExtra("tag", "email");
				intent_email.putExtra("userId", userId);
				intent_email.putExtra("email", emailtxt.getText());
				startActivityForResult(intent_email, 100);
				break;
			// The camera writes to a file named by user ID, which request 1002 reads back before
			// cropping.
			case R.id.takepicture:
				popupWindow.dismiss();
				Intent intent_takepicture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent_takepicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"usericon_temp"+preferencesUtil.getUserId()+".jpg")));
				startActivityForResult(intent_takepicture, 1002);
				break;
			// Opens a picker for any image; the chosen Uri comes back under request 1001.
			case R.id.takepicture_fromsd:
				popupWindow.dismiss();
				Intent intent_fromsd = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent_fromsd.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent_fromsd.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent_fromsd, 1001);
				break;
			case R.id.cancel:
				popupWindow.dismiss();
				break;
			}
		}
	}

	/**
	 * Carries the start position for one play call; this location is separate from the activity's
	 * field of the same name.
	 */
	private final class PrepareListener implements OnPreparedListener {
		private int location;

		public PrepareListener(int location) {
			this.location = location;
		}

		/**
		 * Starts the player and, when a position above zero was given, seeks to it.
		 */
		public void onPrepared(MediaPlayer mp) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					mediaPlayer.start();
				}
			}.start();
			if (location > 0) {
				mediaPlayer.seekTo(location);
			}
		}
	}

	/**
	 * Saves and restores playback across loss of the video surface.
	 */
	private final class SurfaceCallback implements Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		public void surfaceCreated(SurfaceHolder holder) {
			// Resumes only if playback had moved past the start and a stream was opened; location
			// is then reset so a later surface does not replay it.
			if (location > 0 && path != null) {
				play(location);
				location = 0;
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// The position is saved only while playing, so a paused video resumes from 0 after
			// recreation.
			if (mediaPlayer.isPlaying()) {
				location = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}

	// handler
	private Handler handler = new Handler() {
		// Runs on the main thread. Codes: -1 network error, 1 add-friend reply, 2 avatar upload, 3
		// sex change, 4 birthday change. Every message first closes any progress dialog.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(AddFriendActivity.this, R.string.neterror, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:// 添加好友
				// Compares result with "1" for added and "2" for already friends; any other reply
				// shows the generic error.
				if (result.equals("1")) {
					Toast.makeText(AddFriendActivity.this,
							R.string.add_friend_succ, Toast.LENGTH_SHORT).show();
				}else if( result.equals("2")){
					Toast.makeText(AddFriendActivity.this,
							R.string.add_friend_friend, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AddFriendActivity.this,
							R.string.add_friend_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 修改头像
				// Only "0" counts as failure; any other reply from the savephoto step counts as
				// success.
				if (resupload.equals("0")) {
					Toast.makeText(AddFriendActivity.this,
							R.string.upload_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddFriendActivity.this, R.string.upload_succ,
							Toast.LENGTH_SHORT).show();
					// Clears the old image before showing the new bitmap kept in photo.
					userIcon.setImageBitmap(null);
					userIcon.setImageBitmap(photo);
					// 将图片写入最终名称的SD卡文件
					FileOutputStream fos = null;
					try {
						// Replaces the file that initView loads for your own profile, so the new
						// avatar shows the next time the screen opens.
						File f = new File(
								Environment.getExternalStorageDirectory(),preferencesUtil.getUserId()+"icon.jpg");
						if (f.exists()) {
							f.delete();
						}
						fos = new FileOutputStream(f);
						fos.write(photoBytes, 0, photoBytes.length);
					System.out.println("最終地址："+f);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
							}
						}
					}
				}
				break;
			// Updates the label only on "1"; otherwise a toast is shown and the label keeps its
			// old text.
			case 3:// 更改性别完毕
				if (result.equals("1")) {
					sextxt.setText(sex);
				} else {
					Toast.makeText(AddFriendActivity.this,
							R.string.addfriend_sex_error, Toast.LENGTH_SHORT).show();
				}
				break;
			// Same rule as the sex reply: the label only changes when result is "1".
			case 4:// 更改生日完毕
				if (result.equals("1")) {
					birthtxt.setText(birth);
				} else {
					Toast.makeText(AddFriendActivity.this,
							R.string.addfriend_sex_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	/**
	 * Frees the player; it is set to null afterwards, so null-checked callers skip it.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy被调用");
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	/**
	 * Resets the player so it accepts a new source, points it at path, draws it on surfaceView and
	 * prepares it synchronously. The PrepareListener carries the resume position. Any failure,
	 * such as an unreachable stream, is only printed.
	 */
	private void play(int location) {

		try {
			// reset is needed before setDataSource when the player already had a source or was
			// stopped.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.prepare();
			System.out.println("这里是3");
			mediaPlayer.setOnPreparedListener(new PrepareListener(location));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the screen to the analytics agent on resume; onPause reports the matching pause.
	 */
	@Override
	public void onResume() {
		System.out.println("调用resume");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Leaving the screen stops playback and restores the thumbnail area, so coming back always
	 * shows the idle state.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		playtool_ll.setVisibility(View.GONE);
		gonell.setVisibility(View.VISIBLE);
		MobclickAgent.onPause(this);
		System.out.println("onPause被调用");
	}

}
