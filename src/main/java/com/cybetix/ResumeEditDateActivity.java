/*
 * Edits a user's personal details and avatar, then sends them to the server. initDate copies the
 * JSON extra into the string fields, and initView shows those fields in labels and wires every row
 * to MyClickListener. Each row either opens a picker dialog or starts a child activity whose reply
 * onActivityResult writes back into both the field and its label; save() then sends all fields,
 * and handler finishes or complains based on saveResult. For the avatar, a camera or gallery pick
 * goes to startPhotoZoom for cropping, setPicToView writes a cache file and uploads it on a worker
 * thread through uploadPic, and handler shows the result on the main thread.
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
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

public class ResumeEditDateActivity extends Activity {
	//消息类型
	private static final int MSG_RESULT_LOAD_ERROR = -1;
	/**
	 * MSG_RESULT_SAVE_SHOW is posted once save() has filled saveResult, MSG_RESULT_SHOW once the
	 * upload thread has filled resupload, and the error code is shared by both flows.
	 */
	private static final int MSG_RESULT_SAVE_SHOW = 1;
	private static final int MSG_RESULT_SHOW = 2;
	//请求码
	private static final int PHOTO_REQUEST_GALLERY = 1001;
	/**
	 * These codes are kept apart from the plain 1, 2, 5 and 6 that the field editors use, so
	 * onActivityResult can tell every reply apart by requestCode.
	 */
	private static final int PHOTO_REQUEST_CARMERA = 1002;
	private static final int PHOTO_REQUEST_CUT = 1003;

	private LinearLayout iconll, namell, sexll, birthll, hujill, homell, cardll, nationll, politicsll;
	private TextView nametxt, sextxt, birthtxt, hujitxt, hometxt, cardtxt, nationtxt, politicstxt;
	private ImageButton backbtn,savebtn;	
	/**
	 * Current values of each field. They are seeded by initDate, overwritten by dialogs and child
	 * results, and they are what save() sends; the labels only mirror them.
	 */
	private String name, sex, birth, huji, home, card, nation, politics;
	private SharedPreferencesUtil preferencesUtil;
	private View parent;
	private PopupWindow popupWindow;
	private Button takepicbtn,fromsdbtn,cancelbtn;
	//图片部分
	private File cacheFile;
	private ImageView usericon;	
	private String picDir;
	private String actionPicUrl="http://www.upload-host.example/WebService/Mobile/Mobile_UploadHandler.ashx";
	/**
	 * Shown only while an upload runs and dismissed by handler on both success and error; it is
	 * null until the first upload, hence the null checks there.
	 */
	private ProgressDialog progressDialog;
	private String saveResult;
	/**
	 * JPEG bytes of the cropped avatar at quality 60, written first to the cache file and, after a
	 * successful upload, to the final icon file.
	 */
	private byte[] photoBytes;
	private Bitmap photo;
	//性别选择数组
	private String[] arraySex = { "男", "女" };
	//政治面貌选择数组
	private String[] politicses={"群众","团员","党员","其他"};
	//民族选择数组
	private String[] mzs={"汉族","蒙古族","彝族","侗族","哈萨克族","畲族","纳西族","仫佬族","仡佬族","怒族","保安族","鄂伦春族","回族","壮族","瑶族","傣族","高山族","景颇族","羌族","锡伯族","乌孜别克族","裕固族","赫哲族","藏族","布依族","白族","黎族","拉祜族","柯尔克孜族","布朗族","阿昌族","俄罗斯族","京族","门巴族","维吾尔族","朝鲜族","土家族","傈僳族","水族","土族","撒拉族","普米族","鄂温克族","塔塔尔族","珞巴族","苗族","满族","哈尼族","佤族","东乡族","达斡尔族","毛南族","塔吉克族","德昂族","独龙族","基诺族"};
	/**
	 * Set on the upload thread: "0" when the upload reply is not "1", otherwise the body of the
	 * savephoto reply; handler reads it after MSG_RESULT_SHOW.
	 */
	private String resupload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_date);
		// If the extra is missing or a key is absent, the exception is only printed and initView
		// still runs, so any field not yet read stays null.
		try {
			initDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	/**
	 * getString throws on the first missing key, so every field after that key is left unset.
	 */
	private void initDate() throws Exception {
		Intent intent = getIntent();
		JSONObject obj = new JSONObject(intent.getStringExtra("json"));
		this.name = obj.getString("UserName");
		this.sex = obj.getString("Sex");
		this.birth = obj.getString("Birthday");
		this.huji = obj.getString("Hometown");
		this.home = obj.getString("LiveAddress");
		this.card = obj.getString("Identifier");
		this.nation = obj.getString("Nation");
		this.politics = obj.getString("Polity");
	}

	/**
	 * Must run after initDate so the labels are filled with the loaded values.
	 */
	private void initView() {
		//用户信息本地保存
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");

		//定义LinearLayout并设置监听器
		iconll = (LinearLayout) findViewById(R.id.edit_ll_icon);
		namell = (LinearLayout) findViewById(R.id.edit_ll_name);
		sexll = (LinearLayout) findViewById(R.id.edit_ll_sex);
		birthll = (LinearLayout) findViewById(R.id.edit_ll_birth);
		hujill = (LinearLayout) findViewById(R.id.edit_ll_huji);
		homell = (LinearLayout) findViewById(R.id.edit_ll_home);
		cardll = (LinearLayout) findViewById(R.id.edit_ll_card);
		nationll = (LinearLayout) findViewById(R.id.edit_ll_nation);
		politicsll = (LinearLayout) findViewById(R.id.edit_ll_politics);
		
		// Each view gets its own listener instance, but the listener holds no state and only
		// dispatches on the view id.
		iconll.setOnClickListener(new MyClickListener());
		namell.setOnClickListener(new MyClickListener());
		sexll.setOnClickListener(new MyClickListener());
		birthll.setOnClickListener(new MyClickListener());
		hujill.setOnClickListener(new MyClickListener());
		homell.setOnClickListener(new MyClickListener());
		cardll.setOnClickListener(new MyClickListener());
		nationll.setOnClickListener(new MyClickListener());
		politicsll.setOnClickListener(new MyClickListener());
		
		
		//定义TextView
		nametxt = (TextView) findViewById(R.id.edit_date_name);
		sextxt = (TextView) findViewById(R.id.edit_date_sex);
		birthtxt = (TextView) findViewById(R.id.edit_date_birth);
		hujitxt = (TextView) findViewById(R.id.edit_date_huji);
		hometxt = (TextView) findViewById(R.id.edit_date_home);
		cardtxt = (TextView) findViewById(R.id.edit_date_card);
		nationtxt=(TextView) findViewById(R.id.edit_date_nation);
		politicstxt=(TextView) findViewById(R.id.edit_date_politics);
		
		//设置TextView文字
		nametxt.setText(this.name);
		sextxt.setText(this.sex);
		birthtxt.setText(this.birth);
		hujitxt.setText(this.huji);
		hometxt.setText(this.home);
		cardtxt.setText(this.card);
		nationtxt.setText(this.nation);
		politicstxt.setText(this.politics);
		
		//定义ImageButton（返回按钮
		backbtn=(ImageButton) findViewById(R.id.backbtn);
		savebtn=(ImageButton) findViewById(R.id.savebtn);
		   //设置监听器
		backbtn.setOnClickListener(new MyClickListener());
		savebtn.setOnClickListener(new MyClickListener());
		
		//实例化popupwindow
		 View popupview=this.getLayoutInflater().inflate(R.layout.popu_takepicture, null);
	      // The popup spans the full width; being focusable and having a background drawable lets
	      // a touch outside it or the back key dismiss it.
	      popupWindow = new PopupWindow(popupview,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	      popupWindow.setFocusable(true);
	      popupWindow.setBackgroundDrawable(new BitmapDrawable());	       
		  popupWindow.setAnimationStyle(R.style.popuwindow_anim);
	      
	      // Anchor view for showing the popup at the bottom of the screen.
	      parent=findViewById(R.id.edit_date);
	      takepicbtn=(Button) popupview.findViewById(R.id.takepicture);
	      fromsdbtn=(Button) popupview.findViewById(R.id.takepicture_fromsd);
	      cancelbtn=(Button) popupview.findViewById(R.id.cancel);
	      takepicbtn.setOnClickListener(new MyClickListener());
	      fromsdbtn.setOnClickListener(new MyClickListener());
	      cancelbtn.setOnClickListener(new MyClickListener());
	      
	      //初始化头像
	      usericon=(ImageView) findViewById(R.id.usericon);
	      // The saved avatar is named user id + "icon.jpg" (user 42 gives "42icon.jpg"), the same
	      // file handler overwrites after a successful upload.
	      File f = new File(Environment.getExternalStorageDirectory(),
					preferencesUtil.getUserId() + "icon" + ".jpg");
			if (f.exists()) {
				usericon.setImageURI(Uri.fromFile(f));
			}
	}

	/**
	 * Builds the UpdatePersonInfo request from the fields, URL-encoding text values as UTF-8 and
	 * sending UserID, Birthday and ident as they are. It stores the reply body as saveResult for
	 * handler, and any exception reaches the caller.
	 */
	private void save() throws Exception {
		Map<String, String> paramters = new HashMap();
		paramters.put("action", "UpdatePersonInfo");
		paramters.put("LogonName",
				URLEncoder.encode(preferencesUtil.getLoginname(), "UTF-8"));
		paramters.put("UserID", preferencesUtil.getUserId());
		// URLEncoder.encode throws on a null value, so a field left null by initDate makes save()
		// fail and the caller posts the error message.
		paramters.put("UserName", URLEncoder.encode(this.name, "UTF-8"));
		paramters.put("Sex", URLEncoder.encode(this.sex, "UTF-8"));
		paramters.put("Birthday", this.birth);
		paramters.put("Hometown", URLEncoder.encode(this.huji, "UTF-8"));
		paramters.put("Liveadd", URLEncoder.encode(this.home, "UTF-8"));
		paramters.put("ident", this.card);
		paramters.put("nation", URLEncoder.encode(this.nation, "UTF-8"));
		paramters.put("zm", URLEncoder.encode(this.politics, "UTF-8"));

		InputStream inputStream = GetWebDate.getDate(paramters);
		// The reply bytes are decoded with the platform default charset.
		this.saveResult = new String(StreamTool.read(inputStream));
	}
	
	
 	//点击监听器
	private final class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup buttons share this listener, so their ids are handled in the same switch
			// as the screen rows.
			switch (v.getId()) {
			//返回按钮
			case R.id.backbtn:
				finish();
				break;
			//弹出菜单按钮
			case R.id.edit_ll_icon:
				//弹出窗口
				popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				break;
			//调用拍照
				case R.id.takepicture: 
					popupWindow.dismiss();
					Intent intent_takepicture=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera branch of onActivityResult rebuilds this exact temp file name, so
					// the two must stay in sync.
					File mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory(), "usericon_temp"+preferencesUtil.getUserId()+".jpg");
					intent_takepicture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
					// With EXTRA_OUTPUT set, the camera writes its image to the file, and the
					// result branch reads the file rather than the returned Intent.
					startActivityForResult(intent_takepicture, PHOTO_REQUEST_CARMERA);					
					break;
				//调用本机相册	
				case R.id.takepicture_fromsd:
					popupWindow.dismiss();
					Intent intent_fromsd=new Intent();
					intent_fromsd.setType("image/*");
					intent_fromsd.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent_fromsd, PHOTO_REQUEST_GALLERY);
					break;
					//取消
				case R.id.cancel:
					popupWindow.dismiss();
					break;
					
			//姓名
			case R.id.edit_ll_name:
				// Name and ID number go to PersonalDateMoreActivity with a tag; it replies with
				// result code 20 and extra "contexttxt", and request code 1 or 2 says which field
				// it is.
				Intent intent1 = new Intent(getApplicationContext(),
						PersonalDateMoreActivity.class);
				intent1.putExtra("tag", "name");
				intent1.putExtra("name", nametxt.getText());
				startActivityForResult(intent1, 1);
				break;
			//性别
			case R.id.edit_ll_sex:
				// The dialog always preselects index 0 whatever the current value; a tap updates
				// the field and label and closes it.
				new AlertDialog.Builder(ResumeEditDateActivity.this)
				.setTitle("请选择性别")
						.setSingleChoiceItems(arraySex, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										sex = arraySex[which];
										sextxt.setText(sex);
										dialog.dismiss();
									}
								}).create().show();
				break;
			//出生日期   DatePickerDialog
			case R.id.edit_ll_birth:
				// birth is expected as year-month-day. For "1990-5-7" the picker opens at 1990,
				// month index 4 (the picker counts months from 0) and day 7; onDateSet adds 1 back
				// and writes without padding, so 3 June 2001 becomes "2001-6-3".
				String[] arraybirth = birth.split("-");
				String year = arraybirth[0];
				String month = arraybirth[1];
				String day = arraybirth[2];
				new DatePickerDialog(ResumeEditDateActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int datyear,
									int monthOfYear, int dayOfMonth) {
								birth = datyear + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth;
								birthtxt.setText(birth);
							}
						}, Integer.parseInt(year),
						Integer.parseInt(month) - 1, Integer.parseInt(day))
						.show();
				break;
			// 户籍
			case R.id.edit_ll_huji:
				// Hometown and home address both use SearchPersonalProviceActivity, told apart by
				// tag and by request codes 5 and 6, which come back with result codes 50 and 60.
				Intent intenthuji = new Intent(ResumeEditDateActivity.this,
						SearchPersonalProviceActivity.class);
				intenthuji.putExtra("tag", "huji");
				startActivityForResult(intenthuji, 5);
				break;
			// 家庭地址
			case R.id.edit_ll_home:
				Intent intenthome = new Intent(ResumeEditDateActivity.this,
						SearchPersonalProviceActivity.class);
				intenthome.putExtra("tag", "home");
				startActivityForResult(intenthome, 6);
				break;
			//身份证号
			case R.id.edit_ll_card:
				Intent intent4 = new Intent(getApplicationContext(),
						PersonalDateMoreActivity.class);
				intent4.putExtra("tag", "card");
				intent4.putExtra("card", cardtxt.getText());
				startActivityForResult(intent4, 2);
				break;
			//保存   
			case R.id.savebtn:
				try {
					// save() runs on this thread before the message is posted, so handler always
					// sees the saveResult of this call.
					save();
					handler.sendMessage(handler
							.obtainMessage(MSG_RESULT_SAVE_SHOW));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler
							.obtainMessage(MSG_RESULT_LOAD_ERROR));
				}
				break;
			//民族选择
			case R.id.edit_ll_nation:
				// Same single-choice pattern over the mzs list, again preselecting its first
				// entry.
				new AlertDialog.Builder(ResumeEditDateActivity.this)
				.setTitle("请选择民族")
						.setSingleChoiceItems(mzs, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										nation = mzs[which];
										nationtxt.setText(nation);
										dialog.dismiss();
									}
								}).create().show();
				break;
			//政治面貌
			case R.id.edit_ll_politics:
				new AlertDialog.Builder(ResumeEditDateActivity.this)
				.setTitle("请选择政治面貌")
						.setSingleChoiceItems(politicses, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										politics = politicses[which];
										politicstxt.setText(politics);
										dialog.dismiss();
									}
								}).create().show();
				break;
			}
		}	
	}

	//截取头像
		public void startPhotoZoom(Uri uri) {
			// Asks a crop activity for a 1:1 area scaled to 150×150 and returned inline as a
			// Bitmap under "data"; the reply arrives as PHOTO_REQUEST_CUT.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");

			// aspectX,aspectY是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			// outputX,outputY是剪裁图片的宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			// 返回data
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}

		// 保存裁剪后的头像并上传
		private void setPicToView(Intent picdata) {
			// Without extras nothing happens. Otherwise the bitmap is compressed, cached as user
			// id + "iconcache.jpg", and uploaded; a failed write shows a toast and returns before
			// any upload.
			Bundle bundle = picdata.getExtras();
			if (bundle != null) {
				photo = (Bitmap) bundle.get("data");// 从Intent取出新图片
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				photoBytes = baos.toByteArray();// 转化为数组，传到服务器保存
				cacheFile = new File(Environment.getExternalStorageDirectory(),
						preferencesUtil.getUserId() + "iconcache" + ".jpg");
				FileOutputStream byteout = null;
				try {
					byteout = new FileOutputStream(cacheFile);
					byteout.write(photoBytes, 0, photoBytes.length);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ResumeEditDateActivity.this,
							R.string.upload_error, Toast.LENGTH_SHORT).show();
					return;
				} finally {
					if (byteout != null) {
						try {
							byteout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// 上传图片
				progressDialog = ProgressDialog.show(this, "",
						this.getString(R.string.uploading), true, false);
				// The network work runs off the main thread; the thread reports only through
				// handler, which runs its messages on the main thread.
				new Thread() {
					public void run() {
						try {
							uploadPic();
							handler.sendMessage(handler
									.obtainMessage(MSG_RESULT_SHOW));// 通知主线程更新数据
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler
									.obtainMessage(MSG_RESULT_LOAD_ERROR));
						}
					}
				}.start();
			}
		}

		/**
		 * Sends a multipart POST with part "folder" (the login name) and part "fileData" (the
		 * cache file as image/jpg). A reply body of exactly "1" triggers a second savephoto
		 * request, whose body becomes resupload; any other reply sets resupload to "0".
		 */
		private void uploadPic() throws Exception {
			// 上传文件的方法
			HttpClient httpclient = new DefaultHttpClient();
			// 设置通信协议版本
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			
			HttpPost httppost = new HttpPost(actionPicUrl);
			MultipartEntity reqEntity = new MultipartEntity();		
			ContentBody cbUserName = new StringBody(preferencesUtil.getLoginname());
			System.out.println(cacheFile.getPath()+"=========Upload  picdir");
			ContentBody cbFileData = new FileBody(cacheFile, "image/jpg");
			
			reqEntity.addPart("folder", cbUserName);
			reqEntity.addPart("fileData", cbFileData);
			
			httppost.setEntity(reqEntity);
			
			HttpResponse response = httpclient.execute(httppost);
			String uploadresult = EntityUtils.toString(response.getEntity());
			// The body is read into a string before the connection manager is shut down; the
			// follow-up request goes through GetWebDate, not this client.
			httpclient.getConnectionManager().shutdown();
			if ("1".equals(uploadresult)) {
				//保存图片
				Map<String, String> paramters = new HashMap();
				paramters.put("action", "savephoto");
				paramters.put("LogonName", preferencesUtil.getLoginname());
				paramters.put("UserID", preferencesUtil.getUserId());

				InputStream inputStream = GetWebDate.getDate(paramters);
				this.resupload = new String(StreamTool.read(inputStream));
			} else {
				this.resupload = "0";
			}
		}

		//ACTIVITY返回
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Order matters: the field replies (result codes 20, 50 and 60) are matched first, a
			// cancel then stops here, and the remaining branches handle photo replies whatever
			// their result code.
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == 20) {
				switch (requestCode) {
				//姓名返回
				case 1:
					nametxt.setText(data.getStringExtra("contexttxt"));
					name = data.getStringExtra("contexttxt");
					break;
				//身份证号返回
				case 2:
					cardtxt.setText(data.getStringExtra("contexttxt"));
					card = data.getStringExtra("contexttxt");
					break;
				}				
			} else if (resultCode == 50 && requestCode == 5) {
				// 户籍
				huji = data.getStringExtra("huji");
				hujitxt.setText(this.huji);
			} else if (resultCode == 60 && requestCode == 6) {
				// 家庭地址
				home = data.getStringExtra("home");
				hometxt.setText(home);
			} else if (resultCode == RESULT_CANCELED) {
				return;
			} else if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				// Reads column 1 of the first row as picDir, which is only logged; cropping uses
				// the content URI itself.
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				picDir = cursor.getString(1); // 图片文件路径
				cursor.close();
				System.out.println("================sd地址:" + picDir);

				startPhotoZoom(data.getData());
			} else if (requestCode == PHOTO_REQUEST_CARMERA) {
				// The camera returned nothing useful in data, so the temp file path from the
				// launch is rebuilt here.
				File mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory(),
						"usericon_temp"+preferencesUtil.getUserId()+".jpg");
				picDir = mCurrentPhotoFile.getPath();
				System.out.println("相機地址："+picDir);

				startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				// A crop reply without data carries no bitmap and is ignored.
				if (data != null)
					setPicToView(data);
			}

		}
		
		/**
		 * Created in a field initializer on the main thread, so messages from the upload thread
		 * are processed there and may touch views.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_RESULT_SHOW:
					if (progressDialog != null)
						progressDialog.dismiss();
					// Only null or "0" counts as failure; any other savephoto reply is treated as
					// success.
					if (resupload == null || resupload.equals("0")) {
						Toast.makeText(ResumeEditDateActivity.this,
								R.string.upload_error, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ResumeEditDateActivity.this,
								R.string.upload_succ, Toast.LENGTH_SHORT)
								.show();
						// After showing the new bitmap, photoBytes replace user id + "icon.jpg" so
						// initView loads the new avatar next time.
						usericon.setImageBitmap(null);
						usericon.setImageBitmap(photo);
						// 图片保存到本地
						FileOutputStream imgstream = null;
						try {
							File file = new File(Environment.getExternalStorageDirectory(),
									preferencesUtil.getUserId() + "icon" + ".jpg");
							if (file.exists())
								file.delete();
							imgstream = new FileOutputStream(file);
							imgstream.write(photoBytes, 0, photoBytes.length);
							System.out.println("最終地址："+file);							
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (imgstream != null)
								try {
									imgstream.close();
								} catch (Exception e) {
								}
						}
					}
					break;
				case MSG_RESULT_SAVE_SHOW:
					// "1" means the server accepted the update and the screen closes; anything
					// else keeps the user here with a save_error toast.
					if (saveResult.equals("1")) {
						finish();
					} else {
						Toast.makeText(ResumeEditDateActivity.this,
								R.string.save_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_RESULT_LOAD_ERROR:
					// Shared by save and upload errors; the dialog exists only if an upload was
					// ever started.
					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(ResumeEditDateActivity.this,
							R.string.neterror, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent needs onResume and onPause paired in every activity to time its sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
