/*
 * Posts the typed text as a status through the Weibo SDK's StatusesAPI, authorized by the static
 * PersonalShareActivity.accessToken, which must be set before sharing. Whether the image strip is
 * visible decides the request. If it is visible, the bundled icon drawable is written as icon.jpg
 * to external storage and uploaded with the text. If the delete button has hidden it, only the
 * text is sent with update. Both request callbacks post 1 or -1 to the handler. The handler closes
 * the progress dialog, shows the outcome and closes the screen on success.
 */
package com.cybetix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SinaWeiboActivity extends Activity {
	private EditText editText;
	private ImageButton backbtn,savebtn;
	private ImageView deletebtn;
	private LinearLayout ll_image;
	/**
	 * Shown when sharing starts and dismissed by the handler when either callback reports back.
	 */
	private ProgressDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinaweibo);
		editText = (EditText) findViewById(R.id.contenttxt);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		savebtn = (ImageButton) findViewById(R.id.savebtn);
		deletebtn = (ImageView) findViewById(R.id.deletebtn);
		ll_image = (LinearLayout) findViewById(R.id.ll_image);
		deletebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing in this class makes the strip visible again, so after deletion every
				// share is text-only.
				ll_image.setVisibility(View.GONE);
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is indeterminate and not cancelable, so it stays up until the handler
				// dismisses it.
				dialog = ProgressDialog.show(SinaWeiboActivity.this, "", "正在分享,请稍等...", true, false);
				if (ll_image.getVisibility()==View.VISIBLE) {
					// The shared picture is always the app's icon resource, not an image picked by
					// the user.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Quality 60 of 100 trades image detail for a smaller upload.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
					byte[] b = bos.toByteArray();
					// The same file name is reused, so each share overwrites the previous
					// icon.jpg.
					File file = new File(Environment.getExternalStorageDirectory(), "icon.jpg");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						fos.write(b, 0, b.length);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Reads the token statically, so PersonalShareActivity must already have
					// stored a valid one.
					StatusesAPI statusesAPI = new StatusesAPI(PersonalShareActivity.accessToken);
					statusesAPI.upload(editText.getText().toString(), file.getPath(), null, null, new RequestListener() {
						@Override
						public void onIOException(IOException arg0) {
							// Callbacks report only through the handler, so the dialog and toast
							// are handled on the main thread.
							handler.sendMessage(handler.obtainMessage(-1));
						}

						@Override
						public void onError(WeiboException arg0) {
							handler.sendMessage(handler.obtainMessage(-1));
						}

						@Override
						public void onComplete(String arg0) {
							handler.sendMessage(handler.obtainMessage(1));
						}
					});
				}else{
					StatusesAPI statusesAPI = new StatusesAPI(PersonalShareActivity.accessToken);
					statusesAPI.update(editText.getText().toString(), null, null, new RequestListener() {
						@Override
						public void onIOException(IOException arg0) {
							handler.sendMessage(handler.obtainMessage(-1));
						}

						@Override
						public void onError(WeiboException arg0) {
							handler.sendMessage(handler.obtainMessage(-1));
						}

						@Override
						public void onComplete(String arg0) {
							handler.sendMessage(handler.obtainMessage(1));
						}
					});
				}
			}
		});

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The null check keeps the handler from failing if a message arrives without a dialog
			// having been created.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				// Failure keeps the screen open with the text intact, so the user can press share
				// again.
				Toast.makeText(SinaWeiboActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(SinaWeiboActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				// The screen closes only after a confirmed share.
				finish();
				break;
			default:
				break;
			}
		}
	};

}
