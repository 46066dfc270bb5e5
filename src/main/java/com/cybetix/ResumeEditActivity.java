/*
 * Shows the resume editing screen: reads the stored login name and user id, shows a cached avatar
 * or downloads it, and plays the user's video card either in an external viewer or streamed into
 * an in-page surface. Each resume section click starts a background thread that sends a request
 * through GetWebDate. The thread stores the response text in a field, then sends a numbered
 * message to the handler, which opens the matching editor with that text as the "json" extra. A
 * failed request sends -1 instead. Playback state is shared through mediaPlayer, path, pause and
 * location, which the buttons, the completion listener and the surface callback all read and
 * change.
 */
package com.cybetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.SharedPreferencesUtil;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑简历主界面
 */
@SuppressLint("HandlerLeak")
public class ResumeEditActivity extends Activity {
	/**
	 * Playback controls; pausebtn and pause_playbtn are always given opposite visibilities so one
	 * acts as the toggle for the other.
	 */
	private Button playbtn, recordbtn, stopbtn, pausebtn, pause_playbtn,
			replaybtn;
	private ImageButton setbtn;
	private MediaPlayer mediaPlayer;
	/**
	 * Stream address, null until streaming is first chosen; replay and surface re-creation check
	 * it before calling play.
	 */
	private String path;
	private SurfaceView surfaceView;
	/**
	 * Playback position in milliseconds saved by surfaceDestroyed; surfaceCreated resumes from it
	 * and then resets it to 0.
	 */
	private int location;
	/**
	 * Set only by pausebtn, so pause_playbtn resumes only after a user pause, never after stop or
	 * completion.
	 */
	private boolean pause;
	private LinearLayout datell;
	private TextView intenttxt, jobtxt, edutxt, traintxt, languagetxt,
			signaturetxt, conntxt;
	/**
	 * Response text for each section, written by a fetch thread before its message is sent and
	 * read by the handler; each keeps the last response until the next fetch of that section
	 * replaces it.
	 */
	private String personaldate;
	private String intentdate;
	private String jobdate;
	private String edudate;
	private String traindate;
	private String conndate;
	private String result;
	private String signationdate;
	private String loginName;
	private String userId;
	private ImageView userIcon;
	private SharedPreferencesUtil preferencesUtil;
	/**
	 * Avatar cache on external storage named from the user id plus "icon.jpg"; messages 9 and 10
	 * reload the image from it.
	 */
	private File file;// 头像路劲
	/**
	 * Swapped against each other: playtool_ll is visible while streaming in-page, gonell
	 * otherwise.
	 */
	private LinearLayout gonell, playtool_ll;
	/**
	 * Base address; downLoadIcon appends the stored icon name to it.
	 */
	private String loadimage = "http://www.jobportal.example/Upload/personAvatar/";// 头像路径,

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_edit);
		// Login name and id are read once here and reused in every request and intent, so later
		// changes to the preferences are not seen by this screen.
		preferencesUtil = new SharedPreferencesUtil(getApplicationContext(),
				"userInfo");
		loginName = preferencesUtil.getLoginname();
		userId = preferencesUtil.getUserId();

		playbtn = (Button) findViewById(R.id.playbtn);
		setbtn = (ImageButton) findViewById(R.id.setbtn);
		recordbtn = (Button) findViewById(R.id.recordbtn);
		stopbtn = (Button) findViewById(R.id.stopbtn);
		datell = (LinearLayout) findViewById(R.id.ll_date);
		intenttxt = (TextView) findViewById(R.id.edit_intent);
		jobtxt = (TextView) findViewById(R.id.edit_job);
		edutxt = (TextView) findViewById(R.id.edit_edu);
		traintxt = (TextView) findViewById(R.id.edit_train);
		languagetxt = (TextView) findViewById(R.id.edit_language);
		signaturetxt = (TextView) findViewById(R.id.edit_signature);
		conntxt = (TextView) findViewById(R.id.edit_conn);
		pausebtn = (Button) findViewById(R.id.pausebtn);
		pause_playbtn = (Button) findViewById(R.id.pause_playbtn);
		replaybtn = (Button) findViewById(R.id.replaybtn);

		// 设置监听事件
		pausebtn.setOnClickListener(new MyClickListener());
		// Each view gets its own listener instance, but all of them run the same switch on the
		// view id.
		pause_playbtn.setOnClickListener(new MyClickListener());
		replaybtn.setOnClickListener(new MyClickListener());
		datell.setOnClickListener(new MyClickListener());
		intenttxt.setOnClickListener(new MyClickListener());
		jobtxt.setOnClickListener(new MyClickListener());
		edutxt.setOnClickListener(new MyClickListener());
		traintxt.setOnClickListener(new MyClickListener());
		languagetxt.setOnClickListener(new MyClickListener());
		signaturetxt.setOnClickListener(new MyClickListener());
		conntxt.setOnClickListener(new MyClickListener());
		playbtn.setOnClickListener(new MyClickListener());
		setbtn.setOnClickListener(new MyClickListener());
		recordbtn.setOnClickListener(new MyClickListener());
		stopbtn.setOnClickListener(new MyClickListener());

		userIcon = (ImageView) findViewById(R.id.userIcon);

		file = new File(Environment.getExternalStorageDirectory(),
				preferencesUtil.getUserId() + "icon.jpg");
		System.out.println("firstDownPhoto========="
				+ preferencesUtil.getIsFirstDown());
		// With no cached file, a download happens only when a stored icon name exists. With a
		// cached file, the first load after install downloads once and clears the flag, and later
		// loads show the cache. The download is asynchronous, so the image is set later by message
		// 9.
		if (!file.exists()) {
			// 判断头像是否存在
			if (preferencesUtil.getUserIcon().length() != 0) {// 说明原来有头像，
				downLoadIcon();// 下载头像
			}
		} else {
			// 判断是否是安装app后第一次加载
			if (preferencesUtil.getIsFirstDown()) { // 需要下载一次
				downLoadIcon();// 下载
				preferencesUtil.setIsFirstDown(false);// 设置图片不是一次下载
			} else {
				userIcon.setImageURI(Uri.fromFile(file));
			}

		}

		gonell = (LinearLayout) findViewById(R.id.gonell);
		playtool_ll = (LinearLayout) findViewById(R.id.playtool_ll);

		mediaPlayer = new MediaPlayer();
		// Completion leaves the same layout as the stop button: controls hidden, gonell shown.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.stop();
				playtool_ll.setVisibility(View.GONE);
				gonell.setVisibility(View.VISIBLE);
			}
		});
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface buffer is fixed at 176x144 whatever the view size.
		surfaceView.getHolder().setFixedSize(176, 144); // 设置分辨率
		surfaceView.getHolder().setKeepScreenOn(true); // 设置屏幕常亮
		// The callback saves the position when the surface goes away and resumes from it when it
		// returns.
		surfaceView.getHolder().addCallback(new SurfaceCallback());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Intent intent1 = new Intent(ResumeEditActivity.this,
						ResumeEditDateActivity.class);
				intent1.putExtra("json", personaldate);
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(ResumeEditActivity.this,
						ResumeEditIntentActivity.class);
				intent2.putExtra("json", intentdate);
				System.out.println("json" + intentdate);
				intent2.putExtra("UserId", userId);
				startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(ResumeEditActivity.this,
						ResumeEditJobActivity.class);
				intent3.putExtra("json", jobdate);
				intent3.putExtra("loginName", loginName);
				intent3.putExtra("UserId", userId);
				startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(ResumeEditActivity.this,
						ResumeEditEduActivity.class);
				intent4.putExtra("json", edudate);
				intent4.putExtra("loginName", loginName);
				intent4.putExtra("UserId", userId);
				startActivity(intent4);
				break;
			case 5:
				Intent intent5 = new Intent(ResumeEditActivity.this,
						ResumeEditTrainActivity.class);
				intent5.putExtra("json", traindate);
				intent5.putExtra("loginName", loginName);
				intent5.putExtra("UserId", userId);
				startActivity(intent5);
				break;
			case 6:
				Intent intent6 = new Intent(ResumeEditActivity.this,
						ResumeEditLanguageActivity.class);
				intent6.putExtra("json", result);
				intent6.putExtra("UserId", userId);
				startActivity(intent6);
				break;
			case 7:
				Intent intent7 = new Intent(ResumeEditActivity.this,
						ResumeEditSignatureActivity.class);
				intent7.putExtra("json", signationdate);
				intent7.putExtra("UserId", userId);
				startActivity(intent7);
				break;
			case 8:
				Intent intent8 = new Intent(ResumeEditActivity.this,
						ResumeEditConnActivity.class);
				intent8.putExtra("json", conndate);
				intent8.putExtra("loginName", loginName);
				intent8.putExtra("UserId", userId);
				startActivity(intent8);
				break;
			case 9:
				// Clearing the image first makes the view read the file again even though the Uri
				// is unchanged, so a newly downloaded avatar replaces the old one.
				userIcon.setImageBitmap(null);
				userIcon.setImageURI(Uri.fromFile(file));// 设置图片
				System.out.println("谁才是第一个执行的：：下载结束");
				break;
			case 10:

				userIcon.setImageBitmap(null);
				userIcon.setImageURI(Uri.fromFile(file));// 设置图片
				System.out.println("谁才是第一个执行的：：重新加载");
				break;
			}
		}

	};

	/**
	 * 点击事件监听
	 * 
	 */
	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.playbtn:
				// 视频播放
				String videoName = preferencesUtil.getVideoName();
				System.out.println("视频名字" + videoName);
				// A stored name that trims to exactly "3gp" counts as no recording, so the toast
				// is shown and nothing plays.
				if (videoName.trim().equals("3gp")) { // 说明没有视频
					Toast.makeText(ResumeEditActivity.this, "没有视频名片，请先录制",
							Toast.LENGTH_SHORT).show();
					return;
				}
				File f = new File(Environment.getExternalStorageDirectory(),
						videoName);
				// A local copy goes to any app that handles ACTION_VIEW for a video MIME type;
				// without one the video streams in-page from position 0 and the playback controls
				// replace gonell.
				if (f.exists()) { // 已经存在文件
					Intent intent3 = new Intent();
					intent3.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(f);
					intent3.setDataAndType(uri, "video/*");
					startActivity(intent3);
				} else { // 不存在，则串流播放
					path = "http://video.jobportal.example/person/movie/" + videoName;

					System.out.println(path);
					playtool_ll.setVisibility(View.VISIBLE);
					gonell.setVisibility(View.GONE);
					play(0);
				}

				break;
			case R.id.recordbtn:
				Intent intent2 = new Intent(ResumeEditActivity.this,
						UploadvideoActivity.class);
				// Both extras are passed as the string "1", not as booleans.
				intent2.putExtra("videoshow", "1");
				intent2.putExtra("interview", "1");
				startActivity(intent2);
				break;

			case R.id.pausebtn:
				System.out.println("pause点击");
				// Pausing happens only while playing, and pause is recorded so pause_playbtn can
				// resume from the same point.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					pause = true;
					pausebtn.setVisibility(View.GONE);
					pause_playbtn.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.pause_playbtn:
				System.out.println("play点击");
				if (pause) {
					mediaPlayer.start();
					pause = false;
					pausebtn.setVisibility(View.VISIBLE);
					pause_playbtn.setVisibility(View.GONE);
				}
				break;
			case R.id.replaybtn:
				System.out.println("replay点击");
				// While playing, replay seeks to 0. Otherwise it calls play(0) only if a stream
				// path was set earlier, which rebuilds the player after stop or completion. Either
				// way the pause button is shown afterwards.
				if (mediaPlayer.isPlaying()) { // 说明正在播放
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
			case R.id.stopbtn:
				pausebtn.setVisibility(View.VISIBLE);
				pause_playbtn.setVisibility(View.GONE);
				playtool_ll.setVisibility(View.GONE);
				gonell.setVisibility(View.VISIBLE);

				// Stop leaves the player stopped; only play(), which resets and prepares again,
				// can restart it, and replay is the button that calls it.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}

				break;
			case R.id.setbtn:
				Intent intentSecret = new Intent(ResumeEditActivity.this,
						ResumeSecretActivity.class);
				startActivity(intentSecret);
				break;
			case R.id.ll_date:
				getDate();
				break;
			case R.id.edit_intent:
				getIntentDate();
				break;
			case R.id.edit_job:
				getJobExperience();
				break;
			case R.id.edit_edu:
				getEdu();
				break;
			case R.id.edit_train:
				getTrain();
				break;
			case R.id.edit_language:
				getLanguage();
				break;
			case R.id.edit_signature:
				getSignature();
				break;
			case R.id.edit_conn:
				getConn();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 获取工作经验第二步 新启线程获取信息
	 */
	private void getJobExperience() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Map<String, String> map = new HashMap<String, String>();
				// Each fetch sends an "action" key plus the user id, reads the whole response into
				// a string field, and only then sends its message. The handler therefore always
				// sees the new text; on an exception the field keeps its old value and -1 is sent.
				map.put("action", "GetWorkExByUserId");
				map.put("UserId", userId);
				InputStream inputStream;
				try {
					inputStream = GetWebDate.getDate(map);
					jobdate = new String(StreamTool.read(inputStream));
					handler.sendMessage(handler.obtainMessage(3));

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}.start();
	}

	/**
	 * 获取培训第二步
	 */
	public void getTrain() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "GetEduEx");
				map.put("UserId", userId);
				InputStream inputStream;
				try {
					inputStream = GetWebDate.getDate(map);
					traindate = new String(StreamTool.read(inputStream));
					// Message 5 opens the training editor with the text stored just above.
					handler.sendMessage(handler.obtainMessage(5));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}.start();
	}

	/**
	 * 获取完善基本信息第二步 新启线程获取信息
	 */
	private void getDate() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream inputStream;
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getperson");
				// This request uses the keys "logonName" and "userId", unlike the "UserId" key in
				// the other section fetches.
				map.put("logonName", loginName);
				map.put("userId", userId);
				try {
					inputStream = GetWebDate.getDate(map);
					personaldate = new String(StreamTool.read(inputStream));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(-1));
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 获取社交账号第二步
	 */
	private void getConn() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream inputStream;
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "GetLink");
				map.put("UserId", userId);
				try {
					inputStream = GetWebDate.getDate(map);
					conndate = new String(StreamTool.read(inputStream));
					// Message 8 opens the contact editor, which also receives loginName and
					// UserId.
					handler.sendMessage(handler.obtainMessage(8));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(-1));
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 获取自我描述第二步 新启线程获取信息
	 */
	private void getSignature() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "GetSelfDes");
				map.put("UserId", userId);
				InputStream inputStream;
				try {
					inputStream = GetWebDate.getDate(map);
					signationdate = new String(StreamTool.read(inputStream));
					// Message 7 opens the signature editor with the description text.
					handler.sendMessage(handler.obtainMessage(7));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}.start();

	}

	/**
	 * 获取教育第二步 新启线程获取数据
	 */
	private void getEdu() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream inputStream;
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "GetGraduateSchool");
				map.put("UserId", userId);
				try {
					inputStream = GetWebDate.getDate(map);
					edudate = new String(StreamTool.read(inputStream));
					// Message 4 opens the education editor.
					handler.sendMessage(handler.obtainMessage(4));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(-1));
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * 获取求职意向第二步 新启线程获取数据
	 */
	private void getIntentDate() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getjobtarget");
				map.put("UserId", userId);
				InputStream inputStream;
				try {
					inputStream = GetWebDate.getDate(map);
					intentdate = new String(StreamTool.read(inputStream));
					// Message 2 opens the intent editor.
					handler.sendMessage(handler.obtainMessage(2));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(-1));
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 获取语言第二步 新启线程获取数据
	 */
	private void getLanguage() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream inputStream;
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getlanguage");
				map.put("UserId", userId);
				try {
					inputStream = GetWebDate.getDate(map);
					// The language response goes into the field named result, which message 6
					// passes on.
					result = new String(StreamTool.read(inputStream));
					handler.sendMessage(handler.obtainMessage(6));

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}.start();
	}

	/**
	 * 头像下载
	 */
	private void downLoadIcon() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream inputStream = null;
				FileOutputStream outStream = null;
				try {
					// The request address is the avatar base plus the icon name stored in
					// preferences.
					URL url = new URL(loadimage
							+ preferencesUtil.getUserIcon());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The connection attempt waits up to 5000 ms before throwing, which then sends
					// -1.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					// The file is written only on HTTP 200, but message 9 follows either way, so
					// the view reloads whatever file is on disk.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						outStream = new FileOutputStream(file);
						inputStream = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						// The body is copied in 1024-byte chunks until read returns -1 at end of
						// stream.
						while ((len = inputStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
					}
					handler.sendMessage(handler.obtainMessage(9));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				} finally {
					// Both streams are closed here whether the copy finished or threw; an error
					// while closing is only printed.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outStream != null) {
							outStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}.start();
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, super is skipped and false is returned, so the default back handling
		// never runs; all other keys go to super.
		return (keyCode == KeyEvent.KEYCODE_BACK) ? false : super.onKeyDown(
				keyCode, event);
	}

	@Override
	protected void onResume() {
		System.out
				.println("onResume========================================被调用");
		System.out.println("OnResume头像是否存在，更新中:" + file.exists());
		// Returning from another screen reloads the avatar from the cache file whenever it exists.
		if (file.exists()) {
			handler.sendMessage(handler.obtainMessage(10));
		}

		MobclickAgent.onResume(this);
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Playback stops and the layout returns to gonell, so the screen never comes back showing
		// stale controls.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}

		playtool_ll.setVisibility(View.GONE);
		gonell.setVisibility(View.VISIBLE);
		MobclickAgent.onPause(this);
		System.out
				.println("onPause========================================被调用");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out
				.println("onstop========================================被调用");
	}

	@Override
	protected void onDestroy() {
		System.out
				.println("onDestory========================================被调用");
		// After release, mediaPlayer is null, which the null checks in stop and onPause are
		// written to handle.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Carries the position to seek to once the player reports it is prepared.
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// start runs on a new thread, while the seek below runs on the thread delivering the
			// callback.
			new Thread() { // 子线程中启动播放
				public void run() {
					mediaPlayer.start();
				}
			}.start();
			// A position of 0 skips the seek; play(12000), for example, seeks to 12 seconds after
			// starting.
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}
		}
	}

	private void play(int position) {
		try {
			// reset returns the player to idle so a new source can be set even after stop or
			// completion; prepare blocks the calling thread until the stream is ready, and any
			// exception is only printed.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.prepare(); // 进行缓冲
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// Resumes only if a position was saved and a stream path exists. For example, a stream
			// playing at 8500 ms when the surface is destroyed is stored as 8500 and stopped; on
			// re-creation play(8500) runs and location goes back to 0.
			if (location > 0 && path != null) {
				play(location);
				location = 0;
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Nothing is saved for a paused or stopped player, so those cases do not resume
			// automatically.
			if (mediaPlayer.isPlaying()) {
				location = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}
}
