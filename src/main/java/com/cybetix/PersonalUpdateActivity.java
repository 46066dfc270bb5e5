/*
 * Checks for a newer app version and downloads and opens the new package. onCreate shows a
 * progress dialog and fetches getversion on a worker thread. Handler case 1 compares the reply's
 * VersionCode with the installed versionCode and offers a download. download shows a
 * non-cancellable dialog with a progress bar, saves the file to external storage while posting
 * percentages as code 2, then posts 3 so the handler opens the package installer and finishes.
 * Both phases report failure as -1, so that case closes whichever dialog exists.
 */
package com.cybetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetix.utils.GetWebDate;
import com.cybetix.utils.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 功能：检查更新，有新版本时下载安装包
 */
public class PersonalUpdateActivity extends Activity {

	private ImageButton backbtn;//返回按钮

	private ProgressDialog dialog;

	private AlertDialog downDialog;//下载进度对话框

	private ProgressBar progressBar;

	private TextView progresstxt;

	/**
	 * url is set in case 1 and read by download, which can only be reached from the dialog that
	 * case 1 shows.
	 */
	private String result, url;

	/**
	 * Assigned before the download thread starts; the thread writes to it and case 3 hands it to
	 * the installer.
	 */
	private File file;//下载的安装包

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// Both checks are needed because -1 can come from the version check, before
				// downDialog exists, or from the download, when dialog was already dismissed.
				if (dialog != null) {
					dialog.dismiss();
				}
				if (downDialog != null) {
					downDialog.dismiss();
				}
				Toast.makeText(PersonalUpdateActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:// 取到最新版本
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int versionCode = jsonObject.getInt("VersionCode");
					url = jsonObject.getString("Url");
					int localCode = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode;
					// For example a server VersionCode of 12 against an installed 11 offers the
					// download, while 11 or less shows versoncode_old.
					if (versionCode > localCode) {
						new AlertDialog.Builder(PersonalUpdateActivity.this)
								.setTitle(R.string.versoncode)
								.setMessage(R.string.versoncode_new)
								.setPositiveButton(R.string.download_apk,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface d, int which) {
												download();
											}
										})
								.setNegativeButton(R.string.cancel, null).show();
					} else {
						new AlertDialog.Builder(PersonalUpdateActivity.this)
								.setTitle(R.string.versoncode)
								.setMessage(R.string.versoncode_old)
								.setPositiveButton(R.string.ok, null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PersonalUpdateActivity.this,
							R.string.json_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 下载进度
				// arg1 carries the percentage computed by the download thread.
				progressBar.setProgress(msg.arg1);
				progresstxt.setText(msg.arg1 + "%");
				break;
			case 3:// 下载完成，打开安装包
				downDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The MIME type for Android packages makes ACTION_VIEW resolve to the package
				// installer.
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_update);
		backbtn = (ImageButton) findViewById(R.id.personal_update_backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog = ProgressDialog.show(PersonalUpdateActivity.this, "",
				getString(R.string.personal_update_text), true, false);
		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getversion");
					result = new String(StreamTool.read(GetWebDate.getDate(map)));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}.start();
	}

	/*
	 * 下载安装包到SD卡，显示下载进度
	 */
	private void download() {
		View view = getLayoutInflater().inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		progresstxt = (TextView) view.findViewById(R.id.update_progress_text);
		downDialog = new AlertDialog.Builder(PersonalUpdateActivity.this)
				.setTitle(R.string.download_apk_title).setView(view)
				.setCancelable(false).show();
		file = new File(Environment.getExternalStorageDirectory(),
				url.substring(url.lastIndexOf("/") + 1));
		new Thread() {
			public void run() {
				InputStream inputStream = null;
				FileOutputStream outStream = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					// 5000 ms applies only to opening the connection; no read timeout is set here.
					conn.setConnectTimeout(5000);
					// The length from the response header is the denominator of the progress
					// percentage below.
					int length = conn.getContentLength();
					inputStream = conn.getInputStream();
					outStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int count = 0;
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						count += len;
						// One message per buffer read: with a length of 2048000 bytes and 512000
						// bytes written, arg1 is 512000*100/2048000 = 25.
						handler.sendMessage(handler.obtainMessage(2,
								count * 100 / length, 0));
					}
					handler.sendMessage(handler.obtainMessage(3));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				} finally {
					// Runs after success or failure so both streams are closed whichever step
					// threw.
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
