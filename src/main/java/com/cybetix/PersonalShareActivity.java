/*
 * Lets the user share the app on Sina Weibo. Tapping the share text starts Weibo authorization
 * with the fixed app key and redirect URL. On success the listener builds an Oauth2AccessToken
 * from the returned bundle, stores it in the static accessToken and opens SinaWeiboActivity, which
 * reads that field to post. Errors show a toast, and a cancel does nothing.
 */
package com.cybetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/*
 * 功能：分享应用，新浪微博授权后打开SinaWeiboActivity发微博
 */
public class PersonalShareActivity extends Activity {
	private static final String CONSUMER_KEY = "1234567890";// 新浪微博应用的AppKey
	private static final String REDIRECT_URL = "http://www.jobsite.example";

	/**
	 * Static so it outlives this activity and can be read by SinaWeiboActivity without passing it
	 * through an intent; each successful authorization replaces it.
	 */
	public static Oauth2AccessToken accessToken;// 授权后的令牌，SinaWeiboActivity发微博时使用

	private TextView sinatxt;//分享到新浪微博

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_share);
		sinatxt = (TextView) findViewById(R.id.personal_share_sina);
		sinatxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A Weibo instance is fetched and authorize is called on every tap, so each tap
				// opens a new authorization dialog.
				Weibo weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
				weibo.authorize(PersonalShareActivity.this, new AuthDialogListener());
			}
		});
	}

	/*
	 * 新浪微博授权回调
	 */
	private final class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// expires_in is handed to the token as the string the callback returned, without
			// parsing it here.
			accessToken = new Oauth2AccessToken(token, expires_in);
			startActivity(new Intent(PersonalShareActivity.this,
					SinaWeiboActivity.class));
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(PersonalShareActivity.this, R.string.weibo_error1,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(PersonalShareActivity.this, R.string.weibo_error2,
					Toast.LENGTH_SHORT).show();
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
