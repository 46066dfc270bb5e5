/*
 * Lets the user record a video with a device camera or pick one from the gallery, play it on the
 * same surface, and upload it. The upload is a multipart POST followed by a save request. One
 * click listener drives every button by view id, swapping a Camera, MediaRecorder and MediaPlayer
 * in and out of shared fields and enabling or hiding buttons to match. The surface callback either
 * opens a preview camera or shows a thumbnail, depending on isCD and isPreview. videodir holds the
 * current file for play and upload; the upload runs on a worker thread and reports back through
 * handler messages 1, 2 and -1.
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.CommonUtil;
import com.cybetix.utils.CustomMultiPartEntity;
import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class UploadvideoActivity extends Activity {
	private static final String TAG="UploadvideoActivity";
	private SurfaceView surfaceView;
	/**
	 * Upload endpoint; uploadVideo appends the user id as the UserID query parameter.
	 */
	private String actionVideoUrl = "http://video.jobsite.example/UpFile.ashx";
	private Button uploadbtn, playbtn, recordbtn, stopbtn, pausebtn,
			stopplaybtn, selectbtn, backbtn, frontbtn;
	private TextView hourTv, minuteTv, secondTv, sizeTv;
	private BitmapDrawable thumbnail;
	private ImageView imageView;
	/**
	 * Elapsed recording time, advanced by task once per second and reset to zero just before each
	 * recording starts.
	 */
	private int hour, minute, second;
	private LinearLayout tiemll;
	private SurfaceHolder surfaceHolder;
	/**
	 * isrecord is true while the recorder runs and keeps the timer going. ispause makes play
	 * resume the existing player. isback is the last chosen camera. isPreview is true while a
	 * preview camera is open. isCD means a file is loaded, so the surface shows a thumbnail.
	 * isfromrecord says whether that thumbnail still has to be built from videodir.
	 */
	private boolean isrecord = false, ispause = false, isback = true,
			isPreview = true, isCD = false, isfromrecord = true;
	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mediaPlayer = null;
	private Camera camera = null;
	/**
	 * result is the upload response body (the stored file name); apiresult is the save request's
	 * reply, read when message 2 arrives.
	 */
	private String userId, videodir, result, apiresult,loginName,videoshow,interview;
	/**
	 * Length of the multipart body, measured before sending; it is the denominator of the progress
	 * percentage.
	 */
	private long totalSize;
	private ProgressDialog progressDialog;
	/**
	 * Hour, minute and second parts of a picked video's duration, filled in onActivityResult.
	 */
	private String[] times;
	private SharedPreferencesUtil preferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen, landscape and screen-on are set before the layout is inflated. initView must
		// run before the prefs are read, because it creates preferencesUtil. An optional
		// "playpath" extra preloads videodir, so play or upload can start without recording.
		// videoshow and interview are later compared with "0" in the handler.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_uploadvideo);
		initView();
		if (getIntent().getStringExtra("playpath") != null) {
			videodir = getIntent().getStringExtra("playpath");
		} else {
			videodir = null;
		}
		System.out.println("oncreat========================");
		userId = preferencesUtil.getUserId();
		loginName=preferencesUtil.getLoginname();
		videoshow=getIntent().getStringExtra("videoshow");
		interview=getIntent().getStringExtra("interview");

	}

	/**
	 * Each of the nine buttons gets its own MyClickListener, and every one dispatches on the
	 * clicked view's id. The surface callback added at the end opens or releases the camera as the
	 * surface comes and goes.
	 */
	private void initView() {
		preferencesUtil=new SharedPreferencesUtil(getApplicationContext(), "userInfo");
		uploadbtn = (Button) findViewById(R.id.video_upload);
		playbtn = (Button) findViewById(R.id.video_play);
		selectbtn = (Button) findViewById(R.id.video_select);
		recordbtn = (Button) findViewById(R.id.video_record);
		stopbtn = (Button) findViewById(R.id.video_stop);
		pausebtn = (Button) findViewById(R.id.video_pause);
		stopplaybtn = (Button) findViewById(R.id.video_stopplay);
		frontbtn = (Button) findViewById(R.id.video_front);
		backbtn = (Button) findViewById(R.id.video_back);

		stopplaybtn.setOnClickListener(new MyClickListener());
		uploadbtn.setOnClickListener(new MyClickListener());
		playbtn.setOnClickListener(new MyClickListener());
		selectbtn.setOnClickListener(new MyClickListener());
		stopbtn.setOnClickListener(new MyClickListener());
		pausebtn.setOnClickListener(new MyClickListener());
		recordbtn.setOnClickListener(new MyClickListener());
		frontbtn.setOnClickListener(new MyClickListener());
		backbtn.setOnClickListener(new MyClickListener());

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface buffer is fixed at 176x144 whatever size the view is laid out to.
		surfaceHolder.setFixedSize(176, 144);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.addCallback(new SurfaceCallback());
		hourTv = (TextView) findViewById(R.id.hour);
		minuteTv = (TextView) findViewById(R.id.minute);
		secondTv = (TextView) findViewById(R.id.second);
		sizeTv = (TextView) findViewById(R.id.size);
		tiemll = (LinearLayout) findViewById(R.id.ll_recordtime);
		imageView = (ImageView) this.findViewById(R.id.im);
	}

	// 上传视频文件，成功后保存视频记录
	protected void uploadVideo() throws Exception{
		// Called only from the worker thread started by the upload click, which turns any
		// exception thrown here into message -1. The server's file name is sent as VideoName in a
		// second request through GetWebDate. Message 2 is posted only after apiresult is assigned,
		// so the handler never reads it before the save finishes.
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(actionVideoUrl + "?UserID=" + userId);
		Log.i(TAG, "url================:"+actionVideoUrl + "?UserID=" + userId);
		 // The listener fires on the sending thread, so it passes each running byte count to the
		 // handler as message 1 instead of touching the dialog.
		 CustomMultiPartEntity multipartContent=new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
	                @Override
	                public void transferred(long num) {
	                    Message msg = new Message();
	                    msg.getData().putLong("length",num);
	                    msg.what=1;
	                    handler.sendMessage(msg);
	                }
			 });
		 // The "folder" part names the target folder; "fileData" carries the bytes of videodir,
		 // which the click handler has checked is non-blank.
		 ContentBody cbFolder=new StringBody("person/movie");
		 File file=new File(videodir);
		 ContentBody cbFileData=new FileBody(file, "binary/octet-stream");
		 multipartContent.addPart("folder", cbFolder);
		 multipartContent.addPart("fileData",cbFileData);
		 // Taken before execute so that the first progress message already has a denominator.
		 totalSize=multipartContent.getContentLength();
		 httpPost.setEntity(multipartContent);
		 HttpResponse response = httpClient.execute(httpPost);
		 result=EntityUtils.toString(response.getEntity());
		 Log.i(TAG, "result-----------------:"+result);
		 // The response body is taken as the stored file name. An empty body skips the save
		 // request and counts as a failed upload (message -1).
		 if (result != null && result.trim().length() > 0) {
				 Map<String, String> map = new HashMap<String, String>();
				 map.put("action", "savevideo");
				 map.put("UserId", userId);
				 map.put("VideoName", result);
				 map.put("videoshow", videoshow);
				 map.put("LogonName", loginName);
				 apiresult=new String(StreamTool.read(GetWebDate.getDate(map)));
				 handler.sendMessage(handler.obtainMessage(2));
				 Log.i(TAG, "apiresult:-------------"+apiresult);
			 } else {
				 handler.sendMessage(handler.obtainMessage(-1));
			 }
	}

	/**
	 * Handles the gallery pick started with request code 70030. The chosen row supplies path, size
	 * and duration. A non-blank path becomes videodir and switches to file mode (isCD true,
	 * isfromrecord false). The 200x200 thumbnail is built here, so surfaceChanged reuses it. A
	 * cancelled pick does nothing. A missing row or column, or an unparsable size, lands in the
	 * catch and shows the same toast as a blank path.
	 */
	@Override
	// 从本地相册选择上传，选择完后显示大小时间等等数据啊，接下来下一步操作
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 70030:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri;
				Cursor cursor;
				try {
					uri = data.getData();
					cursor = getContentResolver().query(uri, null, null, null,
							null);
					cursor.moveToFirst();
					// Path, title and size are read by column name, whatever order the provider
					// returns its columns in.
					String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));// 视频的存入路径
					String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
					String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
					System.out.println("大小" + Long.parseLong(size));
					int duration = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
					cursor.close();
					// Indices 0 to 2 are used as hour, minute and second below; a duration string
					// with fewer parts throws into the catch.
					times = CommonUtil.getVideotime(duration).split(":");// 从0开始数组
					System.out.println("duration:----------" + duration);
					System.out.println("本地的size：" + size);
					System.out.println("本地的name" + title);

					if (videoPath != null && videoPath.trim().length() > 0) {
						isfromrecord = false;
						isCD = true;
						videodir = videoPath;
						recordbtn.setVisibility(View.VISIBLE);
						selectbtn.setVisibility(View.VISIBLE);
						playbtn.setVisibility(View.VISIBLE);
						pausebtn.setVisibility(View.GONE);
						stopbtn.setVisibility(View.GONE);
						uploadbtn.setEnabled(true);
						
						Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(
								ThumbnailUtils.createVideoThumbnail(videoPath,
										MediaStore.Video.Thumbnails.MINI_KIND),
								200, 200);
						thumbnail = new BitmapDrawable(bitmap1);
						imageView.setVisibility(View.VISIBLE);
						imageView.setBackgroundDrawable(thumbnail);

						// Size comes from the provider's byte count, e.g. "1536" shows as "1.50K".
						sizeTv.setText(FormetFileSize(Long.parseLong(size)));
						hourTv.setText(Integer.parseInt((times[0])) - 8 + "");
						minuteTv.setText(times[1]);
						secondTv.setText(times[2]);
						sizeTv.setVisibility(View.VISIBLE);
						tiemll.setVisibility(View.VISIBLE);
						System.out.println("xiaoshi1:"
								+ (Integer.parseInt(times[0]) - 8));
						System.out.println("xiaoshi2:" + times[1]);
						System.out.println("xiaoshi3:" + times[2]);
						System.out.println("选择本地的视频大小："
								+ sizeTv.getText().toString());

						// The preview camera is let go while the thumbnail shows. Clearing
						// isPreview keeps surfaceCreated from reopening it.
						if (isPreview) {
							camera.stopPreview();
							camera.release();
							camera = null;
							isPreview = false;
						}
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.personal_video_false,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.personal_video_false, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}
			break;
		}
	}

	// 提示上传成功或者失败消息
	private Handler handler = new Handler() {
		// Runs on the main thread. Message 1 updates the bar. Message 2 ends a finished upload:
		// apiresult "0" shows an error, and anything else counts as success. Message -1 covers
		// both a network exception and an empty upload reply.
		@Override
		public void handleMessage(Message msg) {
			System.out.println("111111111111111====="+msg.getData().getLong("length"));
			System.out.println("222222222222222====="+totalSize);
			switch (msg.what) {
			case 1:
				System.out.println("到这里啦"+(int)(msg.getData().getLong("length") * 100 / totalSize));//这句话就是进度
				// The product is formed in long before the int cast, so large files don't
				// overflow; e.g. 300 of 1200 bytes gives 25.
				progressDialog.setProgress((int)(msg.getData().getLong("length") * 100 / totalSize));
				System.out.println("到这里啦2");
				break;
			case 2:
			if(apiresult.equals("0")){
				progressDialog.dismiss();
				CommonUtil.showDialog(UploadvideoActivity.this,
						getString(R.string.upload_error));
			}else {
				progressDialog.dismiss();
				// With videoshow "0", the returned id is stored and a non-cancelable dialog
				// appears. Its OK button hands back result code 70 when interview is "0",
				// otherwise 80, and closes the screen. Any other videoshow keeps the screen open
				// and renames the local file.
				if(videoshow.equals("0")){
					//保存videoid到preferencesUtil
					preferencesUtil.setVideoId(apiresult);
					AlertDialog.Builder builder=new AlertDialog.Builder(UploadvideoActivity.this);
					builder.setTitle(R.string.dialog_message)
					.setMessage(getString(R.string.upload_succ))
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(interview.equals("0")){
								Intent intent=new Intent(UploadvideoActivity.this,JobSearchMoreActivity.class);
								UploadvideoActivity.this.setResult(70, intent);
							}else{
								Intent intent=new Intent(UploadvideoActivity.this,InterviewJobActivity.class);
								UploadvideoActivity.this.setResult(80, intent);
							}
							
							UploadvideoActivity.this.finish();
						}
					});
					AlertDialog alert=builder.create();
					alert.show();
					
					
				}else{
					System.out.println("消失,result"+result+",videodir"+videodir);
					CommonUtil.showDialog(UploadvideoActivity.this,
							getString(R.string.upload_succ));
					// 重命名
					preferencesUtil.setVideoName(result.substring(0, result.indexOf(".") + 1) + "3gp");
					File file = new File(videodir);
					// The local file moves to external storage under that name and videodir
					// follows it, so a later play or upload uses the renamed file. If the move
					// fails, videodir keeps the file where it is.
					if (file.renameTo(new File(Environment.getExternalStorageDirectory(),preferencesUtil.getVideoName()))) {
						System.out.println("preferencesUtil.getVidoName():"+preferencesUtil.getVideoName());
						videodir = Environment.getExternalStorageDirectory() + "/"
								+ preferencesUtil.getVideoName();
					}
					System.out.println("file.getPath():" + file.getPath());
				}
			  }
			  // The dialog reference is dropped after any message 2, so onResume and onPause stop
			  // showing or hiding it.
			  progressDialog = null;
			  break;
			case -1:
				// Guarded because the field is already null once a 2 or -1 has been handled.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				Toast.makeText(UploadvideoActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 每隔一秒都进行计算 获得时间
	private Handler recordHandler = new Handler();
	/**
	 * Reposts itself every 1000 ms while isrecord is true. The first run after isrecord turns
	 * false neither counts nor reposts, which ends the chain. A full minute folds into minute: 59
	 * seconds plus one gives minute+1 and second 0. Sixty minutes fold into hour the same way.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			if (isrecord) {
				recordHandler.postDelayed(this, 1000);
				second++;
				if (second < 60) {
					secondTv.setText(format(second));
				} else if (second < 3600) {
					minute = minute + (second / 60);
					second = second % 60;
					minuteTv.setText(format(minute));
					secondTv.setText(format(second));
					if (minute >= 60) {
						hour = hour + (minute / 60);
						minute = minute % 60;
						hourTv.setText(format(hour));
						minuteTv.setText(format(minute));
					}
				}
			}
		}
	};
	
	/**
	 * Every button click is handled here by view id. Each branch opens or releases the camera,
	 * recorder or player it needs, then sets the buttons for the next allowed step.
	 */
	private final class MyClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_upload:// 上传
				// The dialog is shown before the thread starts, so progress messages always find
				// it.
				if (videodir != null && videodir.trim().length() > 0) {
					progressDialog=new ProgressDialog(UploadvideoActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		            progressDialog.setMessage("正在上传,请稍等...");
		            progressDialog.setCancelable(false);
					progressDialog.show();
					new Thread() {
						@Override
						public void run() {
						   try {
							uploadVideo();
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(-1));
							e.printStackTrace();
						}	
						}
					}.start();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.personal_video_novideo,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.video_record:// 录像
				imageView.setVisibility(View.GONE);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// 创建一个video文件
						videodir = Environment.getExternalStorageDirectory()+ "/"+ "cnhr_temp" + userId + ".3gp";
						File file = new File(videodir);
						if (file.exists()) {
							file.delete();
						}
					}
					else {
						Toast.makeText(getApplicationContext(),
								R.string.nosdcard, Toast.LENGTH_SHORT).show();
					}
					// The preview camera must be released because a camera is reopened below for
					// the recorder.
					if (isPreview) {
						camera.stopPreview();
						camera.release();
						camera = null;
						isPreview = false;
					}
					mediaRecorder = new MediaRecorder();

					// If no front-facing camera is found, camera stays null and the default camera
					// is opened instead, with both switch buttons disabled.
					if (!isback) {
						for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
							CameraInfo info = new CameraInfo();
							Camera.getCameraInfo(i, info);
							if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								Log.i(TAG , "调用啦前置摄像头");
								camera = Camera.open(i);
								backbtn.setEnabled(false);
								frontbtn.setEnabled(false);
								backbtn.setVisibility(View.VISIBLE);
								frontbtn.setVisibility(View.GONE);
							}

						}
						if (camera == null) {
							Toast.makeText(UploadvideoActivity.this, "未找到前置摄像头，以使用后置",
									Toast.LENGTH_SHORT).show();
							camera = Camera.open();
							backbtn.setEnabled(false);
							frontbtn.setEnabled(false);
							backbtn.setVisibility(View.GONE);
							frontbtn.setVisibility(View.VISIBLE);
						}
					} else
						camera = Camera.open();

					try {
						isrecord = true;

						// When more than one size is supported, the first listed size is taken,
						// since any size passes the >= 0 test and the loop breaks on it.
						int PreviewWidth = 0;
						int PreviewHeight = 0;

						List<Size> PreviewSizes = camera.getParameters()
								.getSupportedPreviewSizes();
						if (PreviewSizes.size() > 1) {
							Iterator<Camera.Size> itor = PreviewSizes
									.iterator();
							System.out.println("嘎嘎：" + itor.toString());
							while (itor.hasNext()) {
								Camera.Size cur = itor.next();
								if (cur.width >= PreviewWidth
										&& cur.height >= PreviewHeight) {
									PreviewWidth = cur.width;
									PreviewHeight = cur.height;
									break;
								}
							}
							System.out.println("获取宽高;" + PreviewHeight + "-"
									+ PreviewWidth);
						}

						WindowManager wm = (WindowManager) UploadvideoActivity.this
								.getSystemService(Context.WINDOW_SERVICE);
						wm.getDefaultDisplay();

						// The camera is unlocked so the recorder can use it. The setters then
						// follow MediaRecorder's required order: sources, output format, size and
						// encoders, output file and preview surface, then prepare.
						camera.unlock();
						mediaRecorder.setCamera(camera);
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频源,mic是麦收、话筒
						mediaRecorder
								.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频源
						mediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);//设置输出格式，3GPP是一个多媒体内容格式
						mediaRecorder.setVideoSize(320, 240);// 设置视频录制的分辨率
						mediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置编码格式
						mediaRecorder
								.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// H264格式
						mediaRecorder.setOutputFile(videodir);
						mediaRecorder.setPreviewDisplay(surfaceHolder
								.getSurface());

						mediaRecorder.prepare();// 准备录
						// The counters are reset and the first tick is queued before start, so the
						// shown time begins at 00 for each recording.
						hour = 0;
						minute = 0;
						second = 0;
						tiemll.setVisibility(View.VISIBLE);
						sizeTv.setVisibility(View.GONE);
						recordHandler.postDelayed(task, 1000);
						mediaRecorder.start();// 开始录像
					} catch (Exception e) {
						e.printStackTrace();
						// Nothing records: the recorder and camera are let go and the screen stays
						// ready to record.
						isrecord = false;
						mediaRecorder.release();
						mediaRecorder = null;
						if (camera != null) {
							camera.lock();
							camera.release();
							camera = null;
						}
						break;
					}
					// While recording, only the stop button is usable.
					recordbtn.setVisibility(View.GONE);
					stopbtn.setVisibility(View.VISIBLE);
					pausebtn.setVisibility(View.GONE);
					selectbtn.setEnabled(false);
					playbtn.setEnabled(false);
					stopplaybtn.setEnabled(false);
					uploadbtn.setEnabled(false);
					frontbtn.setEnabled(false);
					backbtn.setEnabled(false);
				} else
					Toast.makeText(UploadvideoActivity.this, "没有内存卡",
							Toast.LENGTH_SHORT).show();
				break;
			case R.id.video_stop:// 录像停止
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// isfromrecord tells surfaceChanged to build the thumbnail from videodir. The
				// camera is locked back from the recorder before it is released.
				isfromrecord = true;
				isCD = true;
				isrecord = false;
				if (mediaRecorder != null) {
					mediaRecorder.stop();
					mediaRecorder.reset();
					mediaRecorder.release();
					mediaRecorder = null;
				}
				if (camera != null) {
					camera.lock();
					camera.release();
					camera = null;
				}
				// Only the switch button for the other camera is shown and enabled.
				if (isback) {
					backbtn.setVisibility(View.GONE);
					frontbtn.setVisibility(View.VISIBLE);
					backbtn.setEnabled(false);
					frontbtn.setEnabled(true);
				} else {
					backbtn.setVisibility(View.VISIBLE);
					frontbtn.setVisibility(View.GONE);
					backbtn.setEnabled(true);
					frontbtn.setEnabled(false);
				}
				File file = new File(videodir);
				// Size is read from the finished file, e.g. 2,500,000 bytes shows as "2.38M".
				long flen = file.length();
				System.out.println("大小：" + flen);
				sizeTv.setText(FormetFileSize(flen));
				sizeTv.setVisibility(View.VISIBLE);
				recordbtn.setVisibility(View.VISIBLE);
				stopplaybtn.setEnabled(false);
				stopbtn.setVisibility(View.GONE);
				playbtn.setEnabled(true);
				pausebtn.setVisibility(View.GONE);
				selectbtn.setEnabled(true);
				uploadbtn.setEnabled(true);

				break;
			case R.id.video_select:// 从本地相册中进行选择
				// The preview camera is released before leaving; the pick comes back to
				// onActivityResult with code 70030.
				if (isPreview) {
					camera.stopPreview();
					camera.release();
					camera = null;
					isPreview = false;
				}
				sizeTv.setVisibility(View.GONE);
				tiemll.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(intent, 70030);

				break;
			case R.id.video_play:// 播放
				imageView.setVisibility(View.GONE);
				try {
					// After a pause the same player resumes. Otherwise a new player is built on
					// videodir and drawn on the shared surface.
					if (ispause) {
						mediaPlayer.start();
						playbtn.setVisibility(View.GONE);
						pausebtn.setVisibility(View.VISIBLE);
						uploadbtn.setEnabled(false);
					}

					else {
						if (videodir != null && videodir.trim().length() > 0) {
							System.out
									.println("dir--------------------------------------------"
											+ videodir);
							mediaPlayer = new MediaPlayer();
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											mediaPlayer.seekTo(0);
											mediaPlayer.stop();
											mediaPlayer.release();
											mediaPlayer = null;
											ispause = false;
											pausebtn.setVisibility(View.GONE);
											playbtn.setVisibility(View.VISIBLE);
											stopbtn.setVisibility(View.GONE);
											uploadbtn.setEnabled(true);
											stopplaybtn.setEnabled(false);
											recordbtn.setEnabled(true);
											selectbtn.setEnabled(true);
											frontbtn.setEnabled(true);
											backbtn.setEnabled(true);
										}

									});
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.setDisplay(surfaceHolder);
							mediaPlayer.setDataSource(videodir);
							mediaPlayer.prepare();
							mediaPlayer.start();
							playbtn.setVisibility(View.GONE);
							pausebtn.setVisibility(View.VISIBLE);
							stopbtn.setVisibility(View.GONE);
							selectbtn.setEnabled(false);
							recordbtn.setEnabled(false);
							uploadbtn.setEnabled(false);
							stopplaybtn.setEnabled(true);
							frontbtn.setEnabled(false);
							backbtn.setEnabled(false);
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.personal_video_novideo,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A file that cannot be played leaves no player behind.
					if (!ispause && mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
				}
				break;
			case R.id.video_pause:// 暂停
				if (mediaPlayer != null || mediaPlayer.isPlaying()) {
					// ispause makes the next play click resume this player rather than build a new
					// one.
					mediaPlayer.pause();
					ispause = true;
					stopplaybtn.setEnabled(true);
					stopbtn.setVisibility(View.GONE);
					playbtn.setVisibility(View.VISIBLE);
					pausebtn.setVisibility(View.GONE);
					uploadbtn.setEnabled(false);
					recordbtn.setEnabled(false);
					selectbtn.setEnabled(false);
					frontbtn.setEnabled(false);
					backbtn.setEnabled(false);
				}
				break;
			case R.id.video_stopplay:// 停止播放
				if (mediaPlayer != null || mediaPlayer.isPlaying()) {
					// Rewinds and releases the player and clears ispause, so the next play starts
					// again from the file.
					mediaPlayer.seekTo(0);
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					ispause = false;
					pausebtn.setVisibility(View.GONE);
					playbtn.setVisibility(View.VISIBLE);
					stopbtn.setVisibility(View.GONE);
					uploadbtn.setEnabled(true);
					stopplaybtn.setEnabled(false);
					recordbtn.setEnabled(true);
					selectbtn.setEnabled(true);
					frontbtn.setEnabled(true);
					backbtn.setEnabled(true);
				}
				break;
			case R.id.video_front:// 前置摄像头
				imageView.setVisibility(View.GONE);
				// With a preview running, the camera is replaced by a front-facing one. With no
				// preview, a camera opens only in file mode (isCD), which also leaves thumbnail
				// mode. If no front camera exists, the default camera is used, isback stays true
				// and both switch buttons are disabled.
				if (isPreview) {
					camera.stopPreview();
					camera.release();
					camera = null;
					try {

						for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
							CameraInfo info = new CameraInfo();
							Camera.getCameraInfo(i, info);
							if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								Log.i(TAG , "调用啦前置摄像头");
								camera = Camera.open(i);
								isback = false;
								backbtn.setEnabled(true);
								frontbtn.setEnabled(false);
								backbtn.setVisibility(View.VISIBLE);
								frontbtn.setVisibility(View.GONE);
							}

						}

						if (camera == null) {
							Toast.makeText(UploadvideoActivity.this, "未找到前置摄像头，以使用后置",
									Toast.LENGTH_SHORT).show();
							camera = Camera.open();
							isback = true;
							backbtn.setEnabled(false);
							frontbtn.setEnabled(false);
							backbtn.setVisibility(View.GONE);
							frontbtn.setVisibility(View.VISIBLE);
						}
						// The frame rate and JPEG settings go into a fresh parameters object
						// before the preview starts.
						Camera.Parameters params = camera.getParameters();
						params.setPreviewFrameRate(5); // 每秒5帧
						params.setPictureFormat(ImageFormat.JPEG);// 图片格式
						params.set("jpeg-quality", 85);// 照片质量
						camera.setPreviewDisplay(surfaceHolder);// 通过SurfaceView显示取景画面
						camera.startPreview();// 开始预览
						isPreview = true;
						tiemll.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (isCD) {
						try {
							for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
								CameraInfo info = new CameraInfo();
								Camera.getCameraInfo(i, info);
								if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
									Log.i(TAG , "调用啦前置摄像头");
									camera = Camera.open(i);
									isback = false;
									backbtn.setEnabled(true);
									frontbtn.setEnabled(false);
									backbtn.setVisibility(View.VISIBLE);
									frontbtn.setVisibility(View.GONE);
								}
							}
							if (camera == null) {
								Toast.makeText(UploadvideoActivity.this,
										"未找到前置摄像头，以使用后置", Toast.LENGTH_SHORT).show();
								camera = Camera.open();
								isback = true;
								backbtn.setEnabled(false);
								frontbtn.setEnabled(false);
								backbtn.setVisibility(View.GONE);
								frontbtn.setVisibility(View.VISIBLE);
							}
							Camera.Parameters params = camera.getParameters();
							params.setPreviewFrameRate(5); // 每秒5帧
							params.setPictureFormat(ImageFormat.JPEG);// 图片格式
							params.set("jpeg-quality", 85);// 照片质量
							camera.setPreviewDisplay(surfaceHolder);// 通过SurfaceView显示取景画面
							camera.startPreview();// 开始预览
							tiemll.setVisibility(View.GONE);
							isPreview = true;
							// Clearing isCD leaves file mode, so surfaceChanged opens a preview
							// again instead of showing the thumbnail.
							isCD = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case R.id.video_back:// 后置摄像头
				// Same two paths as the front button, but always with the default camera.
				if (isPreview) {
					camera.stopPreview();
					camera.release();
					camera = null;
					try {
						camera = Camera.open();
						Camera.Parameters params = camera.getParameters();
						params.setPreviewFrameRate(5); // 每秒5帧
						params.setPictureFormat(ImageFormat.JPEG);// 图片格式
						params.set("jpeg-quality", 85);// 照片质量
						camera.setPreviewDisplay(surfaceHolder);// 通过SurfaceView显示取景画面
						camera.startPreview();// 开始预览
						isPreview = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (isCD) {
						try {
							camera = Camera.open();
							Camera.Parameters params = camera.getParameters();
							params.setPreviewFrameRate(5); // 每秒5帧
							params.setPictureFormat(ImageFormat.JPEG);// 图片格式
							params.set("jpeg-quality", 85);// 照片质量
							camera.setPreviewDisplay(surfaceHolder);// 通过SurfaceView显示取景画面
							camera.startPreview();// 开始预览
							isCD = false;
							isPreview = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Runs whether or not a camera was opened, so the next recording uses the default
				// camera.
				isback = true;
				backbtn.setEnabled(false);
				frontbtn.setEnabled(true);
				backbtn.setVisibility(View.GONE);
				frontbtn.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		/**
		 * Releases the preview camera and drops surfaceView, surfaceHolder and mediaRecorder;
		 * surfaceCreated stores the new holder.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				if (isPreview) {
					camera.stopPreview();
					isPreview = false;
				}
				camera.release();
				camera = null;
			}
			System.out.println("surface============================destroy");
			surfaceView = null;
			surfaceHolder = null;
			mediaRecorder = null;

		}

		public void surfaceCreated(SurfaceHolder holder) {
			// isPreview starts out true, so the first surface opens the default camera at the
			// first supported size and 10 fps. When isPreview is false, for example after a pick
			// or a pause, any camera still held is released instead.
			if (isPreview) {
				int PreviewWidth = 0;
				int PreviewHeight = 0;
				try {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay();

					camera = Camera.open();
					System.out.println("调用本地相册后preview：" + isPreview);

					Parameters params = camera.getParameters();

					List<Size> PreviewSizes = params.getSupportedPreviewSizes();
					if (PreviewSizes.size() > 1) {
						Iterator<Camera.Size> itor = PreviewSizes.iterator();
						System.out.println("嘎嘎：" + itor.toString());
						while (itor.hasNext()) {
							Camera.Size cur = itor.next();
							if (cur.width >= PreviewWidth
									&& cur.height >= PreviewHeight) {
								PreviewWidth = cur.width;
								PreviewHeight = cur.height;
								break;
							}
						}
						System.out.println("获取宽高;" + PreviewHeight + "-"
								+ PreviewWidth);
					}
					params.setPreviewSize(PreviewWidth, PreviewHeight);
					params.setPreviewFrameRate(10); // 每秒10帧
					params.setPictureFormat(ImageFormat.JPEG);// 图片格式
					params.set("jpeg-quality", 85);// 照片质量
					params.setPictureSize(PreviewWidth, PreviewHeight);// 照片尺寸
					camera.setPreviewDisplay(holder);// 通过SurfaceView显示取景画面
					camera.startPreview();// 开始预览
					isPreview = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (camera != null) {
					if (isPreview) {
						camera.stopPreview();
						isPreview = false;
					}
					camera.release();
					camera = null;
				}
			}
			surfaceHolder = holder;
		}

		@SuppressWarnings("deprecation")
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// When no file is loaded and no camera is open, a default preview starts at 5 fps. On
			// first display surfaceCreated has usually opened the camera already, so this branch
			// is skipped. With a file loaded, the thumbnail is shown; it is built from videodir
			// only for recordings, since a pick built it already.
			if (!isCD) {
				if (camera == null) {
					try {
						camera = Camera.open();
						Camera.Parameters params = camera.getParameters();
						params.setPreviewFrameRate(5); // 每秒5帧
						params.setPictureFormat(ImageFormat.JPEG);// 图片格式
						params.set("jpeg-quality", 85);// 照片质量
						camera.setPreviewDisplay(surfaceHolder);// 通过SurfaceView显示取景画面
						camera.startPreview();// 开始预览
						isPreview = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}if (isCD) {
				if (isfromrecord) {
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							videodir, MediaStore.Video.Thumbnails.MINI_KIND);
					Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(bitmap,
							200, 200);
					thumbnail = new BitmapDrawable(bitmap1);
				}
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundDrawable(thumbnail);
			}
			surfaceHolder = holder;
			System.out.println("surface+++++++++++++++++++++++++++++++++change");
		}

	}

	// 对时间进行格式化 为了显示
	public String format(int i) {
		// Pads single digits to two, e.g. 7 gives "07" and 12 stays "12".
		String s = i + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	// 对大小进行格式化
	public String FormetFileSize(long fileS) {// 转换文件大小
		// Thresholds are powers of 1024. The "#.00" pattern keeps two decimals and drops a zero
		// integer part: 0 gives ".00B", 512 gives "512.00B", 1536 gives "1.50K" and 3 GiB gives
		// "3.00G".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the player and recorder are stopped and released before default handling closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		System.out.println("onResume方法被调用");
		// Shows again a dialog that onPause hid while an upload was still running.
		if(progressDialog!=null){
			progressDialog.show();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		System.out.println("ONPAuse+++++++++++++++++++++++++");
		// A recording in progress is stopped and saved the same way as the stop button, and the
		// buttons return to their idle state. Otherwise the preview camera is released. The dialog
		// is only hidden, not dismissed, so onResume can show it again and later messages can
		// still update or dismiss it.
		if (isrecord) {
			System.out.println("正在录制++++++++++++++++++++++++++++++++++++++++");
			isrecord = false;
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				tiemll.setVisibility(View.GONE);
			}
			if (camera != null) {
				camera.lock();
				camera.release();
				camera = null;
			}
			if (isback) {
				backbtn.setVisibility(View.GONE);
				frontbtn.setVisibility(View.VISIBLE);
				backbtn.setEnabled(false);
				frontbtn.setEnabled(true);
			} else {
				backbtn.setVisibility(View.VISIBLE);
				frontbtn.setVisibility(View.GONE);
				backbtn.setEnabled(true);
				frontbtn.setEnabled(false);
			}
			recordbtn.setVisibility(View.VISIBLE);
			stopplaybtn.setEnabled(false);
			stopbtn.setVisibility(View.GONE);
			playbtn.setEnabled(true);
			pausebtn.setVisibility(View.GONE);
			selectbtn.setEnabled(true);
			uploadbtn.setEnabled(true);
		} else {

			if (camera != null) {
				if (isPreview) {
					System.out.println("正在预览+++++++++++++++++++++++++++++++++++++++++");
					camera.stopPreview();
					isPreview = false;
				}
				camera.release();
				camera = null;
			}
			if(progressDialog!=null){
				System.out.println("让进度条隐藏");
				progressDialog.hide();
				System.out.println("让进度条隐藏2");
			}
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
